/*
 * Teleports a player to a claim's center after a countdown of one message per second, then starts
 * a cooldown that blocks new teleports. The cooldowns map holds each player's cooldown expiry in
 * epoch milliseconds. The pendingTeleports map holds the cancel flag of the player's running
 * countdown timer. Starting a new teleport, moving more than half a block, or calling
 * cancelTeleport sets that flag, and the timer stops itself on its next run. cleanupCooldowns
 * removes cooldown entries that have expired.
 */
package com.vellerio.plugins.plotrequest.utils;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ClaimTeleport {
    private final PlotRequest plugin;
    // Timers run on each player's own region thread, so the maps are concurrent.
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Holds at most one flag per player, and each timer run reads it before doing anything else.
     */
    private final Map<UUID, AtomicBoolean> pendingTeleports = new ConcurrentHashMap<>();

    public ClaimTeleport(PlotRequest plugin) {
        this.plugin = plugin;
    }

    public void teleportToClaimWithCooldown(Player player, Claim claim) {
        int cooldownSeconds = plugin.getConfigManager().getTeleportCooldown();
        // Expired entries stay in the map until cleanupCooldowns runs, but they give a timeLeft of
        // zero or less and fall through.
        if (cooldowns.containsKey(player.getUniqueId())) {
            // Rounded up to whole seconds: 2.1 s left gives 3, and only an expired cooldown gives 0.
            long timeLeft = (cooldowns.get(player.getUniqueId()) - System.currentTimeMillis() + 999) / 1000;
            if (timeLeft > 0) {
                plugin.getMessageManager().sendMessage(player,
                    plugin.getMessageManager().getMessage("player.settings.teleport.cooldown_active",
                        MessageManager.placeholder("time", String.valueOf(timeLeft))));
                return;
            }
        }
        // Flags the older countdown so that it stops at its next run instead of also teleporting
        // the player.
        if (pendingTeleports.containsKey(player.getUniqueId())) {
            pendingTeleports.get(player.getUniqueId()).set(true);
            pendingTeleports.remove(player.getUniqueId());
        }
        // With a cooldown of zero or less the player teleports at once, and performTeleport
        // records no cooldown.
        if (cooldownSeconds <= 0) {
            performTeleport(player, claim);
            return;
        }
        plugin.getMessageManager().sendMessage(player,
            plugin.getMessageManager().getMessage("player.settings.teleport.starting",
                MessageManager.placeholder("seconds", String.valueOf(cooldownSeconds))));
        AtomicInteger countdown = new AtomicInteger(cooldownSeconds);
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // A clone, so later movement checks compare against where the countdown began.
        Location startLocation = player.getLocation().clone();
        pendingTeleports.put(player.getUniqueId(), cancelled);
        // A 20-tick delay and period gives one run per second at the normal 20 ticks per second,
        // scheduled on the player's entity.
        plugin.getFoliaScheduler().runTaskTimerAtEntity(player, timer -> {
            if (cancelled.get() || !player.isOnline()) {
                // Only drop this task's own entry, not a newer pending teleport
                pendingTeleports.remove(player.getUniqueId(), cancelled);
                timer.cancel();
                return;
            }
            // The timer is not cancelled here; setting the flag makes the next run cancel it.
            if (startLocation.distance(player.getLocation()) > 0.5) {
                plugin.getMessageManager().sendMessageFromPath(player, "player.settings.teleport.cancelled_moved");
                pendingTeleports.remove(player.getUniqueId());
                cancelled.set(true);
                return;
            }
            // With a cooldown of 3 the runs give 2 and 1, each sent as a message, then 0 teleports
            // the player about three seconds after the start.
            int current = countdown.decrementAndGet();
            if (current > 0) {
                plugin.getMessageManager().sendMessage(player,
                    plugin.getMessageManager().getMessage("player.settings.teleport.countdown",
                        MessageManager.placeholder("seconds", String.valueOf(current))));
            } else {
                performTeleport(player, claim);
                pendingTeleports.remove(player.getUniqueId());
                // The flag makes the next run cancel the timer at the first check.
                cancelled.set(true);
            }
        }, 20L, 20L);
    }

    private void performTeleport(Player player, Claim claim) {
        int cooldownSeconds = plugin.getConfigManager().getTeleportCooldown();
        if (cooldownSeconds > 0) {
            // The cooldown starts when the teleport is issued: a cooldown of 5 stores now plus
            // 5000 ms.
            cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + (cooldownSeconds * 1000L));
        }
        // A failed teleport sends no message, but the cooldown has already been set.
        player.teleportAsync(claim.getCenterLocation())
            .thenAccept(success -> {
                if (success) {
                    plugin.getMessageManager().sendMessageFromPath(player, "player.settings.teleport.success");
                }
            });
    }

    public void cancelTeleport(Player player) {
        // Does nothing when no countdown is pending.
        if (pendingTeleports.containsKey(player.getUniqueId())) {
            pendingTeleports.get(player.getUniqueId()).set(true);
            pendingTeleports.remove(player.getUniqueId());
        }
    }

    public void cleanupCooldowns() {
        // Only entries whose expiry is already in the past are removed.
        cooldowns.entrySet().removeIf(entry -> entry.getValue() < System.currentTimeMillis());
    }
}
