/*
 * Stores claim requests in memory by request id, fed by loadAll from the database and by
 * addRequest, and builds per-player and pending views by scanning them. removeRequest drops a
 * request from memory and the database at once. Other changes reach the database only through
 * saveAll.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.ClaimRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestManager {
    private final PlotRequest plugin;
    /**
     * Holds every loaded request whatever its state; pending status is filtered at read time.
     */
    private final Map<UUID, ClaimRequest> requests;
    
    public RequestManager(PlotRequest plugin) {
        this.plugin = plugin;
        this.requests = new HashMap<>();
    }
    
    public void addRequest(ClaimRequest request) {
        requests.put(request.getId(), request);
    }
    
    public ClaimRequest getRequest(UUID id) {
        return requests.get(id);
    }
    
    public ClaimRequest getPlayerRequest(UUID playerId) {
        // Returns the player's first pending request in map order, skipping any that are not
        // pending. A player with only finished requests gets null.
        for (ClaimRequest request : requests.values()) {
            if (request.getPlayerId().equals(playerId) && request.isPending()) {
                return request;
            }
        }
        return null;
    }
    
    public boolean hasOpenRequest(UUID playerId) {
        return getPlayerRequest(playerId) != null;
    }
    
    public List<ClaimRequest> getPendingRequests() {
        // Builds a new list on each call, so callers may modify it without touching the map.
        List<ClaimRequest> pending = new ArrayList<>();
        for (ClaimRequest request : requests.values()) {
            if (request.isPending()) {
                pending.add(request);
            }
        }
        return pending;
    }
    
    public void removeRequest(UUID id) {
        requests.remove(id);
        // The database delete runs even when the id was not held in memory.
        plugin.getDatabaseManager().deleteRequest(id);
    }
    
    public void loadAll() {
        List<ClaimRequest> loadedRequests = plugin.getDatabaseManager().loadAllRequests();
        for (ClaimRequest request : loadedRequests) {
            requests.put(request.getId(), request);
        }
        plugin.getLogger().info("Loaded " + requests.size() + " requests from database");
    }
    
    public void saveAll() {
        for (ClaimRequest request : requests.values()) {
            plugin.getDatabaseManager().saveRequest(request);
        }
    }
}
