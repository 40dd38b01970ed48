// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit;

/** The materials the plug-in and its tests name. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, OAK_DOOR, LEVER, OAK_SIGN,
    CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX, RED_SHULKER_BOX, FURNACE, BLAST_FURNACE, SMOKER,
    HOPPER, DROPPER, DISPENSER, BREWING_STAND,
    GOLDEN_AXE, WOODEN_AXE, BARRIER, PLAYER_HEAD, COMPASS, NAME_TAG, ENDER_PEARL, DIAMOND_SWORD, ARROW, EMERALD, BOOK
}
