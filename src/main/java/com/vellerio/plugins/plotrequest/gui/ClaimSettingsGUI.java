/*
 * Shows a 27-slot chest menu for one claim: an info item plus buttons to rename, teleport, manage
 * trusted players and set visitor permissions, with a nested menu that toggles four visitor flags.
 * Each menu object registers itself as a listener when built and normally unregisters when its
 * inventory closes, so a fresh object is built for every opening. Handlers tell their own events
 * apart by comparing the event's inventory with the object's own. Renaming spans two events: a
 * click records the player and claim in a shared static map and closes the menu, then that
 * player's next chat line is captured, checked, saved and the menu reopened.
 */
package com.vellerio.plugins.plotrequest.gui;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI for managing individual claim settings
 */
public class ClaimSettingsGUI implements Listener {

    private final PlotRequest plugin;
    private final Claim claim;
    /**
     * Compared with equals() in the click and close handlers to tell this menu's events from those
     * of every other open inventory.
     */
    private final Inventory inventory;

    /**
     * Maps a player to the claim they are renaming. Only a GUI of that claim takes the reply. The
     * chat handler runs off the main thread, hence the concurrent map.
     */
    private static final Map<UUID, Claim> waitingForRename = new ConcurrentHashMap<>();

    /**
     * Registering here means each instance receives click, close and chat events until a handler
     * unregisters it. Items are drawn once, so the lore shows the claim as it was at construction.
     */
    public ClaimSettingsGUI(PlotRequest plugin, Claim claim) {
        this.plugin = plugin;
        this.claim = claim;
        String title = plugin.getMessageManager().getMessage("player.settings.title");
        // A null holder and 27 slots give three rows: raw slots 0 to 26 are this menu, and higher
        // raw slots belong to the player's own inventory.
        this.inventory = Bukkit.createInventory(null, 27, title);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        setupItems();
    }

    /**
     * Slot 10 holds the info item, which has no case in the click handler and so is display only.
     * Plot bounds are inclusive, so the size adds one: minX 0 and maxX 15 give a width of 16
     * blocks.
     */
    private void setupItems() {
        // Claim info
        inventory.setItem(10, createItem(Material.COMPASS,
                "§6Claim Information",
                Arrays.asList(
                        "§7Name: §e" + claim.getDisplayName(),
                        "§7World: §f" + claim.getWorldName(),
                        "§7Coordinates:",
                        "  §7X: §f" + claim.getPlotPosition().getMinX() + " - " + claim.getPlotPosition().getMaxX(),
                        "  §7Z: §f" + claim.getPlotPosition().getMinZ() + " - " + claim.getPlotPosition().getMaxZ(),
                        "§7Size: §f" + (claim.getPlotPosition().getMaxX() - claim.getPlotPosition().getMinX() + 1) + "x" +
                                (claim.getPlotPosition().getMaxZ() - claim.getPlotPosition().getMinZ() + 1) + " blocks"
                )));

        // Rename claim
        inventory.setItem(11, createItem(Material.NAME_TAG,
                "§6Rename Claim",
                Arrays.asList(
                        "§7Current: §e" + claim.getDisplayName(),
                        "",
                        "§eClick to rename your claim"
                )));

        // Teleport to claim
        int cooldown = plugin.getConfigManager().getTeleportCooldown();
        // A configured cooldown of 5 reads "Cooldown: 5 seconds"; 0 or any negative value reads
        // "Instant".
        inventory.setItem(12, createItem(Material.ENDER_PEARL,
                "§6Teleport to Claim",
                Arrays.asList(
                        cooldown > 0 ? "§7Cooldown: §e" + cooldown + " seconds" : "§7Cooldown: §aInstant",
                        "",
                        "§eClick to teleport to your claim"
                )));

        // Trust management
        inventory.setItem(14, createItem(Material.PLAYER_HEAD,
                "§6Manage Trusted Players",
                Arrays.asList(
                        "§7Trusted: §e" + claim.getTrustedPlayers().size() + " players",
                        "",
                        "§eClick to manage trust list"
                )));

        // Permissions
        inventory.setItem(16, createItem(Material.OAK_SIGN,
                "§6Visitor Permissions",
                Arrays.asList(
                        "§7Configure what visitors can do",
                        "",
                        "§eClick to configure"
                )));

    }

