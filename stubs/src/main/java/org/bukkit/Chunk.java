// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit;

/** A 16x16 column of a world, equal by world and chunk coordinates. */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chunk c && c.world == world && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() { return 31 * (31 * world.hashCode() + x) + z; }
}
