// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;

public class Entity {
    private final int id = Server.current.nextEntityId();
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private Entity vehicle;
    private Component customName;
    private boolean dead, persistent, invulnerable, silent, customNameVisible;

    public int getEntityId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isDead() { return dead; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public void remove() {
        if (dead) return;
        dead = true;
        if (vehicle != null) vehicle.passengers.remove(this);
        passengers.forEach(p -> p.vehicle = null);
        passengers.clear();
        Server.current.print("[remove] #" + id + " " + getClass().getSimpleName());
    }

    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        return passengers.add(passenger);
    }

    // A passenger moves with its vehicle.
    public boolean teleport(Location to) {
        // Bukkit refuses to teleport an entity that carries passengers and returns false; here it
        // always moves and shifts each passenger by the same offset.
        for (Entity p : passengers) {
            Location at = p.getLocation();
            p.teleport(at.add(to.getX() - location.getX(), to.getY() - location.getY(), to.getZ() - location.getZ()));
        }
        location = to.clone();
        return true;
    }

    @Override
    public String toString() {
        return "#" + id + " " + getClass().getSimpleName() + " " + location
                + (customName == null ? "" : " name=\"" + Server.plain(customName) + "\"")
                + (vehicle == null ? "" : " riding #" + vehicle.id)
                + (invulnerable ? " invulnerable" : "") + (persistent ? " persistent" : "") + (silent ? " silent" : "");
    }
}
