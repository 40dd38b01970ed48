/*
 * Lists pending claim requests as player heads in a six-row chest and turns admin clicks into
 * approvals or denials. The constructor builds the inventory, registers this object as a listener
 * and fills it. `open` refills it before showing it, and closing it unregisters the listener, so a
 * closed instance no longer handles clicks. A left-click on a head looks up the request by the
 * skull owner's UUID, picks a free plot and its area, then creates and saves a claim and marks the
 * plot taken. A right-click denies with the default reason, and both paths notify the requester if
 * online and the admin.
 */
package com.vellerio.plugins.plotrequest.gui;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;
import com.vellerio.plugins.plotrequest.models.ClaimRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * GUI for admins to approve/deny claim requests
 */
public class AdminGUI implements Listener {
    
    /**
     * Used to reach the request, claim, area, permission, config, message and database managers.
     */
    private final PlotRequest plugin;
    /**
     * This one inventory object is rebuilt in place and compared against event inventories to tell
     * this GUI's events from others.
     */
    private final Inventory inventory;
    
    /**
     * Shared formatter giving request times to the minute in the lore.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    public AdminGUI(PlotRequest plugin) {
        this.plugin = plugin;
        String title = plugin.getMessageManager().getMessage("admin.gui.title");
        // 54 slots form six rows, which is why at most 54 requests can be shown.
        this.inventory = Bukkit.createInventory(null, 54, title);
        
        // Register events
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        
        // Load requests into the inventory
        loadRequests();
    }
    
    /**
     * Load requests into the inventory
     */
    private void loadRequests() {
        // Clear inventory
        inventory.clear();
        
        // Get all pending requests
        List<ClaimRequest> pendingRequests = plugin.getRequestManager().getPendingRequests();
        
        // With no requests, a barrier item goes in slot 22, the fifth column of the third row.
        if (pendingRequests.isEmpty()) {
            // Add "no requests" item
            ItemStack noRequests = new ItemStack(Material.BARRIER);
            ItemMeta meta = noRequests.getItemMeta();
            meta.setDisplayName(plugin.getMessageManager().getMessage("admin.no_pending_requests"));
            noRequests.setItemMeta(meta);
            
            inventory.setItem(22, noRequests);
            return;
        }
        
        // Add requests to GUI
        int slot = 0;
        for (ClaimRequest request : pendingRequests) {
            // Requests beyond the 54th stay pending but are not shown until earlier ones are
            // handled.
            if (slot >= 54) break; // Max items in GUI
            
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            
            // Set display name
            String itemName = plugin.getMessageManager().getMessage("admin.gui.request_item_name", 
                MessageManager.placeholder("player", request.getPlayerName()));
            meta.setDisplayName(itemName);
            
            // Create lore
            int playerClaims = getPlayerClaimCount(request.getPlayerId());
            // The limit is looked up through the requester's online player object, and the count
            // covers all areas.
            int maxClaims = plugin.getPermissionManager().getMaxClaims(Bukkit.getOfflinePlayer(request.getPlayerId()).getPlayer());
            
            List<String> lore = new ArrayList<>();
            // The lore reads, for example, "Current Claims: 2/3" for a player owning two claims
            // with a limit of three.
            lore.add("§7Requested: §f" + DATE_FORMAT.format(new Date(request.getRequestTime())));
            lore.add("§7Current Claims: §e" + playerClaims + "§7/§e" + maxClaims);
            
            if (request.isNearRequest()) {
                lore.add("§7Requested near: §e" + request.getRequestedNearClaim());
            }
            
            lore.add("");
            lore.add("§a§l⬅ LEFT-CLICK: §a§lAPPROVE");
            lore.add("§c§l➡ RIGHT-CLICK: §c§lDENY");
            
            meta.setLore(lore);
            // Set player as skull owner
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(request.getPlayerId()));
            
            // The skull owner set above is the only link the click handler has back to the
            // request, so each head must be owned by its requester.
            item.setItemMeta(meta);
            // Heads fill slots 0, 1, 2 and so on in the order the request manager returns them.
            inventory.setItem(slot++, item);
        }
    }
    
    /**
     * Open the GUI for a player
     */
    public void open(Player player) {
        // Reloading on every open drops requests already handled since the inventory was last
        // filled.
        loadRequests();
        player.openInventory(inventory);
    }
    
    /**
     * Get claim count for a player
     */
    private int getPlayerClaimCount(UUID playerId) {
        // Linear scan over every claim, counting those whose owner UUID matches.
        return (int) plugin.getClaimManager().getAllClaims().stream()
            .filter(claim -> claim.getOwnerId().equals(playerId))
            .count();
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Unregistering on close means a new instance must be created to show the GUI again after
        // it is closed.
        if (event.getInventory().equals(inventory)) HandlerList.unregisterAll(this);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Check if this is our inventory
        if (!event.getInventory().equals(inventory)) return;
        
        // Cancel the event to prevent item movement
        event.setCancelled(true);
        
        // Check if player clicked
        if (!(event.getWhoClicked() instanceof Player)) return;
        // Cancelling before this point keeps items in place even for non-player clickers.
        Player player = (Player) event.getWhoClicked();
        
        // Check if clicked on player head of this inventory, not one in the admin's own inventory
        ItemStack clicked = event.getCurrentItem();
        // Raw slots at or above 54 belong to the admin's own inventory, so heads clicked there are
        // ignored.
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD || event.getRawSlot() >= inventory.getSize()) return;
        
        // Get the player from the skull
        SkullMeta meta = (SkullMeta) clicked.getItemMeta();
        // Heads with no owner cannot be matched to a request.
        if (meta.getOwningPlayer() == null) return;
        
        // Get the request
        ClaimRequest request = plugin.getRequestManager().getPlayerRequest(meta.getOwningPlayer().getUniqueId());
        // A null request means it was already handled. Clicks that are neither left nor right
        // change nothing, yet the inventory is still closed.
        if (request == null) return;
        
        // Determine action based on click type
        if (event.isLeftClick()) {
            // Approve request
            approveRequest(player, request);
        } else if (event.isRightClick()) {
            // Deny request
            denyRequest(player, request);
        }
        
        // Close inventory
        player.closeInventory();
    }
    
    /**
     * Approve a claim request
     */
    private void approveRequest(Player admin, ClaimRequest request) {
        // Find a suitable area and plot
        Area.PlotPosition plotPosition = plugin.getAreaManager().findFreePlot();
        // A null result means no area has a free plot.
        if (plotPosition == null) {
            plugin.getMessageManager().sendMessageFromPath(admin, "admin.no_free_plots");
            return;
        }
        
        // Use the area that holds that plot
        Area area = null;
        // The owning area is found by asking each area for its own first free plot and taking the
        // one that returns an equal position. This relies on the area-level lookup giving the same
        // plot the manager picked.
        for (Area a : plugin.getAreaManager().getAllAreas()) {
            if (plotPosition.equals(a.findFreePlot())) {
                area = a;
                break;
            }
        }
        
        // If we didn't find an area, that's a problem
        if (area == null) {
            // Reached only when no area's own free plot equals the chosen position.
            plugin.getMessageManager().sendMessageFromPath(admin, "admin.no_free_plots");
            return;
        }
        
        // Create new claim
        String claimName = request.getPlayerName() + "_claim_" + System.currentTimeMillis();
        // The name joins the requester's name with the current milliseconds, giving
        // "<player>_claim_<millis>", so two claims by the same player get different names.
        Claim claim = new Claim(
            claimName,
            request.getPlayerId(),
            request.getPlayerName(),
            area.getName(),
            plotPosition,
            area.getWorldName()
        );
        
        // Apply default settings
        Claim.ClaimSettings settings = claim.getSettings();
        // Each protection and visitor flag is set once from the configured defaults when the claim
        // is created.
        settings.setPvpEnabled(plugin.getConfigManager().getDefaultPvpEnabled());
        settings.setMobSpawning(plugin.getConfigManager().getDefaultMobSpawning());
        settings.setMobGriefing(plugin.getConfigManager().getDefaultMobGriefing());
        settings.setFireSpread(plugin.getConfigManager().getDefaultFireSpread());
        settings.setExplosions(plugin.getConfigManager().getDefaultExplosions());
        settings.setVisitorCanBuild(plugin.getConfigManager().getDefaultVisitorCanBuild());
        settings.setVisitorCanInteract(plugin.getConfigManager().getDefaultVisitorCanInteract());
        settings.setVisitorCanOpenContainers(plugin.getConfigManager().getDefaultVisitorCanOpenContainers());
        settings.setVisitorPvpAllowed(plugin.getConfigManager().getDefaultVisitorPvpAllowed());
        
        // Add to claim manager
        plugin.getClaimManager().addClaim(claim);
        
        // Mark plot as occupied
        area.addOccupiedPlot(plotPosition);
        
        // Save to database
        plugin.getDatabaseManager().saveClaim(claim);
        // The area is saved after `addOccupiedPlot`, so the stored area includes the new plot.
        plugin.getDatabaseManager().saveArea(area);
        
        // Update request status
        request.approve();
        // The request is saved with its approved status before being dropped from the pending list
        // that feeds this GUI.
        plugin.getDatabaseManager().saveRequest(request);
        plugin.getRequestManager().removeRequest(request.getId());
        
        // Notify the player if online
        Player player = Bukkit.getPlayer(request.getPlayerId());
        // Requesters who are offline receive no notification from this method.
        if (player != null) {
            plugin.getMessageManager().sendMessageFromPath(player, "player.notification.request_approved");
            
            // Play sound if enabled
            if (plugin.getConfigManager().isPlaySounds()) {
                // The configured sound name must match a `Sound` constant exactly, because
                // `valueOf` throws `IllegalArgumentException` otherwise.
                player.playSound(player.getLocation(), 
                    Sound.valueOf(plugin.getConfigManager().getSoundRequestApproved()), 1.0f, 1.0f);
            }
        }
        
        // Notify the admin
        plugin.getMessageManager().sendMessage(admin, 
            plugin.getMessageManager().getMessage("admin.gui.approve_success", 
                MessageManager.placeholder("player", request.getPlayerName())));
    }
    
    /**
     * Deny a claim request
     */
    private void denyRequest(Player admin, ClaimRequest request) {
        // Update request status
        request.deny(plugin.getMessageManager().getMessage("player.notification.default_deny_reason"));
        // The default reason from the message file is stored on the request and also shown to the
        // requester below.
        plugin.getDatabaseManager().saveRequest(request);
        plugin.getRequestManager().removeRequest(request.getId());
        
        // Notify the player if online
        Player player = Bukkit.getPlayer(request.getPlayerId());
        // As with approval, only an online requester is told.
        if (player != null) {
            plugin.getMessageManager().sendMessage(player, 
                plugin.getMessageManager().getMessage("player.notification.request_denied", 
                    MessageManager.placeholder("reason", 
                        plugin.getMessageManager().getMessage("player.notification.default_deny_reason"))));
            
            // Play sound if enabled
            if (plugin.getConfigManager().isPlaySounds()) {
                // Same rule as for approval: the configured name must be a valid `Sound` constant.
                player.playSound(player.getLocation(), 
                    Sound.valueOf(plugin.getConfigManager().getSoundRequestDenied()), 1.0f, 1.0f);
            }
        }
        
        // Notify the admin
        plugin.getMessageManager().sendMessage(admin, 
            plugin.getMessageManager().getMessage("admin.gui.deny_success", 
                MessageManager.placeholder("player", request.getPlayerName())));
    }
}