    /**
     * getItemMeta hands back a copy, so the name and lore only take effect once setItemMeta writes
     * it back.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The menu does not record who opened it, so any player shown this inventory can use its
     * buttons.
     */
    public void open(Player player) {
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory gives the top inventory of the view, so this matches every click while the
        // menu is open, even in the player's own inventory. All such clicks are cancelled, so no
        // item can be taken out or moved in.
        if (!event.getInventory().equals(inventory)) return;

        event.setCancelled(true);

        // The pattern match binds player. A clicker that is not a player stops here, after the
        // cancel.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        // A click with no item under the cursor stops here.
        if (clicked == null) return;

        // Raw slot, so clicks in the player's own inventory below match no button.
        int slot = event.getRawSlot();

        // The closeInventory calls below fire onInventoryClose, which unregisters this menu before
        // the next one is built.
        switch (slot) {
            case 11 -> renameClaim(player);
            case 12 -> teleportToClaim(player);
            case 14 -> {
                player.closeInventory();
                // The trust menu takes this player as its viewer and answers only that player's
                // clicks.
                new TrustManagementGUI(plugin, claim, player).open();
            }
            case 16 -> {
                player.closeInventory();
                new VisitorPermsGUI(plugin, claim).open(player);
            }
        }
    }

    private void renameClaim(Player player) {
        // From now on, the next chat message from this player is taken as the new name, not as
        // chat. The entry is made before closing, so the close keeps this GUI registered.
        waitingForRename.put(player.getUniqueId(), claim);
        player.closeInventory();

        player.sendMessage(plugin.getConfigManager().getColor("info") +
                "Please type the new name for your claim:");
        player.sendMessage(plugin.getConfigManager().getColor("warning") +
                "Type §ccancel §7to cancel.");
    }

    private void teleportToClaim(Player player) {
        // No rename is pending here, so closing also unregisters this GUI before the teleport
        // helper is called.
        player.closeInventory();

        plugin.getClaimTeleport().teleportToClaimWithCooldown(player, claim);
    }

    /**
     * A closed GUI stops listening, unless its player is about to type a new name for its claim.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // get returns null when nothing is pending. setupItems already dereferenced claim, so it
        // is non-null and the two differ, and the GUI unregisters. It stays registered only while
        // the pending entry is this exact Claim object, compared by reference.
        if (event.getInventory().equals(inventory) && waitingForRename.get(event.getPlayer().getUniqueId()) != claim) {
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Each registered ClaimSettingsGUI receives the chat message. The reference check lets
        // only menus holding the same Claim object as the pending entry react, and it ignores
        // players with no entry.
        Claim targetClaim = waitingForRename.get(player.getUniqueId());

        if (targetClaim != claim) {
            return;
        }

        // Cancelling keeps the typed name out of public chat. The entry is removed and the GUI
        // unregistered before any check, so even a rejected or cancelled reply ends the prompt and
        // the next message is ordinary chat.
        event.setCancelled(true);
        waitingForRename.remove(player.getUniqueId());
        HandlerList.unregisterAll(this);

        // Trimmed, so leading and trailing spaces neither count toward the length nor fail the
        // pattern.
        String input = event.getMessage().trim();

        // "cancel" in any letter case aborts and leaves the name unchanged.
        if (input.equalsIgnoreCase("cancel")) {
            player.sendMessage(plugin.getConfigManager().getColor("error") + "Cancelled.");
            // Use entity scheduler for Folia compatibility
            plugin.getFoliaScheduler().runAtEntity(player, () -> new ClaimSettingsGUI(plugin, targetClaim).open(player));
            return;
        }

        // Validate name
        if (input.length() < 3 || input.length() > 32) {
            // Length is tested on the trimmed text: "ab" is rejected here, while "Farm" passes on
            // to the pattern check.
            player.sendMessage(plugin.getConfigManager().getColor("error") +
                    "Name must be between 3 and 32 characters!");
            // The handler runs off the main thread, so the replacement menu is built and opened
            // through the scheduler on the thread that owns the player.
            plugin.getFoliaScheduler().runAtEntity(player, () -> new ClaimSettingsGUI(plugin, targetClaim).open(player));
            return;
        }

        // Only ASCII letters, digits and underscores, at least one: "My_Farm2" passes, "My Farm"
        // fails on the space and "Café" fails on the accent.
        if (!input.matches("[a-zA-Z0-9_]+")) {
            player.sendMessage(plugin.getConfigManager().getColor("error") +
                    "Name can only contain letters, numbers and underscores!");
            plugin.getFoliaScheduler().runAtEntity(player, () -> new ClaimSettingsGUI(plugin, targetClaim).open(player));
            return;
        }

        // Update claim
        targetClaim.setDisplayName(input);
        // The name is changed in memory first, then the whole claim is saved.
        plugin.getDatabaseManager().saveClaim(targetClaim);

        player.sendMessage(plugin.getConfigManager().getColor("success") +
                "Claim renamed to: §e" + input);

        // Reopen GUI using entity scheduler
        plugin.getFoliaScheduler().runAtEntity(player, () -> new ClaimSettingsGUI(plugin, targetClaim).open(player));
    }



    /**
     * Visitor Permissions GUI
     */
    private static class VisitorPermsGUI implements Listener {

