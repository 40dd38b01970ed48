// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the host's tick clock while the entity is valid; then they retire. */
public class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    /** Runs the task on the next tick. */
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        // Always returns a task, even for a removed entity; Paper returns null when the entity has
        // been removed.
        return Bukkit.getServer().schedule(plugin, entity, task, retired, 1, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) throw new IllegalArgumentException("Delay and period must be at least 1 tick");
        return Bukkit.getServer().schedule(plugin, entity, task, retired, initialDelayTicks, periodTicks);
    }
}
