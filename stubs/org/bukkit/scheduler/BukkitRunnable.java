// Stand-in for the Paper/Bukkit API: a Runnable that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Bukkit throws if this runnable is already scheduled, while this stub schedules it again.
     */
    public BukkitTask runTaskTimer(Plugin p, long delay, long period) { return Bukkit.getScheduler().runTaskTimer(p, this, delay, period); }
}
