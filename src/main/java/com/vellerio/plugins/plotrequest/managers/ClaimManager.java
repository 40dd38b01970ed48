/*
 * Holds claims in memory under their internal names, plus a reverse index from owner UUID to one
 * claim name so owner lookups avoid a scan. addClaim and loadAll fill both maps together, and
 * removeClaim trims both and also deletes the database row. saveAll writes every claim back.
 * Lookups by location and by display name scan all claims.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public class ClaimManager {
    private final PlotRequest plugin;
    private final Map<String, Claim> claims;
    /**
     * Holds one entry per owner: when an owner gets a second claim, the later name replaces the
     * earlier one here, while both claims stay in claims.
     */
    private final Map<UUID, String> playerClaims;
    
    public ClaimManager(PlotRequest plugin) {
        this.plugin = plugin;
        this.claims = new HashMap<>();
        this.playerClaims = new HashMap<>();
    }
    
    public void addClaim(Claim claim) {
        claims.put(claim.getName(), claim);
        playerClaims.put(claim.getOwnerId(), claim.getName());
    }
    
    public Claim getClaim(String name) {
        return claims.get(name);
    }
    
    /**
     * The internal name takes priority, and display names are compared case-insensitively with the
     * first match in iteration order returned. For example, "Home" finds a claim displayed as
     * "home" only if no claim is internally named "Home".
     */
    public Claim getClaimByNameOrDisplayName(String name) {
        // First, try exact match by internal name
        Claim claim = claims.get(name);
        if (claim != null) {
            return claim;
        }

        // If not found, try by displayName
        for (Claim c : claims.values()) {
            if (c.getDisplayName().equalsIgnoreCase(name)) {
                return c;
            }
        }

        return null;
    }
    
    public Claim getPlayerClaim(UUID playerId) {
        String claimName = playerClaims.get(playerId);
        // Null when the owner has no entry, or when the stored name no longer resolves in claims.
        return claimName != null ? claims.get(claimName) : null;
    }
    
    public boolean hasPlayerClaim(UUID playerId) {
        return playerClaims.containsKey(playerId);
    }
    
    public Claim getClaimAt(Location location) {
        for (Claim claim : claims.values()) {
            // Overlapping claims resolve to whichever claim the map iterates first.
            if (claim.contains(location)) {
                return claim;
            }
        }
        return null;
    }
    
    public void removeClaim(String name) {
        Claim claim = claims.remove(name);
        if (claim != null) {
            // The owner's entry goes only if it names this claim, not another claim of the owner.
            playerClaims.remove(claim.getOwnerId(), name);
            plugin.getDatabaseManager().deleteClaim(name);
        }
    }
    
    public Collection<Claim> getAllClaims() {
        return claims.values();
    }
    
    public void loadAll() {
        List<Claim> loadedClaims = plugin.getDatabaseManager().loadAllClaims();
        for (Claim claim : loadedClaims) {
            claims.put(claim.getName(), claim);
            // Loaded owner entries overwrite earlier ones, and nothing is cleared first, so a
            // reload merges with the current state.
            playerClaims.put(claim.getOwnerId(), claim.getName());
        }
        plugin.getLogger().info("Loaded " + claims.size() + " claims from database");
    }

    
    public void saveAll() {
        for (Claim claim : claims.values()) {
            // Only saves; removed claims had their rows deleted directly in removeClaim.
            plugin.getDatabaseManager().saveClaim(claim);
        }
    }
}
