// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A class here, whereas Bukkit declares BukkitTask as an interface.
 */
public class BukkitTask {
    final Plugin plugin;
    final Runnable task;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(Plugin plugin, Runnable task, long nextTick, long period) {
        this.plugin = plugin;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
