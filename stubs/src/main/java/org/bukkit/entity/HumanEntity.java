// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;

    public HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public PlayerInventory getInventory() { return inventory; }
    /** Opening over an open inventory closes that one first. */
    public void openInventory(Inventory inventory) {
        // Bukkit fires an InventoryOpenEvent before showing the inventory; none is fired here.
        closeInventory();
        this.openInventory = inventory;
    }

    public void closeInventory() {
        Inventory closed = openInventory;
        openInventory = null;
        if (closed != null) Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
    }

    /** The inventory the host shows this player now, or null. */
    public Inventory getOpenInventory() { return openInventory; }
}
