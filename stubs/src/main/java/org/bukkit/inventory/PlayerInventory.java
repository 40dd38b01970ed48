// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory() {
        // There are 36 slots only; Bukkit adds armour and off-hand slots.
        super(36, "Inventory");
    }

    public int getHeldItemSlot() { return heldItemSlot; }
    public void setHeldItemSlot(int slot) { this.heldItemSlot = slot; }

    /** The item in the held slot; an empty hand is AIR. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
