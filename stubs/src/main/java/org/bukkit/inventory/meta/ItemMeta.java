// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, whereas Bukkit declares ItemMeta as an interface.
 */
public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer container = new PersistentDataContainer();

    public void displayName(Component name) { displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<Component> lore() { return lore == null ? null : List.copyOf(lore); }
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : List.copyOf(lines); }
    public PersistentDataContainer getPersistentDataContainer() { return container; }

    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.container = container.copy();
        return copy;
    }
}
