// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
