/*
 * Cancels block breaking, block placing, block interaction and player-versus-player damage inside
 * claims according to each claim's settings. Every handler follows the same order: players with
 * the bypass permission are skipped, locations outside any claim are ignored, trusted players are
 * let through, and only then are the visitor settings applied. Denials send a message through a
 * per-player cooldown so repeated attempts do not flood chat.
 */
package com.vellerio.plugins.plotrequest.listeners;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Handles all protection events (block breaking, placing, interaction, PvP)
 */
public class ProtectionListener implements Listener {

    private final PlotRequest plugin;
    /**
     * Holds the last time a denial message was sent to each player; one timestamp is shared across
     * all message types.
     */
    private final Map<UUID, Long> messageCooldowns = new HashMap<>();
    private static final long MESSAGE_COOLDOWN_MS = 3000; // 3 seconds

    public ProtectionListener(PlotRequest plugin) {
        this.plugin = plugin;
    }

    private boolean hasBypass(Player player) {
        return player.hasPermission("plotrequest.admin.bypass");
    }

    /**
     * The check is strictly greater than, so with a message sent at t=0 a denial at t=2500 or
     * t=3000 is silent and one at t=3001 is sent. Because the timestamp is shared, a cannot_break
     * message also silences cannot_build for three seconds.
     */
    private void sendMessageWithCooldown(Player player, String messagePath) {
        long now = System.currentTimeMillis();
        Long lastMessage = messageCooldowns.get(player.getUniqueId());

        if (lastMessage == null || now - lastMessage > MESSAGE_COOLDOWN_MS) {
            plugin.getMessageManager().sendMessageFromPath(player, messagePath);
            messageCooldowns.put(player.getUniqueId(), now);
        }
    }

    /**
     * HIGH priority runs after LOW and NORMAL handlers, so a cancellation here overrides theirs;
     * ignoreCancelled is not set, so it runs even if an earlier handler already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        // Bypass is checked before trust, so bypass players never refresh claim activity through
        // these handlers.
        if (hasBypass(player)) {
            return;
        }

        Claim claim = plugin.getClaimManager().getClaimAt(event.getBlock().getLocation());
        if (claim == null) {
            return; // Not protected
        }

        // Trusted players on the claim have its activity refreshed on each break, and the visitor
        // settings are never consulted for them.
        if (claim.isTrusted(player.getUniqueId())) {
            claim.updateActivity();
            return;
        }

        // Check if visitors can build
        if (!claim.getSettings().isVisitorCanBuild()) {
            event.setCancelled(true);
            sendMessageWithCooldown(player, "protection.cannot_break");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (hasBypass(player)) {
            return;
        }

        Claim claim = plugin.getClaimManager().getClaimAt(event.getBlock().getLocation());
        if (claim == null) {
            return;
        }

        if (claim.isTrusted(player.getUniqueId())) {
            claim.updateActivity();
            return;
        }

        if (!claim.getSettings().isVisitorCanBuild()) {
            event.setCancelled(true);
            sendMessageWithCooldown(player, "protection.cannot_build");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) {
            return;
        }

        Player player = event.getPlayer();

        if (hasBypass(player)) {
            return;
        }

        Claim claim = plugin.getClaimManager().getClaimAt(event.getClickedBlock().getLocation());
        if (claim == null) {
            return;
        }

        if (claim.isTrusted(player.getUniqueId())) {
            claim.updateActivity();
            return;
        }

        // Check if clicking container
        if (isContainer(event.getClickedBlock().getType()) && !claim.getSettings().isVisitorCanOpenContainers()) {
            event.setCancelled(true);
            sendMessageWithCooldown(player, "protection.cannot_open_container");
            return;
        }

        // General interaction
        if (!claim.getSettings().isVisitorCanInteract()) {
            event.setCancelled(true);
            sendMessageWithCooldown(player, "protection.cannot_interact");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only direct player-on-player hits are handled; damage whose damager is not a Player
        // entity, such as a projectile, passes unchanged.
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }

        if (!(event.getDamager() instanceof Player attacker)) {
            return;
        }

        if (hasBypass(attacker)) {
            return;
        }

        // The claim is taken at the victim's location, so the attacker's position does not matter.
        Claim claim = plugin.getClaimManager().getClaimAt(victim.getLocation());
        if (claim == null) {
            return;
        }

        // Trusted attackers are governed by the pvp setting and visitors by the separate visitor
        // pvp setting; the victim's trust is not considered.
        boolean attackerTrusted = claim.isTrusted(attacker.getUniqueId());

        // Check PvP settings
        if (attackerTrusted) {
            if (!claim.getSettings().isPvpEnabled()) {
                event.setCancelled(true);
                sendMessageWithCooldown(attacker, "protection.pvp_disabled");
            }
        } else {
            if (!claim.getSettings().isVisitorPvpAllowed()) {
                event.setCancelled(true);
                sendMessageWithCooldown(attacker, "protection.pvp_disabled");
            }
        }
    }

    private boolean isContainer(Material material) {
        return switch (material) {
            case CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX, FURNACE, BLAST_FURNACE, SMOKER,
                 HOPPER, DROPPER, DISPENSER, BREWING_STAND -> true;
            // The default branch also catches every colored shulker box variant, whose names
            // contain SHULKER_BOX.
            default -> material.name().contains("SHULKER_BOX");
        };
    }
}
