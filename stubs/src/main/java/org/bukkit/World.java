// Stand-in for the Paper API: no registry here serves it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return List.copyOf(entities);
    }

    // The consumer runs before the entity is added to the world.
    public <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> function) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            entity.teleport(loc);
            function.accept(entity);
            entities.add(entity);
            Server.current.print("[spawn] " + entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        Server.current.print(String.format(Locale.US, "[sound] %s volume %.2f pitch %.2f at %s", sound, volume, pitch, loc));
    }

    public void spawnParticle(Particle particle, Location loc, int count) {
        Server.current.print("[particle] " + particle + " x" + count + " at " + loc);
    }

    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra) {
        // The offsets and extra are ignored here; Bukkit spreads the particles by the offsets and
        // also uses extra, usually as speed.
        spawnParticle(particle, loc, count);
    }
}
