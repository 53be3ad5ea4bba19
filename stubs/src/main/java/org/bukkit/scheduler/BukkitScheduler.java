// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    // A delay under one tick runs the task on the next tick.
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> { if (t.plugin == plugin) t.cancel(); });
    }

    // Runs every task that is due this tick, once.
    public void tick() {
        currentTick++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.isCancelled() || t.nextTick > currentTick) continue;
            if (t.period > 0) t.nextTick += t.period;
            else t.cancel();
            t.task.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
