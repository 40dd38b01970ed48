/*
 * Decides admin rights, claim quotas, request eligibility and approval bypass for a player. It
 * uses LuckPerms primary groups when the integration hooks in, and configuration-driven fallbacks
 * otherwise. The hook is tried once, in the constructor, so ConfigManager must already be
 * reachable through the plugin. Each group-based check reads the current quotas and group lists
 * from ConfigManager on every call. Any LuckPerms failure is logged and turned into that method's
 * fallback answer.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;

import java.util.List;
import java.util.Map;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class PermissionManager {
    private final PlotRequest plugin;
    private LuckPerms luckPerms;
    /**
     * Set only by the constructor, and true exactly when a LuckPerms provider was obtained, so
     * luckPerms is non-null whenever this is true.
     */
    private boolean luckPermsAvailable;
    
    public PermissionManager(PlotRequest plugin) {
        this.plugin = plugin;
        this.luckPermsAvailable = setupLuckPerms();
    }
    
    private boolean setupLuckPerms() {
        if (!plugin.getConfigManager().isLuckPermsEnabled()) {
            plugin.getLogger().info("LuckPerms integration is disabled in config");
            return false;
        }
        
        try {
            // Check that the LuckPerms API is on the classpath
            Class.forName("net.luckperms.api.LuckPerms");
            
            RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
            // The API can be present with no provider registered; that case falls through to the
            // final warning and returns false.
            if (provider != null) {
                luckPerms = provider.getProvider();
                plugin.getLogger().info("LuckPerms detected and hooked successfully!");
                return true;
            }
        } catch (ClassNotFoundException e) {
            plugin.getLogger().warning("LuckPerms API not found - using fallback permission system");
            return false;
        } catch (NoClassDefFoundError e) {
            plugin.getLogger().warning("LuckPerms not available - using fallback permission system");
            return false;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to hook into LuckPerms: " + e.getMessage());
            return false;
        }
        
        plugin.getLogger().warning("LuckPerms not found - using fallback permission system");
        return false;
    }
    
    public boolean isLuckPermsAvailable() {
        return luckPermsAvailable;
    }
    
    public boolean hasAdminPermission(Player player, String permission) {
        if (luckPermsAvailable) {
            // With LuckPerms hooked, the permission node alone decides.
            return player.hasPermission(permission);
        }
        
        // Fallback logic
        if (plugin.getConfigManager().isRestrictAdminToOpIfNoLuckPerms()) {
            return player.isOp();
        }
        
        return player.hasPermission(permission);
    }
    
    public int getMaxClaims(Player player) {
        if (luckPermsAvailable && luckPerms != null) {
            try {
                Map<String, Integer> groupQuotas = plugin.getConfigManager().getMaxClaimsPerGroup();
                
                // getUser returns only users LuckPerms has loaded and null otherwise; in that case
                // the configured per-player limit applies.
                User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                if (user != null) {
                    String primaryGroup = user.getPrimaryGroup();
                    
                    // Only the primary group counts. A player whose primary group is "default"
                    // gets the per-player limit unless "default" itself is listed, whatever other
                    // groups they inherit.
                    if (groupQuotas.containsKey(primaryGroup)) {
                        return groupQuotas.get(primaryGroup);
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error accessing LuckPerms data: " + e.getMessage());
            }
            
            return plugin.getConfigManager().getMaxClaimsPerPlayer();
        }
        
        return plugin.getConfigManager().getMaxClaimsPerPlayer();
    }
    
    public boolean canRequestClaim(Player player) {
        // The node check comes first and applies with or without LuckPerms.
        if (!player.hasPermission("plotrequest.user.request")) {
            return false;
        }
        
        if (luckPermsAvailable && luckPerms != null) {
            try {
                List<String> allowedGroups = plugin.getConfigManager().getAllowedRequestGroups();
                
                if (allowedGroups.isEmpty()) {
                    return true; // No restrictions
                }
                
                User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                if (user == null) {
                    // An unknown user is denied once a group list is configured, while an
                    // exception below allows the request.
                    return false;
                }
                
                String primaryGroup = user.getPrimaryGroup();
                return allowedGroups.contains(primaryGroup);
            } catch (Exception e) {
                plugin.getLogger().warning("Error accessing LuckPerms data: " + e.getMessage());
                return true; // Fallback: allow
            }
        }
        
        return true;
    }
    
    public boolean bypassesApproval(Player player) {
        if (luckPermsAvailable && luckPerms != null) {
            try {
                User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                if (user == null) {
                    return false;
                }
                
                String primaryGroup = user.getPrimaryGroup();
                List<String> bypassGroups = plugin.getConfigManager().getBypassApprovalGroups();
                
                // An exact, case-sensitive match of the primary group name against the configured
                // list.
                return bypassGroups.contains(primaryGroup);
            } catch (Exception e) {
                plugin.getLogger().warning("Error accessing LuckPerms data: " + e.getMessage());
                return false;
            }
        }
        
        return false;
    }
    
    public String getPrimaryGroup(Player player) {
        if (luckPermsAvailable && luckPerms != null) {
            try {
                User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                // "default" is returned whenever LuckPerms is off, the user is not loaded, or the
                // lookup throws.
                return user != null ? user.getPrimaryGroup() : "default";
            } catch (Exception e) {
                plugin.getLogger().warning("Error accessing LuckPerms data: " + e.getMessage());
                return "default";
            }
        }
        
        return "default";
    }
}
