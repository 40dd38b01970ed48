// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface ScheduledTask {
    Plugin getOwningPlugin();
    /**
     * Returns nothing here; Paper's cancel returns a CancelledState.
     */
    void cancel();
    boolean isCancelled();
}
