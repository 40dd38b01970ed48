package com.vellerio.plugins.plotrequest.utils;

import com.vellerio.plugins.plotrequest.PlotRequest;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.entity.Entity;

/**
 * Runs tasks on an entity's own scheduler, which both Paper and Folia provide. Tasks stop when
 * the entity is removed, for example when a player quits.
 */
public class FoliaScheduler {
    private final PlotRequest plugin;

    public FoliaScheduler(PlotRequest plugin) {
        this.plugin = plugin;
    }

    public void runAtEntity(Entity entity, Runnable task) {
        entity.getScheduler().run(plugin, scheduledTask -> task.run(), null);
    }

    /**
     * Paper rejects an initial delay below 1 tick, so a delay of 0 runs as soon as possible.
     */
    public ScheduledTask runTaskTimerAtEntity(Entity entity, Runnable task, long delay, long period) {
        return entity.getScheduler().runAtFixedRate(plugin, scheduledTask -> task.run(), null,
                Math.max(1, delay), period);
    }
}
