/*
 * Shows a player the claims they own as grass blocks in a six-row chest and opens the settings GUI
 * for the one they click. The constructor snapshots the player's claims, builds the inventory,
 * registers this object as a listener and fills the slots. Slot N holds claim N of the snapshot,
 * which is how a click finds its claim. Closing the inventory unregisters the listener, and clicks
 * from anyone other than the owning player are cancelled but ignored.
 */
package com.vellerio.plugins.plotrequest.gui;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI to select between multiple player claims
 */
public class ClaimSelectionGUI implements Listener {
    
    private final PlotRequest plugin;
    private final Player player;
    /**
     * Fixed at construction, so claims gained or lost afterwards do not show until a new GUI is
     * built. List order gives slot order.
     */
    private final List<Claim> playerClaims;
    private final Inventory inventory;
    
    public ClaimSelectionGUI(PlotRequest plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.playerClaims = plugin.getClaimManager().getAllClaims().stream()
            .filter(claim -> claim.getOwnerId().equals(player.getUniqueId()))
            .toList();
        
        // Create inventory
        String title = "§6Your Claims (" + playerClaims.size() + ")";
        // The title shows the full claim count, even when more than 54 claims exist and only 54
        // fit.
        this.inventory = Bukkit.createInventory(null, 54, title);
        
        // Register events
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        
        // Setup items
        setupItems();
    }
    
    private void setupItems() {
        // With no claims, a barrier sits in slot 22. No slot is below a size of zero, so clicks do
        // nothing.
        if (playerClaims.isEmpty()) {
            // No claims message
            inventory.setItem(22, createItem(
                Material.BARRIER,
                "§cNo Claims",
                List.of(
                    "§7You don't have any claims yet!",
                    "§7Use §e/claim request §7to request one."
                )
            ));
            return;
        }
        
        // Add claims as items
        int slot = 0;
        for (Claim claim : playerClaims) {
            // Claims past the 54th get no slot.
            if (slot >= 54) break; // Max items in GUI
            
            List<String> lore = new ArrayList<>();
            lore.add("§7Name: §e" + claim.getDisplayName());
            lore.add("§7World: §f" + claim.getWorldName());
            lore.add("§7Coordinates:");
            // Ranges come from the plot's min and max block coordinates, for example "X: 0 - 63".
            lore.add("  §7X: §f" + claim.getPlotPosition().getMinX() + " - " + claim.getPlotPosition().getMaxX());
            lore.add("  §7Z: §f" + claim.getPlotPosition().getMinZ() + " - " + claim.getPlotPosition().getMaxZ());
            lore.add("§7Trusted Players: §e" + claim.getTrustedPlayers().size());
            lore.add("");
            lore.add("§eClick to manage this claim");
            
            // Writing claim i to slot i is what lets the click handler index the list by slot.
            inventory.setItem(slot, createItem(Material.GRASS_BLOCK, "§6" + claim.getDisplayName(), lore));
            slot++;
        }
    }
    
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    public void open() {
        player.openInventory(inventory);
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Releases the listener, so this instance stops receiving events after its inventory
        // closes.
        if (event.getInventory().equals(inventory)) HandlerList.unregisterAll(this);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getInventory().equals(inventory)) return;
        
        event.setCancelled(true);
        
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player clicker = (Player) event.getWhoClicked();
        
        // Other viewers of this inventory cannot act on the owner's claims.
        if (!clicker.equals(player)) return;
        
        ItemStack clicked = event.getCurrentItem();
        // Empty slots are skipped.
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        // Raw slot, so clicks in the player's own inventory don't map to claims
        int slot = event.getRawSlot();
        
        // Check if clicked on a claim
        if (slot < playerClaims.size()) {
            // A raw slot below the list size is both a top-inventory slot and a list index.
            Claim selectedClaim = playerClaims.get(slot);
            // Closing first fires the close event, which unregisters this listener before the
            // settings GUI opens.
            player.closeInventory();
            
            // Open settings GUI for selected claim
            new ClaimSettingsGUI(plugin, selectedClaim).open(player);
        }
    }
}
