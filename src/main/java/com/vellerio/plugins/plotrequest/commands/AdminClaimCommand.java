/*
 * Handles /adminclaim for players who hold the admin permission. The first argument selects a
 * selection tool, the moderation GUI, deleting or teleporting to a named claim, or a reload;
 * anything else, or no argument, prints the help. Deleting a claim frees its plot in the owning
 * area and saves that area before the claim itself is removed. The executor also keeps a
 * per-player pair of selection corners in a map keyed by UUID, stored as AdminToolData and handed
 * out through getToolData.
 */
package com.vellerio.plugins.plotrequest.commands;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.gui.AdminGUI;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * /adminclaim command - Admin management of claims
 */
public class AdminClaimCommand implements CommandExecutor {

    private final PlotRequest plugin;
    /**
     * Keyed by player UUID. getToolData creates entries on demand and this class never removes
     * them, so a selection survives between commands for as long as this instance exists.
     */
    private final Map<UUID, AdminToolData> toolData;

    public AdminClaimCommand(PlotRequest plugin) {
        this.plugin = plugin;
        this.toolData = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get the player-only message, since every branch below needs a
        // Player.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessageFromPath(sender, "general.player_only");
            return true;
        }

        Player player = (Player) sender;

        // Check permission
        if (!plugin.getPermissionManager().hasAdminPermission(player, "plotrequest.admin")) {
            plugin.getMessageManager().sendMessageFromPath(player, "general.no_permission");
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // args[0] is lowercased, so subcommands match in any letter case; claim names in args[1]
        // are passed on unchanged.
        switch (args[0].toLowerCase()) {
            case "tool":
                giveTool(player);
                break;

            case "gui":
                openGUI(player);
                break;

            case "deleteclaim":
                // A missing name prints the usage text and returns; any arguments after args[1]
                // are ignored.
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player,
                            plugin.getMessageManager().getMessage("general.invalid_usage",
                                    MessageManager.placeholder("usage", "/adminclaim deleteclaim <name>")));
                    return true;
                }
                deleteClaim(player, args[1]);
                break;

            case "tp":
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player,
                            plugin.getMessageManager().getMessage("general.invalid_usage",
                                    MessageManager.placeholder("usage", "/adminclaim tp <name>")));
                    return true;
                }
                teleportToClaim(player, args[1]);
                break;

            case "reload":
                reloadPlugin(player);
                break;

            default:
                sendHelp(player);
                break;
        }

        // Always returns true, so Bukkit never prints the usage line from plugin.yml, even on the
        // help and error paths.
        return true;
    }

    /**
     * Gives the admin tool to the player
     */
    private void giveTool(Player player) {
        // Material.valueOf needs the configured item name to match a Material constant exactly,
        // for example DIAMOND_AXE; any other value throws IllegalArgumentException.
        ItemStack tool = new ItemStack(Material.valueOf(plugin.getConfigManager().getAdminToolItem()));
        ItemMeta meta = tool.getItemMeta();

        // The display name and each lore line go through the hex colour translation before being
        // set on the meta.
        String name = plugin.getMessageManager().translateHexColorCodes(plugin.getConfigManager().getAdminToolName());
        meta.setDisplayName(name);
        meta.setLore(plugin.getConfigManager().getAdminToolLore().stream()
                .map(line -> plugin.getMessageManager().translateHexColorCodes(line))
                .toList());

        tool.setItemMeta(meta);
        // addItem returns any items that did not fit, so a full inventory yields no tool and no
        // message that it was received.
        if (player.getInventory().addItem(tool).isEmpty()) {
            plugin.getMessageManager().sendMessageFromPath(player, "admin.tool_received");
        }
    }

    /**
     * Opens the admin GUI
     */
    private void openGUI(Player player) {
        // A new GUI instance is built on every call.
        new AdminGUI(plugin).open(player);
    }

    /**
     * Deletes a claim
     */
    private void deleteClaim(Player player, String claimName) {
        Claim claim = plugin.getClaimManager().getClaim(claimName);
        if (claim == null) {
            plugin.getMessageManager().sendMessage(player,
                    plugin.getMessageManager().getMessage("admin.claim_not_found",
                            MessageManager.placeholder("claim", claimName)));
            return;
        }

        // Remove claim
        Area area = plugin.getAreaManager().getArea(claim.getAreaName());
        // The area is found by the claim's stored area name. Its plot is freed and the area saved
        // before the claim is removed from the claim manager.
        area.removeOccupiedPlot(claim.getPlotPosition());
        plugin.getDatabaseManager().saveArea(area);
        plugin.getClaimManager().removeClaim(claimName);

        plugin.getMessageManager().sendMessage(player,
                plugin.getMessageManager().getMessage("admin.claim_deleted",
                        MessageManager.placeholder("claim", claimName)));
    }

    /**
     * Teleports player to a claim
     */
    private void teleportToClaim(Player player, String claimName) {
        Claim claim = plugin.getClaimManager().getClaim(claimName);
        if (claim == null) {
            plugin.getMessageManager().sendMessage(player,
                    plugin.getMessageManager().getMessage("admin.claim_not_found",
                            MessageManager.placeholder("claim", claimName)));
            return;
        }

        // Async teleport (Folia compatible)
        player.teleportAsync(claim.getCenterLocation()).thenAccept(success -> {
            if (success) {
                plugin.getMessageManager().sendMessage(player,
                        plugin.getMessageManager().getMessage("admin.teleported",
                                MessageManager.placeholder("claim", claimName)));
            }
        });
    }

    /**
     * Reloads the plugin
     */
    private void reloadPlugin(Player player) {
        // The message manager is fetched after reload, so the confirmation comes from the freshly
        // built one.
        plugin.reload();
        plugin.getMessageManager().sendMessageFromPath(player, "general.plugin_reloaded");
    }

    /**
     * Sends help message
     */
    private void sendHelp(Player player) {
        // Help lines are fixed strings with section-sign colour codes rather than entries from the
        // message file.
        player.sendMessage("§7§m                                   ");
        player.sendMessage("§6PlotRequest Admin Commands:");
        player.sendMessage("§e/adminclaim tool §7- Get area selection tool");
        player.sendMessage("§e/adminclaim gui §7- Open request moderation GUI");
        player.sendMessage("§e/adminclaim deleteclaim <name> §7- Delete a claim");
        player.sendMessage("§e/adminclaim tp <name> §7- Teleport to a claim");
        player.sendMessage("§e/adminclaim reload §7- Reload configuration");
        player.sendMessage("§7§m                                   ");
    }

    /**
     * Gets or creates tool data for a player
     */
    public AdminToolData getToolData(Player player) {
        // computeIfAbsent creates an empty AdminToolData the first time a player is seen and
        // returns that same object afterwards, so callers can set corners on it directly.
        return toolData.computeIfAbsent(player.getUniqueId(), k -> new AdminToolData());
    }

    /**
     * Data class for admin tool selection
     */
    public static class AdminToolData {
        /**
         * Two selection corners, each null until set; they are stored exactly as given, in
         * whatever order they arrive.
         */
        private Location pos1;
        private Location pos2;

        public Location getPos1() {
            return pos1;
        }

        public void setPos1(Location pos1) {
            this.pos1 = pos1;
        }

        public Location getPos2() {
            return pos2;
        }

        public void setPos2(Location pos2) {
            this.pos2 = pos2;
        }

        /**
         * True once both corners are non-null; nothing else about them is checked.
         */
        public boolean hasBothPositions() {
            return pos1 != null && pos2 != null;
        }
    }
}
