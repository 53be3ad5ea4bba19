// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }

    // Like the game, the inventory keeps its own copy of the stack.
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    // Lists the slots that hold something.
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(Server.plain(title));
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) s.append("\n  ").append(i).append(": ").append(items[i]);
        }
        return s.toString();
    }
}
