/*
 * Sends enter, leave and switch messages as players cross claim boundaries, remembering for each
 * player the name of the claim they were last reported in. Movement is only examined when the
 * player crosses into a different chunk and the config enables these messages. The claim at the
 * destination is compared with the remembered name to choose which messages to send, and the
 * remembered entry is dropped when the player quits.
 */
package com.vellerio.plugins.plotrequest.listeners;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Displays claim information when players enter or leave claims
 */
public class ClaimEnterLeaveListener implements Listener {

    private final PlotRequest plugin;
    /**
     * Maps player UUID to the name of the claim last announced; no entry means outside any claim.
     * Claims are matched by name, so moving between two chunks of the same claim sends nothing.
     */
    private final Map<UUID, String> playerCurrentClaim = new HashMap<>();

    public ClaimEnterLeaveListener(PlotRequest plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only check if player moved to a new chunk
        if (event.getFrom().getChunk().equals(event.getTo().getChunk())) {
            return;
        }

        // Check if enter/leave messages are enabled
        if (!plugin.getConfigManager().isShowEnterLeaveMessages()) {
            return;
        }

        Player player = event.getPlayer();
        Claim newClaim = plugin.getClaimManager().getClaimAt(event.getTo());
        String currentClaimName = playerCurrentClaim.get(player.getUniqueId());
        String newClaimName = newClaim != null ? newClaim.getName() : null;

        // Entering a claim
        if (currentClaimName == null && newClaimName != null) {
            player.sendMessage(plugin.getConfigManager().getColor("info") +
                "Entering: §e" + newClaim.getDisplayName() + " §7(Owner: " + newClaim.getOwnerName() + ")");
            playerCurrentClaim.put(player.getUniqueId(), newClaimName);
        }
        // Leaving a claim
        else if (currentClaimName != null && newClaimName == null) {
            // The old claim is looked up by name again; if it no longer exists, no leave message
            // is sent but the entry is still cleared.
            Claim oldClaim = plugin.getClaimManager().getClaim(currentClaimName);
            if (oldClaim != null) {
                player.sendMessage(plugin.getConfigManager().getColor("warning") +
                    "Leaving: §e" + oldClaim.getDisplayName());
            }
            playerCurrentClaim.remove(player.getUniqueId());
        }
        // Switching claims
        else if (currentClaimName != null && newClaimName != null && !currentClaimName.equals(newClaimName)) {
            Claim oldClaim = plugin.getClaimManager().getClaim(currentClaimName);
            if (oldClaim != null) {
                player.sendMessage(plugin.getConfigManager().getColor("warning") +
                    "Leaving: §e" + oldClaim.getDisplayName());
            }
            player.sendMessage(plugin.getConfigManager().getColor("info") +
                "Entering: §e" + newClaim.getDisplayName() + " §7(Owner: " + newClaim.getOwnerName() + ")");
            playerCurrentClaim.put(player.getUniqueId(), newClaimName);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        playerCurrentClaim.remove(event.getPlayer().getUniqueId());
    }
}
