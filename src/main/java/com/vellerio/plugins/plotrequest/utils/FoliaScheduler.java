/*
 * Runs work through each entity's own scheduler: runAtEntity once, runTaskTimerAtEntity
 * repeatedly. Both register under this plugin and pass null as the retired callback, so nothing
 * extra runs when the entity goes away.
 */
package com.vellerio.plugins.plotrequest.utils;

import com.vellerio.plugins.plotrequest.PlotRequest;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.Consumer;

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
        // The ScheduledTask handle is dropped and the Runnable runs once.
        entity.getScheduler().run(plugin, scheduledTask -> task.run(), null);
    }

    /**
     * The task is handed its own ScheduledTask, so it can cancel itself. Paper rejects an initial
     * delay below 1 tick, so a delay of 0 runs as soon as possible.
     */
    public void runTaskTimerAtEntity(Entity entity, Consumer<ScheduledTask> task, long delay, long period) {
        entity.getScheduler().runAtFixedRate(plugin, task, null, Math.max(1, delay), period);
    }
}
