// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class Pig extends Entity {
    private final AttributeInstance scale = new AttributeInstance();
    private final Pathfinder pathfinder = new Pathfinder();
    private boolean adult, ageLock, removeWhenFarAway = true;

    public void setAdult() { adult = true; }
    public void setAgeLock(boolean lock) { ageLock = lock; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.SCALE ? scale : null; }
    public Pathfinder getPathfinder() { return pathfinder; }

    // No terrain here: the pig goes straight to the target.
    public class Pathfinder {
        public boolean moveTo(Location loc, double speed) {
            // Speed is ignored and true is always returned; Paper's pathfinder walks the pig there
            // over ticks.
            teleport(loc);
            Server.current.print("[move] #" + getEntityId() + " Pig to " + loc);
            return true;
        }
    }

    @Override
    public String toString() {
        return super.toString() + String.format(Locale.US, " scale=%.2f", scale.getBaseValue())
                + (adult ? " adult" : "") + (ageLock ? " age-locked" : "") + (removeWhenFarAway ? "" : " kept-when-far");
    }
}
