/*
 * Turns two corner positions that an admin marked earlier into a named, saved claim area. Checks
 * run in order: the sender must be a player, hold the setarea admin permission, give a name and
 * pick an unused name. The corners are then read from the per-player tool data held by the
 * adminclaim command's executor, and both must be set and in one world. The area is built from
 * their block X and Z and the configured plot size, registered, saved and reported with its plot
 * count, and then the corners are cleared.
 */
package com.vellerio.plugins.plotrequest.commands;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.models.Area;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /setarea command for admins to create claim areas
 */
public class SetAreaCommand implements CommandExecutor {
    
    /**
     * Plugin instance through which every manager and the adminclaim executor are reached.
     */
    private final PlotRequest plugin;
    
    public SetAreaCommand(PlotRequest plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if sender is a player
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessageFromPath(sender, "general.player_only");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Check permission
        if (!plugin.getPermissionManager().hasAdminPermission(player, "plotrequest.admin.setarea")) {
            plugin.getMessageManager().sendMessageFromPath(player, "general.no_permission");
            return true;
        }
        
        // Check arguments
        if (args.length < 1) {
            plugin.getMessageManager().sendMessage(player, 
                plugin.getMessageManager().getMessage("general.invalid_usage", 
                    MessageManager.placeholder("usage", "/setarea <name>")));
            return true;
        }
        
        // Only the first argument is used as the area name, and any further arguments are ignored.
        String areaName = args[0];
        
        // Check if area already exists
        if (plugin.getAreaManager().exists(areaName)) {
            plugin.getMessageManager().sendMessageFromPath(player, "admin.area_exists");
            return true;
        }
        
        // Get admin tool data
        AdminClaimCommand adminCommand = (AdminClaimCommand) plugin.getCommand("adminclaim").getExecutor();
        // This works only while the command registered as adminclaim is handled by an
        // AdminClaimCommand, because that executor owns the marked positions.
        AdminClaimCommand.AdminToolData toolData = adminCommand.getToolData(player);
        
        // Check if both positions are set
        if (!toolData.hasBothPositions()) {
            plugin.getMessageManager().sendMessageFromPath(player, "admin.positions_not_set");
            return true;
        }
        
        Location pos1 = toolData.getPos1();
        Location pos2 = toolData.getPos2();
        
        // Check if both positions are in the same world
        if (!pos1.getWorld().equals(pos2.getWorld())) {
            plugin.getMessageManager().sendMessage(player, 
                plugin.getConfigManager().getColor("error") + "Both positions must be in the same world!");
            return true;
        }
        
        // The height of each corner is dropped and only block X and Z define the area. The area
        // derives its plot count from this chunk size.
        int plotSizeChunks = plugin.getConfigManager().getPlotSizeChunks();
        
        // Create area
        Area area = new Area(
            areaName,
            pos1.getWorld().getName(),
            pos1.getBlockX(),
            pos1.getBlockZ(),
            pos2.getBlockX(),
            pos2.getBlockZ(),
            plotSizeChunks
        );
        
        // Add to manager and database
        plugin.getAreaManager().addArea(area);
        // The area is added in memory first and then saved, so the plot count reported below comes
        // from the same object.
        plugin.getDatabaseManager().saveArea(area);
        
        // Send success message
        plugin.getMessageManager().sendMessage(player, 
            plugin.getMessageManager().getMessage("admin.area_saved", 
                MessageManager.addPlaceholder(
                    MessageManager.placeholder("area", areaName),
                    "plots", String.valueOf(area.getTotalAvailablePlots())
                )));
        
        // Clear both positions for next area
        toolData.setPos1(null);
        // Clearing both corners makes the next area need freshly marked positions rather than
        // reusing this rectangle.
        toolData.setPos2(null);
        
        // Every path returns true, so Bukkit never prints the command's usage text on top of these
        // messages.
        return true;
    }
}
