// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.block.Block;

/** A world by name; every block is AIR until set. */
public class World {
    public static final int MIN_HEIGHT = -64;
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR); }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(x + "," + y + "," + z);
        else blocks.put(x + "," + y + "," + z, type);
    }

    /** The y of the highest non-air block in the column, or the world's floor when there is none. */
    public int getHighestBlockYAt(int x, int z) {
        int highest = MIN_HEIGHT;
        for (String key : blocks.keySet()) {
            String[] p = key.split(",");
            if (Integer.parseInt(p[0]) == x && Integer.parseInt(p[2]) == z) highest = Math.max(highest, Integer.parseInt(p[1]));
        }
        return highest;
    }

    @Override
    public String toString() { return "World{" + name + "}"; }
}
