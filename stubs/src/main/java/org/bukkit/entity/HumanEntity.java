// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;

    public HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public PlayerInventory getInventory() { return inventory; }
    public void openInventory(Inventory inventory) { this.openInventory = inventory; }
    public void closeInventory() { this.openInventory = null; }
    /** The inventory the host shows this player now, or null. */
    public Inventory getOpenInventory() { return openInventory; }
}
