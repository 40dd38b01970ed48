// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
