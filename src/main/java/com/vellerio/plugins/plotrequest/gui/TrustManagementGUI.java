/*
 * Shows a 54-slot paged list of a claim's trusted players as heads. Controls along the bottom row
 * page through the list, add a player named in chat, or return to the claim settings menu;
 * right-clicking a head removes that player. Each instance registers itself as a listener when
 * built, acts only on its viewer's clicks, and unregisters on close unless an add prompt is
 * pending for its claim. Adding goes through a static player-to-claim map: a click records the
 * entry and closes the menu, then the next chat line is looked up, checked, added, saved and the
 * menu rebuilt.
 */
package com.vellerio.plugins.plotrequest.gui;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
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
import org.bukkit.inventory.meta.SkullMeta;

/**
 * GUI for managing trusted players on a claim
 */
public class TrustManagementGUI implements Listener {

    private final PlotRequest plugin;
    private final Claim claim;
    private final Player viewer;
    private final Inventory inventory;
    /**
     * Zero-based. Each new instance starts at 0, so every reopen, after chat input or from the
     * settings menu, returns to the first page.
     */
    private int page = 0;
    /**
     * Five rows of nine: the slots above the control row, which starts at slot 45.
     */
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * This maps a player to the claim they are adding someone to. Only a GUI of that claim takes
     * the reply. The chat handler runs off the main thread, hence the concurrent map.
     */
    private static final Map<UUID, Claim> waitingForInput = new ConcurrentHashMap<>();

    /**
     * The viewer is fixed here: open shows the menu to this player, and clicks by anyone else are
     * ignored.
     */
    public TrustManagementGUI(PlotRequest plugin, Claim claim, Player viewer) {
        this.plugin = plugin;
        this.claim = claim;
        this.viewer = viewer;
        this.inventory = Bukkit.createInventory(null, 54, "Trusted Players");

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        setupItems();
    }

    /**
     * Clearing first matters because a later page may hold fewer heads and the arrows are drawn
     * only when needed. With 100 trusted players, page 2 starts at 90 and ends at min(135, 100) =
     * 100, drawing 10 heads in slots 0 to 9, a previous arrow and no next arrow.
     */
    private void setupItems() {
        inventory.clear();

        // Copied into a list so entries can be reached by index. Page order follows the iteration
        // order of the claim's collection.
        List<UUID> trustedPlayers = new ArrayList<>(claim.getTrustedPlayers());
        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, trustedPlayers.size());

        // Add trusted players
        for (int i = startIndex; i < endIndex; i++) {
            UUID playerId = trustedPlayers.get(i);
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerId);

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            meta.setOwningPlayer(offlinePlayer);
            meta.setDisplayName("§e" + offlinePlayer.getName());

            List<String> lore = new ArrayList<>();
            lore.add("§7UUID: §f" + playerId);
            lore.add("");
            lore.add("§cRight-Click to remove");
            meta.setLore(lore);

