/*
 * Handles /claim for players. The first argument selects a plot request, a request near a named
 * claim, nearby boundaries, settings or deleting the player's claim; other input prints help. A
 * plain request either creates and saves a pending ClaimRequest or, for players who bypass
 * approval, assigns a plot at once. That path finds a free plot, builds a claim with the
 * configured default settings, marks the plot occupied, saves claim and area, and teleports the
 * player there. Deleting frees the plot in its area before removing the claim.
 */
package com.vellerio.plugins.plotrequest.commands;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.gui.ClaimSelectionGUI;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;
import com.vellerio.plugins.plotrequest.models.ClaimRequest;

import java.util.Random;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /claim command for players
 */
public class ClaimCommand implements CommandExecutor {

    private final PlotRequest plugin;

    public ClaimCommand(PlotRequest plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked once here; the bounds branch also repeats its own player check inside
        // ClaimBoundsCommand.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessageFromPath(sender, "general.player_only");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "request":
                requestClaim(player);
                break;

            case "requestnear":
                // This usage text is built from the configured error colour and a fixed string,
                // not from the message file.
                if (args.length < 2) {
                    player.sendMessage(plugin.getConfigManager().getColor("error") + 
                        "Usage: /claim requestnear <claim-name>");
                    return true;
                }
                requestClaimNear(player, args[1]);
                break;

            case "bounds":
                // Use ClaimBoundsCommand
                new ClaimBoundsCommand(plugin).onCommand(sender, command, label, args);
                break;

            case "settings":
                openSettings(player);
                break;

            case "delete":
                deleteClaim(player);
                break;

            default:
                sendHelp(player);
                break;
        }

