// Stand-in for the Bukkit server API: a scheduled task, due at tick next, then every period ticks (0: once).
package org.bukkit.scheduler;

public class BukkitTask {
    public final Runnable task;
    public final long period;
    public long next;

    public BukkitTask(Runnable task, long next, long period) {
        this.task = task;
        this.next = next;
        this.period = period;
    }
}
