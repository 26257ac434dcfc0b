// Stand-in for the Paper/Bukkit API: tasks run on ticks in FIFO order, on the main thread or (async) a thread pool.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private long tick;
    private int ids;

    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 0, -1, false); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, false); }
    /**
     * A period of 0 runs only once here, whereas CraftBukkit treats 0 as 1 and repeats every tick.
     */
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period, false); }
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, -1, true); }
    public synchronized void cancelTask(int id) { tasks.removeIf(t -> t.id == id && (t.cancelled = true)); }
    public synchronized void cancelTasks(Plugin plugin) { tasks.removeIf(t -> t.plugin == plugin && (t.cancelled = true)); }

    private synchronized BukkitTask add(Plugin plugin, Runnable r, long delay, long period, boolean async) {
        // Bukkit throws IllegalPluginAccessException here, whereas this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " tried to register a task while disabled");
        Task t = new Task(++ids, plugin, r, tick + Math.max(1, delay), period, async);
        tasks.add(t);
        return t;
    }

    // One tick: due main-thread tasks run here, due async ones go to the pool.
    public void heartbeat() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.next > tick) continue;
                due.add(t);
                t.ran = true;
                if (t.period > 0) t.next = tick + t.period;
                else tasks.remove(t);
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (!t.async) t.run();
            else {
                running.incrementAndGet();
                pool.execute(t);
            }
        }
    }

    public boolean isRunningAsync() { return running.get() > 0; }

    // A one-shot task, or a timer's first run, is due next tick.
    public synchronized boolean hasDueNow() { return tasks.stream().anyMatch(t -> t.next <= tick + 1 && (t.period <= 0 || !t.ran)); }

    private final class Task implements BukkitTask, Runnable {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        final boolean async;
        long next;
        volatile boolean cancelled, ran;

        Task(int id, Plugin plugin, Runnable runnable, long next, long period, boolean async) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
            this.async = async;
        }

        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", e);
            } finally {
                if (async) running.decrementAndGet();
            }
        }

        public void cancel() { cancelTask(id); }
    }
}
