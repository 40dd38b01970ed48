/*
 * Models a building area and computes its grid of plots. plotsAlong counts how many plots fit
 * along one axis, getTotalAvailablePlots multiplies the two counts, and findFreePlot walks the
 * same grid to return the first position not in occupiedPlots. Plot size is fixed per area, while
 * the spacing is read from the plugin's config on every call, so counts and positions follow the
 * current config and need the plugin instance to exist.
 */
package com.vellerio.plugins.plotrequest.models;

import com.vellerio.plugins.plotrequest.PlotRequest;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;

/**
 * A rectangle of a world between two corners given in any order. It is split into square plots of
 * plotSizeChunks * 16 blocks, laid out from the smaller corner with the configured spacing between
 * them; only plots that fit wholly inside count.
 */
public class Area {
    private final String name;
    private final String worldName;
    private final int x1;
    private final int z1;
    private final int x2;
    private final int z2;
    private final int plotSizeChunks;
    /**
     * Holds PlotPositions by value; findFreePlot builds fresh objects and relies on equals and
     * hashCode to recognise them as occupied.
     */
    private final Set<PlotPosition> occupiedPlots;

    public Area(String name, String worldName, int x1, int z1, int x2, int z2, int plotSizeChunks) {
        this.name = name;
        this.worldName = worldName;
        this.x1 = x1;
        this.z1 = z1;
        this.x2 = x2;
        this.z2 = z2;
        this.plotSizeChunks = plotSizeChunks;
        this.occupiedPlots = new HashSet<>();
    }

    public String getName() { return name; }
    public String getWorldName() { return worldName; }
    public int getX1() { return x1; }
    public int getZ1() { return z1; }
    public int getX2() { return x2; }
    public int getZ2() { return z2; }
    public int getPlotSizeChunks() { return plotSizeChunks; }

    /**
     * The live set, not a copy.
     */
    public Set<PlotPosition> getOccupiedPlots() { return occupiedPlots; }
    public void addOccupiedPlot(PlotPosition plot) { occupiedPlots.add(plot); }
    public void removeOccupiedPlot(PlotPosition plot) { occupiedPlots.remove(plot); }

    /**
     * Same world name and block x/z inside the rectangle, bounds inclusive.
     */
    public boolean contains(Location location) {
        // Corners may come in any order, hence min and max on each axis.
        return location.getWorld() != null && location.getWorld().getName().equals(worldName)
                && location.getBlockX() >= Math.min(x1, x2) && location.getBlockX() <= Math.max(x1, x2)
                && location.getBlockZ() >= Math.min(z1, z2) && location.getBlockZ() <= Math.max(z1, z2);
    }

    public int getTotalAvailablePlots() {
        // Counts grid positions whether occupied or not; for example, corners 0 and 200 on both
        // axes with 64-block plots and spacing 1 give 3 × 3 = 9.
        return plotsAlong(x1, x2) * plotsAlong(z1, z2);
    }

    /**
     * The first plot, x outer and z inner, that is not occupied, or null when all are.
     */
    public PlotPosition findFreePlot() {
        int size = plotSizeChunks * 16;
        // step is the distance between the starts of neighbouring plots, so the spacing blocks
        // stay free between them.
        int step = size + PlotRequest.getInstance().getConfigManager().getMinPlotSpacing();
        int countX = plotsAlong(x1, x2);
        int countZ = plotsAlong(z1, z2);
        for (int i = 0; i < countX; i++) {
            int minX = Math.min(x1, x2) + i * step;
            for (int j = 0; j < countZ; j++) {
                int minZ = Math.min(z1, z2) + j * step;
                // Max bounds are inclusive, hence size - 1: a 64-block plot starting at 0 ends at
                // 63, and with spacing 1 the next one starts at 65.
                PlotPosition plot = new PlotPosition(minX, minZ, minX + size - 1, minZ + size - 1);
                if (!occupiedPlots.contains(plot)) {
                    return plot;
                }
            }
        }
        return null;
    }

    /**
     * How many plots fit between two coordinates of one axis. A plot size or step of zero or less
     * yields none.
     */
    private int plotsAlong(int a, int b) {
        int size = plotSizeChunks * 16;
        int step = size + PlotRequest.getInstance().getConfigManager().getMinPlotSpacing();
        // Plus 1 because both coordinates are inclusive: corners 0 and 200 span 201 blocks.
        int span = Math.abs(b - a) + 1;
        if (size <= 0 || step <= 0 || span < size) {
            return 0;
        }
        // The first plot needs size blocks and each further one needs step more. For example, span
        // 201, size 64 and step 65 give (201 - 64) / 65 + 1 = 3. Corners 0 and 62 span 63 blocks,
        // less than 64, so none fit.
        return (span - size) / step + 1;
    }

    /**
     * A plot's inclusive block bounds. Equal bounds mean the same plot.
     */
    public static class PlotPosition {
        private final int minX;
        private final int minZ;
        private final int maxX;
        private final int maxZ;

        public PlotPosition(int minX, int minZ, int maxX, int maxZ) {
            this.minX = minX;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxZ = maxZ;
        }

        public int getMinX() { return minX; }
        public int getMinZ() { return minZ; }
        public int getMaxX() { return maxX; }
        public int getMaxZ() { return maxZ; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PlotPosition)) return false;
            PlotPosition other = (PlotPosition) o;
            return minX == other.minX && minZ == other.minZ && maxX == other.maxX && maxZ == other.maxZ;
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, so equal plots land in the same HashSet bucket.
            return Objects.hash(minX, minZ, maxX, maxZ);
        }
    }
}
