// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of the view a player has open. Raw slots count the top inventory first, then
 * the player's own: its 27 storage slots (9 to 35), then the hotbar (0 to 8).
 */
public class InventoryClickEvent extends CancellableEvent {
    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    private final boolean rightClick;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int rawSlot, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }
    /** The top inventory of the view, wherever the click was. */
    public Inventory getInventory() { return inventory; }
    public ItemStack getCurrentItem() { return (rawSlot < inventory.getSize() ? inventory : whoClicked.getInventory()).getItem(getSlot()); }
    /** The slot within the clicked inventory. */
    public int getSlot() {
        int own = rawSlot - inventory.getSize();
        return own < 0 ? rawSlot : own < 27 ? own + 9 : own - 27;
    }
    public int getRawSlot() { return rawSlot; }
    /**
     * Every click here is either left or right; Bukkit's ClickType also has middle, number-key and
     * drop clicks, for which both methods return false.
     */
    public boolean isLeftClick() { return !rightClick; }
    public boolean isRightClick() { return rightClick; }
}
