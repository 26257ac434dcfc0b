// Stand-in for the Paper/Bukkit API: a Runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() { task().cancel(); }
    public synchronized boolean isCancelled() { return task().isCancelled(); }
    public synchronized BukkitTask runTask(Plugin p) { return set(Bukkit.getScheduler().runTask(p, this)); }
    public synchronized BukkitTask runTaskLater(Plugin p, long delay) { return set(Bukkit.getScheduler().runTaskLater(p, this, delay)); }
    public synchronized BukkitTask runTaskTimer(Plugin p, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimer(p, this, delay, period)); }
    public synchronized BukkitTask runTaskAsynchronously(Plugin p) { return set(Bukkit.getScheduler().runTaskAsynchronously(p, this)); }
    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin p, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimerAsynchronously(p, this, delay, period)); }

    private BukkitTask task() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task;
    }

    private BukkitTask set(BukkitTask t) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        return task = t;
    }
}
