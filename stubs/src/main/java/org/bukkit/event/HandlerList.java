// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    /** Drops every handler of the listener, so it gets no more events. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().getPluginManager().unregister(listener);
    }
}
