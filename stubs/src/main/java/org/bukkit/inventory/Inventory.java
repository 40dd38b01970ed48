// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots of items with a title; compared by identity. */
public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : null; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { java.util.Arrays.fill(items, null); }

    /** Puts each item in the first empty slot; the ones that did not fit are returned. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            // Items never merge into matching stacks here, unlike Bukkit, which fills partial
            // stacks before empty slots.
            int free = java.util.Arrays.asList(items).indexOf(null);
            if (free < 0) left.put(i, toAdd[i]);
            else items[free] = toAdd[i];
        }
        return left;
    }
}
