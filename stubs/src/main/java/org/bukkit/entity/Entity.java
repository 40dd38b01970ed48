// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId;
    private Location location;
    private final EntityScheduler scheduler = new EntityScheduler(this);

    public Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public EntityScheduler getScheduler() { return scheduler; }

    /** The host moves the entity; used by teleports and moves. */
    public void setLocation(Location location) { this.location = location.clone(); }

    /** Whether the entity is still in the world; its scheduled tasks retire once it is not. */
    public boolean isValid() { return true; }

    /**
     * This always succeeds at once and fires no teleport event, unlike Paper, where a teleport may
     * fail or complete later.
     */
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        setLocation(target);
        return CompletableFuture.completedFuture(true);
    }
}
