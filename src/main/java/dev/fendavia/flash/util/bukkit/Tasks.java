package dev.fendavia.flash.util.bukkit;

import dev.fendavia.flash.Flash;

import org.bukkit.Bukkit;

public class Tasks {

    // On the main thread, next tick, in the order scheduled.
    public static void run(Runnable runnable) {
        Bukkit.getScheduler().runTask(Flash.getInstance(), runnable);
    }

    public static void runAsync(Runnable runnable) {
        // Runs off the main thread, in no guaranteed order.
        Bukkit.getScheduler().runTaskAsynchronously(Flash.getInstance(), runnable);
    }
}
