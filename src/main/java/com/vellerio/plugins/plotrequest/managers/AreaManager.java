/*
 * Keeps an in-memory index of areas by name, filled from the database manager and saved back to
 * it, and answers lookups by name or by location. The free-plot search has two paths. When the
 * configuration asks for spreading claims, it goes straight to the area with the fewest occupied
 * plots. Otherwise it takes the first area, in map order, that yields a plot. loadAll must run
 * before lookups can find stored areas, and saveAll writes every held area back.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Area;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class AreaManager {
    private final PlotRequest plugin;
    /**
     * Keyed by Area.getName(), so adding an area under an existing name replaces the earlier one.
     */
    private final Map<String, Area> areas;
    
    public AreaManager(PlotRequest plugin) {
        this.plugin = plugin;
        this.areas = new HashMap<>();
    }
    
    public void addArea(Area area) {
        areas.put(area.getName(), area);
    }
    
    public Area getArea(String name) {
        return areas.get(name);
    }
    
    public Collection<Area> getAllAreas() {
        // Returns the map's live values view: later adds and removes show through, and the order
        // is unspecified.
        return areas.values();
    }
    
    public void removeArea(String name) {
        areas.remove(name);
    }
    
    public boolean exists(String name) {
        return areas.containsKey(name);
    }
    
    public Area getAreaAt(Location location) {
        // A linear scan. If areas overlap, whichever the HashMap yields first wins; the result is
        // null when no area contains the location.
        for (Area area : areas.values()) {
            if (area.contains(location)) {
                return area;
            }
        }
        return null;
    }
    
    public Area.PlotPosition findFreePlot() {
        if (plugin.getConfigManager().isDistributeAcrossAreas()) {
            // Prefer the area with the fewest occupied plots
            Area leastUsedArea = findLeastUsedArea();
            if (leastUsedArea != null) {
                // The least-used area's answer is returned as is, with no fallback to the other
                // areas.
                return leastUsedArea.findFreePlot();
            }
        }
        // Searches in all areas
        for (Area area : areas.values()) {
            Area.PlotPosition plot = area.findFreePlot();
            if (plot != null) {
                return plot;
            }
        }
        
        return null;
    }

    public Area findLeastUsedArea() {
        Area leastUsed = null;
        // Usage is counted in absolute plots, not as a share: with A at 3 of 10 and B at 1 of 4, B
        // is picked. The strict less-than keeps the first area seen on a tie, and the result is
        // null when every area is full or has no plots.
        int minUsage = Integer.MAX_VALUE;
        
        for (Area area : areas.values()) {
            int used = area.getOccupiedPlots().size();
            int total = area.getTotalAvailablePlots();
            
            // Only consider areas that have free plots
            if (total > 0 && used < total) {
                if (used < minUsage) {
                    minUsage = used;
                    leastUsed = area;
                }
            }
        }
        
        return leastUsed;
    }
    
    public void loadAll() {
        List<Area> loadedAreas = plugin.getDatabaseManager().loadAllAreas();
        for (Area area : loadedAreas) {
            // Merges into the current map without clearing it, so the logged count also includes
            // areas added earlier.
            areas.put(area.getName(), area);
        }
        plugin.getLogger().info("Loaded " + areas.size() + " areas from database");
    }
    
    public void saveAll() {
        for (Area area : areas.values()) {
            plugin.getDatabaseManager().saveArea(area);
        }
    }
}
