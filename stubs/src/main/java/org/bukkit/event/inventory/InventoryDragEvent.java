// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(Inventory inventory) {
        super(inventory);
    }
}