        return true;
    }

    /**
     * Requests a claim
     */
    private void requestClaim(Player player) {
        // Check if player can request
        if (!plugin.getPermissionManager().canRequestClaim(player)) {
            plugin.getMessageManager().sendMessageFromPath(player, "general.no_permission");
            return;
        }

        // Check if player already has claim
        if (plugin.getClaimManager().hasPlayerClaim(player.getUniqueId())) {
            // A player who already owns a claim stops here, before the open-request and limit
            // checks.
            plugin.getMessageManager().sendMessageFromPath(player, "player.already_has_claim");
            return;
        }

        // Check if player already has request
        if (plugin.getRequestManager().hasOpenRequest(player.getUniqueId())) {
            plugin.getMessageManager().sendMessageFromPath(player, "player.request_exists");
            return;
        }

        // Check max claims limit
        int maxClaims = plugin.getPermissionManager().getMaxClaims(player);
        if (plugin.getClaimManager().hasPlayerClaim(player.getUniqueId()) && maxClaims <= 1) {
            plugin.getMessageManager().sendMessage(player,
                    plugin.getMessageManager().getMessage("player.max_claims_reached",
                            MessageManager.placeholder("max", String.valueOf(maxClaims))));
            return;
        }

        // Check if approval is required
        if (plugin.getPermissionManager().bypassesApproval(player)) {
            // Auto-approve for privileged players
            assignClaimToPlayer(player);
            return;
        }

        // Create request
        ClaimRequest request = new ClaimRequest(player.getUniqueId(), player.getName());
        // Without the bypass, the request is added to the request manager and written to the
        // database at once, so it exists in both before the confirmation is sent.
        plugin.getRequestManager().addRequest(request);
        plugin.getDatabaseManager().saveRequest(request);

        plugin.getMessageManager().sendMessageFromPath(player, "player.request_sent");
    }

    /**
     * Assigns a claim to player (auto-approval)
     */
    private void assignClaimToPlayer(Player player) {
        // Find an available plot in any area
        Area.PlotPosition plotPosition = plugin.getAreaManager().findFreePlot();

        // The area manager's findFreePlot returns only a position, or null when no area has a free
        // plot.
        if (plotPosition == null) {
            plugin.getMessageManager().sendMessageFromPath(player, "admin.no_free_plots");
            return;
        }

        // Find which area this plot belongs to
        Area area = null;
        // The owning area is recovered by asking each area for its own first free plot and taking
        // the first whose answer equals the returned position. This depends on PlotPosition
        // equality and on the areas being unchanged since the call above; if none matches, the
        // player gets the same no-free-plots message.
        for (Area a : plugin.getAreaManager().getAllAreas()) {
            if (plotPosition.equals(a.findFreePlot())) {
                area = a;
                break;
            }
        }

        if (area == null) {
            plugin.getMessageManager().sendMessageFromPath(player, "admin.no_free_plots");
            return;
        }

        // Create claim
        Random random = new Random();
        // nextInt(900) gives 0 to 899, so the suffix runs from 100 to 999; a player named Alex
        // gets a name such as Alex_347.
        String claimName = player.getName() + "_" + (100 + random.nextInt(900));

        Claim claim = new Claim(claimName, player.getUniqueId(), player.getName(),
                               area.getName(), plotPosition, area.getWorldName());

        // Apply default settings from config
        Claim.ClaimSettings settings = claim.getSettings();
        // Every setting is copied from the configuration defaults before the claim is stored, so
        // the claim is saved with them.
        settings.setPvpEnabled(plugin.getConfigManager().getDefaultPvpEnabled());
        settings.setMobSpawning(plugin.getConfigManager().getDefaultMobSpawning());
        settings.setMobGriefing(plugin.getConfigManager().getDefaultMobGriefing());
        settings.setFireSpread(plugin.getConfigManager().getDefaultFireSpread());
        settings.setExplosions(plugin.getConfigManager().getDefaultExplosions());
        settings.setVisitorCanBuild(plugin.getConfigManager().getDefaultVisitorCanBuild());
        settings.setVisitorCanInteract(plugin.getConfigManager().getDefaultVisitorCanInteract());
        settings.setVisitorCanOpenContainers(plugin.getConfigManager().getDefaultVisitorCanOpenContainers());
        settings.setVisitorPvpAllowed(plugin.getConfigManager().getDefaultVisitorPvpAllowed());

        // Save claim
        plugin.getClaimManager().addClaim(claim);
        // The plot is marked occupied in the area before both the claim and the area are written
        // to the database.
        area.addOccupiedPlot(plotPosition);

        // Save to database
        plugin.getDatabaseManager().saveClaim(claim);
        plugin.getDatabaseManager().saveArea(area);

        // Sends the same message key that is used for approved requests.
        plugin.getMessageManager().sendMessageFromPath(player, "player.notification.request_approved");

        // Teleport to new claim
        player.teleportAsync(claim.getCenterLocation());
    }

    /**
     * Opens claim settings GUI
     */
    private void openSettings(Player player) {
        // Check if player has a claim
        long claimCount = plugin.getClaimManager().getAllClaims().stream()
                .filter(claim -> claim.getOwnerId().equals(player.getUniqueId()))
                .count();

        // Ownership is counted across all claims rather than through getPlayerClaim, and any count
        // above zero opens the selection GUI for this player.
        if (claimCount == 0) {
            plugin.getMessageManager().sendMessageFromPath(player, "player.no_claim");
            return;
        }

        // Open selection GUI
        new ClaimSelectionGUI(plugin, player).open();
    }

    /**
     * Deletes player's claim
     */
    private void deleteClaim(Player player) {
        // getPlayerClaim returns one claim for this owner, or null when they have none.
        Claim claim = plugin.getClaimManager().getPlayerClaim(player.getUniqueId());

        if (claim == null) {
            plugin.getMessageManager().sendMessageFromPath(player, "player.no_claim");
            return;
        }

        // Get area
        Area area = plugin.getAreaManager().getArea(claim.getAreaName());
        // A missing area is tolerated: the claim is still removed, and only the plot release and
        // area save are skipped.
        if (area != null) {
            area.removeOccupiedPlot(claim.getPlotPosition());
            plugin.getDatabaseManager().saveArea(area);
        }

        // Remove claim
        plugin.getClaimManager().removeClaim(claim.getName());

        plugin.getMessageManager().sendMessageFromPath(player, "player.claim_deleted_own");
    }

    /**
     * Requests a claim near an existing claim
     */
    private void requestClaimNear(Player player, String nearClaimName) {
        // Check if player can request
        if (!plugin.getPermissionManager().canRequestClaim(player)) {
            plugin.getMessageManager().sendMessageFromPath(player, "general.no_permission");
            return;
        }

        // Find the claim by name or display name
        Claim nearClaim = plugin.getClaimManager().getClaimByNameOrDisplayName(nearClaimName);
        // The target may match by internal name or by display name; an unknown one is reported
        // back using the text the player typed.
        if (nearClaim == null) {
            plugin.getMessageManager().sendMessage(player,
                    plugin.getMessageManager().getMessage("player.requestnear.claim_not_found",
                            MessageManager.placeholder("claim", nearClaimName)));
            return;
        }

        // Check if player already has a request
        if (plugin.getRequestManager().hasOpenRequest(player.getUniqueId())) {
            plugin.getMessageManager().sendMessageFromPath(player, "player.request_exists");
            return;
        }

        // Create request near the claim
        ClaimRequest request = new ClaimRequest(player.getUniqueId(), player.getName(), nearClaimName);
        // The request records nearClaimName exactly as typed, which may be a display name, while
        // the confirmation below shows the matched claim's display name.
        plugin.getRequestManager().addRequest(request);
        plugin.getDatabaseManager().saveRequest(request);

        plugin.getMessageManager().sendMessage(player,
                plugin.getMessageManager().getMessage("player.requestnear.request_sent",
                        MessageManager.placeholder("claim", nearClaim.getDisplayName())));
    }

    /**
     * Sends help message
     */
    private void sendHelp(Player player) {
        // Like the admin help, these lines are fixed strings with section-sign colour codes.
        player.sendMessage("§7§m                                   ");
        player.sendMessage("§6PlotRequest Commands:");
        player.sendMessage("§e/claim request §7- Request a new claim");
        player.sendMessage("§e/claim requestnear <claim> §7- Request near a claim");
        player.sendMessage("§e/claim bounds §7- Show nearby claim boundaries");
        player.sendMessage("§e/claim settings §7- Manage your claim settings");
        player.sendMessage("§e/claim delete §7- Delete your claim");
        player.sendMessage("§7§m                                   ");
    }
}
