/*
 * Holds one player's claim: its fixed identity and plot bounds, a mutable display name and
 * last-activity time, the trusted-player set and the protection flags. contains and
 * getCenterLocation work from the plot's inclusive block bounds. isTrusted combines the owner with
 * the trusted set, which addTrustedPlayer keeps free of the owner. Settings and the trusted set
 * are returned live, so callers change them in place; the claim itself writes nothing to storage.
 */
package com.vellerio.plugins.plotrequest.models;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * One plot of an area, owned by one player. The display name starts as the claim's name, and last
 * activity starts at creation time.
 */
public class Claim {
    /**
     * The claim's key; the database uses it as the primary key, and admin commands look claims up
     * by it.
     */
    private final String name;
    private final UUID ownerId;
    /**
     * Set at creation and never updated here, so it keeps the name the owner had then.
     */
    private final String ownerName;
    private final String areaName;
    /**
     * Fixed for the claim's life: the field is final and PlotPosition has no setters.
     */
    private final Area.PlotPosition plotPosition;
    private final String worldName;
    private final Set<UUID> trustedPlayers;
    private final ClaimSettings settings;
    /**
     * Starts equal to name and can be changed freely, while name stays the key.
     */
    private String displayName;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis.
     */
    private long lastActivity;

    public Claim(String name, UUID ownerId, String ownerName, String areaName, Area.PlotPosition plotPosition, String worldName) {
        this.name = name;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.areaName = areaName;
        this.plotPosition = plotPosition;
        this.worldName = worldName;
        // Concurrent, as trust changes from chat and is read by listeners on other threads.
        this.trustedPlayers = ConcurrentHashMap.newKeySet();
        this.settings = new ClaimSettings();
        this.displayName = name;
        this.lastActivity = System.currentTimeMillis();
    }

    public String getName() { return name; }
    public UUID getOwnerId() { return ownerId; }
    public String getOwnerName() { return ownerName; }
    public String getAreaName() { return areaName; }
    public Area.PlotPosition getPlotPosition() { return plotPosition; }
    public String getWorldName() { return worldName; }
    public ClaimSettings getSettings() { return settings; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public long getLastActivity() { return lastActivity; }
    /**
     * Used when loading, to restore a stored time instead of the creation time.
     */
    public void setLastActivity(long lastActivity) { this.lastActivity = lastActivity; }

    public void updateActivity() {
        this.lastActivity = System.currentTimeMillis();
    }

    /**
     * Null when no world of that name is loaded.
     */
    public World getWorld() {
        return Bukkit.getWorld(worldName);
    }

    /**
     * Same world name and block x/z inside the plot, bounds inclusive.
     */
    public boolean contains(Location location) {
        // getBlockX and getBlockZ floor the coordinate, so 63.9 is block 63 and inside a plot
        // ending at 63, while -0.1 is block -1 and outside.
        return location.getWorld() != null && location.getWorld().getName().equals(worldName)
                && location.getBlockX() >= plotPosition.getMinX() && location.getBlockX() <= plotPosition.getMaxX()
                && location.getBlockZ() >= plotPosition.getMinZ() && location.getBlockZ() <= plotPosition.getMaxZ();
    }

    /**
     * The plot's centre column, one block above its highest block. Needs the world to be loaded.
     */
    public Location getCenterLocation() {
        World world = getWorld();
        // Integer division: bounds 0 and 63 give 31, and the 0.5 added below puts the location in
        // the middle of that block.
        int x = (plotPosition.getMinX() + plotPosition.getMaxX()) / 2;
        int z = (plotPosition.getMinZ() + plotPosition.getMaxZ()) / 2;
        // The y is one above the highest block of the centre column, so the location stands on top
        // of the ground.
        return new Location(world, x + 0.5, world.getHighestBlockYAt(x, z) + 1, z + 0.5);
    }

    /**
     * True for the owner and for every trusted player.
     */
    public boolean isTrusted(UUID playerId) {
        return ownerId.equals(playerId) || trustedPlayers.contains(playerId);
    }

    /**
     * The live set of trusted ids; it never holds the owner.
     */
    public Set<UUID> getTrustedPlayers() { return trustedPlayers; }

    /**
     * The owner is trusted already and is not added.
     */
    public void addTrustedPlayer(UUID playerId) {
        if (!ownerId.equals(playerId)) {
            // Adding an id twice has no effect, as the set keeps one copy.
            trustedPlayers.add(playerId);
        }
    }

    public void removeTrustedPlayer(UUID playerId) {
        // Removing an id that is not present, including the owner's, changes nothing.
        trustedPlayers.remove(playerId);
    }

    /**
     * Protection and visitor flags of a claim. All start false; callers apply the config defaults.
     */
    public static class ClaimSettings {
        private boolean pvpEnabled;
        private boolean mobSpawning;
        private boolean mobGriefing;
        private boolean fireSpread;
        private boolean explosions;
        private boolean visitorCanBuild;
        private boolean visitorCanInteract;
        private boolean visitorCanOpenContainers;
        private boolean visitorPvpAllowed;

        public boolean isPvpEnabled() { return pvpEnabled; }
        public void setPvpEnabled(boolean pvpEnabled) { this.pvpEnabled = pvpEnabled; }
        public boolean isMobSpawning() { return mobSpawning; }
        public void setMobSpawning(boolean mobSpawning) { this.mobSpawning = mobSpawning; }
        public boolean isMobGriefing() { return mobGriefing; }
        public void setMobGriefing(boolean mobGriefing) { this.mobGriefing = mobGriefing; }
        public boolean isFireSpread() { return fireSpread; }
        public void setFireSpread(boolean fireSpread) { this.fireSpread = fireSpread; }
        public boolean isExplosions() { return explosions; }
        public void setExplosions(boolean explosions) { this.explosions = explosions; }
        public boolean isVisitorCanBuild() { return visitorCanBuild; }
        public void setVisitorCanBuild(boolean visitorCanBuild) { this.visitorCanBuild = visitorCanBuild; }
        public boolean isVisitorCanInteract() { return visitorCanInteract; }
        public void setVisitorCanInteract(boolean visitorCanInteract) { this.visitorCanInteract = visitorCanInteract; }
        public boolean isVisitorCanOpenContainers() { return visitorCanOpenContainers; }
        public void setVisitorCanOpenContainers(boolean visitorCanOpenContainers) { this.visitorCanOpenContainers = visitorCanOpenContainers; }
        public boolean isVisitorPvpAllowed() { return visitorPvpAllowed; }
        public void setVisitorPvpAllowed(boolean visitorPvpAllowed) { this.visitorPvpAllowed = visitorPvpAllowed; }
    }
}
