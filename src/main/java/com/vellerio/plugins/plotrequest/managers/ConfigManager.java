/*
 * Wraps the plugin's configuration with one typed getter per setting, each supplying a fallback
 * value when the key is absent. Text meant for chat passes through translateHexColorCodes, which
 * turns &#RRGGBB hex tags into Bungee color codes and then converts the classic & codes.
 * Group-based settings are read as plain maps and lists, which PermissionManager compares against
 * a player's primary group. Only the configuration object is cached, so every call reads its
 * current in-memory values.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final PlotRequest plugin;
    /**
     * Taken once at construction from plugin.getConfig(); every getter reads this same object.
     */
    private final FileConfiguration config;
    /**
     * Matches an ampersand, a hash and exactly six hex digits, capturing the digits; shorter forms
     * such as &#FFF are left untouched.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    
    public ConfigManager(PlotRequest plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public FileConfiguration getConfig() {
        return config;
    }
    
    // Core
    public String getLanguage() {
        // Key paths are dotted YAML sections, so core.language sits under core. The second
        // argument is returned when the key is missing.
        return config.getString("core.language", "en");
    }
    
    public String getDatabaseType() {
        return config.getString("core.database_type", "sqlite");
    }
    
    public boolean isFoliaOptimized() {
        return config.getBoolean("core.folia_optimized", true);
    }
    
    public String getMySQLHost() {
        return config.getString("core.mysql.host", "localhost");
    }
    
    public int getMySQLPort() {
        return config.getInt("core.mysql.port", 3306);
    }
    
    public String getMySQLDatabase() {
        return config.getString("core.mysql.database", "plotrequest");
    }
    
    public String getMySQLUsername() {
        return config.getString("core.mysql.username", "root");
    }
    
    public String getMySQLPassword() {
        return config.getString("core.mysql.password", "password");
    }
    
    public int getMySQLMaxPoolSize() {
        return config.getInt("core.mysql.pool.maximum_pool_size", 10);
    }
    
    public int getMySQLMinIdle() {
        return config.getInt("core.mysql.pool.minimum_idle", 2);
    }
    
    public int getMySQLConnectionTimeout() {
        return config.getInt("core.mysql.pool.connection_timeout", 30000);
    }
    
    // Design
    public String getPrefix() {
        return translateHexColorCodes(config.getString("design.prefix", "&#D3D3D3[PlotRequest]"));
    }
    
    public String getColor(String type) {
        // Looks up design.colors.<type>; an unknown type yields the same default tag the prefix
        // uses, never null.
        return translateHexColorCodes(config.getString("design.colors." + type, "&#D3D3D3"));
    }

    public String translateHexColorCodes(String message) {
        // Null input returns an empty string so callers can concatenate without checks.
        if (message == null) return "";
        
        // Hex color processing (&#RRGGBB)
        Matcher matcher = HEX_PATTERN.matcher(message);
        // The extra capacity is headroom, because the replacement codes are longer than the tags
        // they replace.
        StringBuffer buffer = new StringBuffer(message.length() + 32);
        
        while (matcher.find()) {
            String group = matcher.group(1);
            // appendReplacement copies the text before the match and then the color code. The '#'
            // is added back because ChatColor.of takes the #RRGGBB form. For example, "&#FF0000Hi"
            // becomes the color code for #FF0000 followed by "Hi".
            matcher.appendReplacement(buffer, ChatColor.of("#" + group).toString());
        }
        
        // Adds whatever follows the last match, or the whole message when nothing matched.
        matcher.appendTail(buffer);
        
        // Traditional color code processing (&0-9a-f)
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }
    
    // Claims
    public int getPlotSizeChunks() {
        return config.getInt("claims.plot_size_chunks", 4);
    }
    
    public int getMaxClaimsPerPlayer() {
        return config.getInt("claims.max_claims_per_player", 1);
    }
    
    public int getMaxOpenRequestsPerPlayer() {
        return config.getInt("claims.max_open_requests_per_player", 1);
    }
    
    public int getAutoDeleteInactiveDays() {
        return config.getInt("claims.auto_delete_inactive_days", 90);
    }
    
    public int getTeleportCooldown() {
        return config.getInt("claims.teleport_cooldown", 5);
    }
    
    public boolean isShowEnterLeaveMessages() {
        return config.getBoolean("claims.show_enter_leave_messages", true);
    }
    
    public boolean isDistributeAcrossAreas() {
        return config.getBoolean("claims.distribute_across_areas", true);
    }

    // Default Protection
    public boolean getDefaultPvpEnabled() {
        return config.getBoolean("claims.default_protection.pvp_enabled", false);
    }

    public boolean getDefaultMobSpawning() {
        return config.getBoolean("claims.default_protection.mob_spawning", true);
    }

    public boolean getDefaultMobGriefing() {
        return config.getBoolean("claims.default_protection.mob_griefing", false);
    }

    public boolean getDefaultFireSpread() {
        return config.getBoolean("claims.default_protection.fire_spread", false);
    }

    public boolean getDefaultExplosions() {
        return config.getBoolean("claims.default_protection.explosions", false);
    }

    public boolean getDefaultBlockBreakOutside() {
        return config.getBoolean("claims.default_protection.block_break_outside", false);
    }

    public boolean getDefaultBlockPlaceOutside() {
        return config.getBoolean("claims.default_protection.block_place_outside", false);
    }

    // Default Visitor Permissions
    public boolean getDefaultVisitorCanBuild() {
        return config.getBoolean("claims.default_visitor_permissions.can_build", false);
    }

    public boolean getDefaultVisitorCanInteract() {
        return config.getBoolean("claims.default_visitor_permissions.can_interact", false);
    }

    public boolean getDefaultVisitorCanOpenContainers() {
        return config.getBoolean("claims.default_visitor_permissions.can_open_containers", false);
    }

    public boolean getDefaultVisitorPvpAllowed() {
        return config.getBoolean("claims.default_visitor_permissions.pvp_allowed", false);
    }

    // Permissions Logic
    public boolean isRestrictAdminToOpIfNoLuckPerms() {
        return config.getBoolean("permissions_logic.restrict_admin_to_op_if_no_luckperms", true);
    }
    
    public boolean isLuckPermsEnabled() {
        return config.getBoolean("permissions_logic.luckperms.enabled", true);
    }
    
    /**
     * Builds a fresh map of group name to quota from the section's direct children; getKeys(false)
     * skips nested keys. An absent section gives an empty map, so callers fall back to the
     * per-player limit.
     */
    public Map<String, Integer> getMaxClaimsPerGroup() {
        Map<String, Integer> map = new HashMap<>();
        if (config.contains("permissions_logic.luckperms.max_claims_per_group")) {
            for (String key : config.getConfigurationSection("permissions_logic.luckperms.max_claims_per_group").getKeys(false)) {
                // A non-numeric value reads as 0 through getInt's default.
                map.put(key, config.getInt("permissions_logic.luckperms.max_claims_per_group." + key));
            }
        }
        return map;
    }
    
    public List<String> getAllowedRequestGroups() {
        // An absent key yields an empty list, which canRequestClaim treats as no restriction.
        return config.getStringList("permissions_logic.luckperms.allowed_request_groups");
    }
    
    public List<String> getBypassApprovalGroups() {
        return config.getStringList("permissions_logic.luckperms.bypass_approval_groups");
    }
    
    // Areas
    public int getMinPlotSpacing() {
        return config.getInt("areas.min_plot_spacing", 1);
    }
    
    public int getProtectionBorder() {
        return config.getInt("areas.protection_border", 0);
    }
    
    // Notifications
    public boolean isNotifyOnJoin() {
        return config.getBoolean("notifications.notify_on_join", true);
    }
    
    public boolean isPlaySounds() {
        return config.getBoolean("notifications.play_sounds", true);
    }
    
    public String getSoundRequestApproved() {
        return config.getString("notifications.sounds.request_approved", "ENTITY_PLAYER_LEVELUP");
    }
    
    public String getSoundRequestDenied() {
        return config.getString("notifications.sounds.request_denied", "ENTITY_VILLAGER_NO");
    }

    // Admin Tool
    public String getAdminToolItem() {
        return config.getString("admin_tool.item", "GOLDEN_AXE");
    }

    public String getAdminToolName() {
        return translateHexColorCodes(config.getString("admin_tool.name", "&#FFD700Admin Claim Tool"));
    }

    public List<String> getAdminToolLore() {
        // The list returned by getStringList is colored in place before it is handed back.
        List<String> lore = config.getStringList("admin_tool.lore");
        lore.replaceAll(this::translateHexColorCodes);
        return lore;
    }
}