        private final PlotRequest plugin;
        private final Claim claim;
        private final Inventory inventory;

        /**
         * This menu self-registers the same way but has no chat step, so closing its inventory
         * always ends its listening.
         */
        public VisitorPermsGUI(PlotRequest plugin, Claim claim) {
            this.plugin = plugin;
            this.claim = claim;
            this.inventory = Bukkit.createInventory(null, 27, "Visitor Permissions");

            plugin.getServer().getPluginManager().registerEvents(this, plugin);
            setupItems();
        }

        /**
         * Every call writes the same five slots, so redrawing after a toggle overwrites the old
         * icons without clearing. An enabled flag shows its own material and a disabled one shows
         * a barrier.
         */
        private void setupItems() {
            Claim.ClaimSettings settings = claim.getSettings();

            inventory.setItem(10, createToggleItem(
                    settings.isVisitorCanBuild() ? Material.GRASS_BLOCK : Material.BARRIER,
                    "§6Building",
                    settings.isVisitorCanBuild(),
                    "Allow visitors to place and break blocks"
            ));

            inventory.setItem(12, createToggleItem(
                    settings.isVisitorCanInteract() ? Material.LEVER : Material.BARRIER,
                    "§6Interaction",
                    settings.isVisitorCanInteract(),
                    "Allow visitors to interact with blocks"
            ));

            inventory.setItem(14, createToggleItem(
                    settings.isVisitorCanOpenContainers() ? Material.CHEST : Material.BARRIER,
                    "§6Containers",
                    settings.isVisitorCanOpenContainers(),
                    "Allow visitors to open containers"
            ));

            inventory.setItem(16, createToggleItem(
                    settings.isVisitorPvpAllowed() ? Material.DIAMOND_SWORD : Material.BARRIER,
                    "§6PVP",
                    settings.isVisitorPvpAllowed(),
                    "Allow PVP for visitors"
            ));

            // Back button
            ItemStack back = new ItemStack(Material.ARROW);
            ItemMeta backMeta = back.getItemMeta();
            backMeta.setDisplayName("§cBack");
            back.setItemMeta(backMeta);
            inventory.setItem(22, back);
        }

        @EventHandler
        public void onInventoryClose(InventoryCloseEvent event) {
            // No input is ever pending for this menu, so the check has no exception.
            if (event.getInventory().equals(inventory)) HandlerList.unregisterAll(this);
        }

        /**
         * The lore reads: description, a blank line, the current state in green or red, then the
         * click hint.
         */
        private ItemStack createToggleItem(Material material, String name, boolean enabled, String description) {
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(name);

            List<String> lore = new ArrayList<>();
            lore.add("§7" + description);
            lore.add("");
            lore.add(enabled ? "§aEnabled" : "§cDisabled");
            lore.add("§eClick to toggle");

            meta.setLore(lore);
            item.setItemMeta(meta);
            return item;
        }

        public void open(Player player) {
            player.openInventory(inventory);
        }

        @EventHandler
        public void onInventoryClick(InventoryClickEvent event) {
            if (!event.getInventory().equals(inventory)) return;

            event.setCancelled(true);

            if (!(event.getWhoClicked() instanceof Player player)) {
                return;
            }

            // Raw slot, so clicks in the player's inventory, numbered from 27, never reach the
            // toggles.
            int slot = event.getRawSlot();
            Claim.ClaimSettings settings = claim.getSettings();

            // Each toggle flips one flag on the claim's settings, saves the whole claim and
            // redraws in place, so the menu stays open. Any other slot, empty or not, does
            // nothing.
            switch (slot) {
                case 10 -> {
                    settings.setVisitorCanBuild(!settings.isVisitorCanBuild());
                    plugin.getDatabaseManager().saveClaim(claim);
                    setupItems();
                }
                case 12 -> {
                    settings.setVisitorCanInteract(!settings.isVisitorCanInteract());
                    plugin.getDatabaseManager().saveClaim(claim);
                    setupItems();
                }
                case 14 -> {
                    settings.setVisitorCanOpenContainers(!settings.isVisitorCanOpenContainers());
                    plugin.getDatabaseManager().saveClaim(claim);
                    setupItems();
                }
                case 16 -> {
                    settings.setVisitorPvpAllowed(!settings.isVisitorPvpAllowed());
                    plugin.getDatabaseManager().saveClaim(claim);
                    setupItems();
                }
                case 22 -> {
                    // Closing fires onInventoryClose, which unregisters this menu. The outer menu
                    // is then built anew, so its lore is current.
                    player.closeInventory();
                    new ClaimSettingsGUI(plugin, claim).open(player);
                }
            }
        }
    }
}
