// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.entity;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// What the player sees is printed with his name in front.
public class Player extends Entity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean online = true, sneaking;
    private ItemStack cursor;
    private Inventory openMenu;
    private String actionBar = "";

    public Player(String name, Location loc) {
        this.name = name;
        teleport(loc);
    }

    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }

    private void see(String what) {
        Server.current.print(name + " " + what);
    }

    public void sendMessage(String message) { see("[chat] " + message); }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        see(String.format(Locale.US, "[sound] %s volume %.2f pitch %.2f", sound, volume, pitch));
    }

    // Printed only when it changes.
    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        if (!text.equals(actionBar)) see("[action bar] " + text);
        actionBar = text;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        see("[title] " + title + " / " + subtitle);
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openMenu = inventory;
        see("[menu] " + inventory);
    }

    // A cursor stack goes back into the player's inventory.
    public void closeInventory() {
        if (openMenu != null) {
            Server.current.getPluginManager().callEvent(new InventoryCloseEvent(openMenu));
            see("[menu] closed");
        }
        openMenu = null;
        int free = inventory.firstEmpty();
        if (cursor != null && free >= 0) inventory.setItem(free, cursor);
        cursor = null;
    }

    // The top inventory of the view: the open menu, or his own when none is open.
    private Inventory topInventory() {
        return openMenu != null ? openMenu : inventory;
    }

    // Uncancelled, a plain click swaps the cursor with the slot and a shift-click moves the stack
    // into the other inventory of the view.
    public void click(boolean inMenu, int slot, boolean shift) {
        Inventory clicked = inMenu ? openMenu : inventory;
        if (clicked == null) { see("[menu] none open"); return; }
        InventoryClickEvent event = new InventoryClickEvent(this, topInventory(), clicked, slot, shift);
        Server.current.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        ItemStack item = clicked.getItem(slot);
        Inventory other = clicked == inventory ? openMenu : inventory;
        int free = other == null ? -1 : other.firstEmpty();
        if (!shift) {
            clicked.setItem(slot, cursor);
            setItemOnCursor(item);
        } else if (item != null && free >= 0) {
            other.setItem(free, item);
            clicked.setItem(slot, null);
        }
    }

    // Uncancelled, a drag puts the cursor stack into the slot of the top inventory.
    public void drag(int slot) {
        Inventory top = topInventory();
        InventoryDragEvent event = new InventoryDragEvent(top);
        Server.current.getPluginManager().callEvent(event);
        if (event.isCancelled() || cursor == null || top.getItem(slot) != null) return;
        top.setItem(slot, cursor);
        cursor = null;
    }

    public String describeInventory() {
        return "[inv] " + inventory + "\n  cursor: " + (cursor == null ? "-" : cursor)
                + "\n  menu: " + (openMenu == null ? "-" : openMenu);
    }
}
