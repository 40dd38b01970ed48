/*
 * Lets an admin mark two corner positions of an area by clicking blocks with a specially named
 * tool item. On each interact it checks the main-hand item's material and display name against
 * configured values, then the admin permission, and only then cancels the event. The clicked
 * block's location goes into per-player tool data held by the adminclaim command's executor, and a
 * message reports the coordinates.
 */
package com.vellerio.plugins.plotrequest.listeners;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.commands.AdminClaimCommand;
import com.vellerio.plugins.plotrequest.managers.MessageManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles Admin Tool interactions
 */
public class AdminToolListener implements Listener {

    private final PlotRequest plugin;

    public AdminToolListener(PlotRequest plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Only the main hand is inspected, so holding the tool in the off hand does nothing.
        ItemStack item = player.getInventory().getItemInMainHand();

        // Check if item is an Admin Tool (configured material)
        if (item.getType() != Material.valueOf(plugin.getConfigManager().getAdminToolItem())) {
            return;
        }

        // Check if it has the configured admin tool name
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }

        // The configured name goes through hex color translation so it can equal the colored
        // display name on the item; the comparison is exact and case-sensitive.
        String expectedName = plugin.getMessageManager().translateHexColorCodes(
            plugin.getConfigManager().getAdminToolName());
        if (!item.getItemMeta().getDisplayName().equals(expectedName)) {
            return;
        }

        // Check permission
        if (!plugin.getPermissionManager().hasAdminPermission(player, "plotrequest.admin.setarea")) {
            return;
        }

        // Cancel the event to prevent block interaction
        event.setCancelled(true);

        // Get clicked block
        if (event.getClickedBlock() == null) {
            return;
        }

        Location loc = event.getClickedBlock().getLocation();

        // Get tool data
        AdminClaimCommand adminCommand = (AdminClaimCommand) plugin.getCommand("adminclaim").getExecutor();
        AdminClaimCommand.AdminToolData data = adminCommand.getToolData(player);

        // Handle left click (position 1)
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            data.setPos1(loc);
            plugin.getMessageManager().sendMessage(player, plugin.getMessageManager().getMessage(
                "admin.position_set", MessageManager.addPlaceholder(
                    MessageManager.placeholder("pos", "1"), "location", formatLocation(loc))));
        }
        // Handle right click (position 2)
        else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            data.setPos2(loc);
            plugin.getMessageManager().sendMessage(player, plugin.getMessageManager().getMessage(
                "admin.position_set", MessageManager.addPlaceholder(
                    MessageManager.placeholder("pos", "2"), "location", formatLocation(loc))));
        }
    }

    /**
     * Uses block coordinates, which floor each axis: x=10.7, y=64.0, z=-3.2 becomes "10, 64, -4".
     */
    private String formatLocation(Location loc) {
        return String.format("%d, %d, %d", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }
}