            skull.setItemMeta(meta);
            // i - startIndex restarts slot numbering at 0 on every page.
            inventory.setItem(i - startIndex, skull);
        }

        // Add "Add Player" button
        ItemStack addPlayer = new ItemStack(Material.EMERALD);
        ItemMeta addMeta = addPlayer.getItemMeta();
        addMeta.setDisplayName("§a+ Add Player");
        List<String> addLore = new ArrayList<>();
        addLore.add("§7Click to add a player to your trust list");
        addLore.add("§7You will be prompted to type the player name");
        addMeta.setLore(addLore);
        addPlayer.setItemMeta(addMeta);
        // Bottom row: 45 previous, 48 info, 49 add, 50 back, 53 next. The info count is the total
        // across all pages.
        inventory.setItem(49, addPlayer);

        // Add info item
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName("§6Trust Information");
        List<String> infoLore = new ArrayList<>();
        infoLore.add("§7Trusted players: §e" + trustedPlayers.size());
        infoLore.add("");
        infoLore.add("§7Trusted players can:");
        infoLore.add("§8• §fBuild and break blocks");
        infoLore.add("§8• §fOpen containers");
        infoLore.add("§8• §fInteract with everything");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inventory.setItem(48, info);

        // Navigation
        if (page > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = previous.getItemMeta();
            prevMeta.setDisplayName("§ePrevious Page");
            previous.setItemMeta(prevMeta);
            inventory.setItem(45, previous);
        }

        // The next arrow appears only when entries remain beyond this page.
        if (endIndex < trustedPlayers.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName("§eNext Page");
            next.setItemMeta(nextMeta);
            inventory.setItem(53, next);
        }

        // Back button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§cBack");
        back.setItemMeta(backMeta);
        inventory.setItem(50, back);
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getInventory().equals(inventory)) return;

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Clicks by anyone else were already cancelled above and do nothing further.
        if (!player.equals(viewer)) return;

        ItemStack clicked = event.getCurrentItem();
        // Empty slots stop here, so a control acts only when its item is drawn.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Raw slot, so a head in the player's own inventory is not taken for one of this list.
        int slot = event.getRawSlot();

        // Navigation
        if (slot == 45 && page > 0) {
            // Slot 45 only holds an arrow when page > 0, matching this test.
            page--;
            setupItems();
            return;
        }

        if (slot == 53) {
            // Re-checked against a fresh copy because the list may have changed since the page was
            // drawn. With exactly 45 entries on page 0, (0 + 1) * 45 < 45 is false, so the page
            // stays.
            List<UUID> trustedPlayers = new ArrayList<>(claim.getTrustedPlayers());
            if ((page + 1) * ITEMS_PER_PAGE < trustedPlayers.size()) {
                page++;
                setupItems();
            }
            return;
        }

        // Add player
        if (slot == 49) {
            // The claim is stored with the player so the chat reply targets this claim. The entry
            // is made before closing, so the close keeps this GUI registered.
            waitingForInput.put(player.getUniqueId(), claim);
            player.closeInventory();
            player.sendMessage("§aPlease type the name of the player you want to trust on §e" +
                    claim.getDisplayName() + "§a:");
            player.sendMessage("§7Type §ccancel §7to cancel.");
            return;
        }

        // Back
        if (slot == 50) {
            player.closeInventory();
            // closeInventory fires onInventoryClose, which unregisters this menu before the
            // settings menu is built.
            new ClaimSettingsGUI(plugin, claim).open(player);
            return;
        }

        // Remove trusted player
        if (slot < ITEMS_PER_PAGE && event.isRightClick() && clicked.getType() == Material.PLAYER_HEAD) {
            SkullMeta meta = (SkullMeta) clicked.getItemMeta();
            if (meta.getOwningPlayer() != null) {
                UUID toRemove = meta.getOwningPlayer().getUniqueId();
                claim.removeTrustedPlayer(toRemove);
                plugin.getDatabaseManager().saveClaim(claim);
                player.sendMessage("§aPlayer removed from trust list!");
                // The redraw keeps the current page.
                setupItems();
            }
        }
    }

    /**
     * A closed GUI stops listening, unless its player is about to type a name for its claim.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // get returns null when nothing is pending, which differs from this menu's claim, so the
        // menu unregisters. It stays registered only while the pending entry is this exact Claim
        // object.
        if (event.getInventory().equals(inventory) && waitingForInput.get(event.getPlayer().getUniqueId()) != claim) {
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Reference comparison: only menus holding the same Claim object as the pending entry
        // react, and players with no entry are ignored.
        Claim targetClaim = waitingForInput.get(player.getUniqueId());

        if (targetClaim != claim) {
            return;
        }

        // The message is kept out of public chat, and the entry and listener are dropped before
        // any check. Every reply therefore ends the prompt, whether it succeeds, fails or cancels.
        event.setCancelled(true);
        waitingForInput.remove(player.getUniqueId());
        HandlerList.unregisterAll(this);

        String input = event.getMessage().trim();

        if (input.equalsIgnoreCase("cancel")) {
            player.sendMessage("§cCancelled.");
            // Use entity scheduler for Folia compatibility
            plugin.getFoliaScheduler().runAtEntity(player, () -> new TrustManagementGUI(plugin, targetClaim, player).open());
            return;
        }

        // Try to find player by name
        OfflinePlayer target = Bukkit.getOfflinePlayer(input);

        // A name nobody has used still yields an OfflinePlayer object, so the played-before and
        // online tests are what reject unknown names.
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            player.sendMessage("§cPlayer not found! Make sure they have joined the server at least once.");
            plugin.getFoliaScheduler().runAtEntity(player, () -> new TrustManagementGUI(plugin, targetClaim, player).open());
            return;
        }

        // Checks run in order: known player, not already trusted, not the person typing. The first
        // failure reopens the menu with nothing changed.
        if (targetClaim.isTrusted(target.getUniqueId())) {
            player.sendMessage("§cThis player is already trusted on §e" + targetClaim.getDisplayName() + "§c!");
            plugin.getFoliaScheduler().runAtEntity(player, () -> new TrustManagementGUI(plugin, targetClaim, player).open());
            return;
        }

        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage("§cYou already own this claim!");
            plugin.getFoliaScheduler().runAtEntity(player, () -> new TrustManagementGUI(plugin, targetClaim, player).open());
            return;
        }

        // Add to trusted
        targetClaim.addTrustedPlayer(target.getUniqueId());
        // The player is added in memory first, then the whole claim is saved.
        plugin.getDatabaseManager().saveClaim(targetClaim);

        player.sendMessage("§aPlayer §e" + target.getName() + " §ahas been added to §e" +
                targetClaim.getDisplayName() + "§a's trust list!");

        // Notify the trusted player if online
        if (target.isOnline()) {
            // Looked up by UUID to get a Player to message; the null check covers a logout between
            // the two calls.
            Player onlineTarget = Bukkit.getPlayer(target.getUniqueId());
            if (onlineTarget != null) {
                onlineTarget.sendMessage("§aYou have been trusted on §e" +
                        targetClaim.getDisplayName() + " §aby §e" + targetClaim.getOwnerName() + "§a!");
            }
        }

        // Reopen GUI using entity scheduler
        plugin.getFoliaScheduler().runAtEntity(player, () -> new TrustManagementGUI(plugin, targetClaim, player).open());
    }

    /**
     * Check if a player is waiting for input
     */
    public static boolean isWaitingForInput(UUID playerId) {
        // True if the player has a pending add prompt for any claim.
        return waitingForInput.containsKey(playerId);
    }

    /**
     * Remove player from waiting list
     */
    public static void removeFromWaiting(UUID playerId) {
        // After removal, the player's next chat is not captured by any TrustManagementGUI, because
        // onPlayerChat needs an entry in this map.
        waitingForInput.remove(playerId);
    }
}
