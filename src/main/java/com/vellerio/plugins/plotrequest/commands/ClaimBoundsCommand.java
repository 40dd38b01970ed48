/*
 * Draws coloured particle outlines of the claims within 100 blocks of the player, in the player's
 * world, for a limited time. The nearby list is computed once when the command runs. A repeating
 * task tied to the player then redraws each outline every 10 ticks until it has drawn 200 times or
 * the player goes offline. Outlines are green for the player's own claims, cyan for claims that
 * trust them and red otherwise, traced at the player's current block height with particles only
 * that player sees.
 */
package com.vellerio.plugins.plotrequest.commands;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /claim bounds command - temporary visualization of nearby claim boundaries
 */
public class ClaimBoundsCommand implements CommandExecutor {

    private final PlotRequest plugin;

    public ClaimBoundsCommand(PlotRequest plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessageFromPath(sender, "general.player_only");
            return true;
        }

        Player player = (Player) sender;

        // Get claims in the current world within 100 blocks
        Collection<Claim> nearbyClaims = plugin.getClaimManager().getAllClaims().stream()
                .filter(claim -> claim.getWorld() != null && claim.getWorld().equals(player.getWorld()))
                .filter(claim -> {
                    // Distance is measured from the claim's centre, so a large claim with a near
                    // edge but a centre more than 100 blocks away is left out. The world filter
                    // runs first, which keeps Location.distance from comparing locations in
                    // different worlds, something it rejects.
                    Location center = claim.getCenterLocation();
                    return center.distance(player.getLocation()) <= 100;
                })
                .toList();

        if (nearbyClaims.isEmpty()) {
            plugin.getMessageManager().sendMessageFromPath(player, "player.bounds.no_claims_nearby");
            return true;
        }

        // Send message
        player.sendMessage(plugin.getMessageManager().getMessage("player.bounds.showing_boundaries",
                MessageManager.placeholder("count", String.valueOf(nearbyClaims.size()))));

        // Schedule particle visualization (Folia compatible)
        AtomicInteger runs = new AtomicInteger(0);
        // Each run increments the counter, so drawing happens on runs 0 through 199 and the task
        // cancels on the next run. At 10 ticks apart that is about 100 seconds at 20 ticks per
        // second, using the claim list captured above throughout.
        plugin.getFoliaScheduler().runTaskTimerAtEntity(player, timer -> {
            // Past the limit or once the player is offline, the task is cancelled without drawing.
            if (runs.getAndIncrement() >= 200 || !player.isOnline()) {
                timer.cancel();
                return;
            }

            for (Claim claim : nearbyClaims) {
                showClaimBoundary(player, claim);
            }
        }, 0, 10); // Run every 10 ticks

        return true;
    }

    /**
     * Shows a claim boundary with particles
     */
    private void showClaimBoundary(Player player, Claim claim) {
        // The corners come from the plot position and are used as inclusive block coordinates.
        int minX = claim.getPlotPosition().getMinX();
        int minZ = claim.getPlotPosition().getMinZ();
        int maxX = claim.getPlotPosition().getMaxX();
        int maxZ = claim.getPlotPosition().getMaxZ();

        // Different colors based on ownership
        Particle.DustOptions dustOptions;
        if (claim.getOwnerId().equals(player.getUniqueId())) {
            // Own claim - green
            dustOptions = new Particle.DustOptions(Color.fromRGB(0, 255, 0), 1.0f);
        } else if (claim.isTrusted(player.getUniqueId())) {
            // Trusted - cyan
            dustOptions = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.0f);
        } else {
            // Other's claim - red
            dustOptions = new Particle.DustOptions(Color.fromRGB(255, 0, 0), 1.0f);
        }

        // Get player's height
        int y = player.getLocation().getBlockY();

        // Draw borders (every 2 blocks to reduce particle count)
        for (int x = minX; x <= maxX; x += 2) {
            // Stepping by 2 marks every other block. For minX 0 and maxX 9, the minZ and maxZ
            // edges get particles at x 0, 2, 4, 6 and 8, while the x = 9 edge still gets its own
            // line from the loop below.
            spawnParticle(player, x, y, minZ, dustOptions);
            spawnParticle(player, x, y, maxZ, dustOptions);
        }

        for (int z = minZ; z <= maxZ; z += 2) {
            spawnParticle(player, minX, y, z, dustOptions);
            spawnParticle(player, maxX, y, z, dustOptions);
        }
    }

    /**
     * Spawns a particle at a location
     */
    private void spawnParticle(Player player, int x, int y, int z, Particle.DustOptions dust) {
        // Adding 0.5 centres the particle in the block column instead of on its corner; a count of
        // 1 with zero offsets and speed places it exactly there.
        Location loc = new Location(player.getWorld(), x + 0.5, y, z + 0.5);
        player.spawnParticle(Particle.DUST, loc, 1, 0, 0, 0, 0, dust);
    }
}
