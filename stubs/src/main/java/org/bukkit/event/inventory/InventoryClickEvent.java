// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final Player who;
    private final Inventory clicked;
    private final int slot;
    private final boolean shift;

    public InventoryClickEvent(Player who, Inventory top, Inventory clicked, int slot, boolean shift) {
        super(top);
        this.who = who;
        this.clicked = clicked;
        this.slot = slot;
        this.shift = shift;
    }

    public Player getWhoClicked() { return who; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    /**
     * Shift comes straight from the constructor here, while Bukkit derives it from the click type.
     */
    public boolean isShiftClick() { return shift; }
    public ItemStack getCursor() { return who.getItemOnCursor(); }
    public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(slot); }
}
