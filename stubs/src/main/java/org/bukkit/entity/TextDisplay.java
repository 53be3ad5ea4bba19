// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class TextDisplay extends Display {
    private Component text = Component.empty();

    // A new text is printed once the display stands in its world.
    public void text(Component text) {
        this.text = text;
        if (!getWorld().getEntities().contains(this)) return;
        Server.current.print("[text] #" + getEntityId() + " " + Server.plain(text));
    }

    @Override
    public String toString() {
        return super.toString() + " text=\"" + Server.plain(text) + "\"";
    }
}
