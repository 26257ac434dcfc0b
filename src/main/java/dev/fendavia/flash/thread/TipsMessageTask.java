package dev.fendavia.flash.thread;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.util.bukkit.CC;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Broadcasts the tips in turn, one tip (a list of lines) per run.
 */
public class TipsMessageTask extends BukkitRunnable {

    private int index;

    @Override
    public void run() {
        List<List<String>> tips = Flash.getInstance().getServerHandler().getTips();
        // With no tips nothing is sent, and the index stays where it was.
        if (tips.isEmpty()) return;
        // Wraps around and also resets after the list shrinks; with 3 tips the order is 0, 1, 2,
        // 0.
        if (index >= tips.size()) index = 0;

        for (String line : tips.get(index++)) {
            Bukkit.broadcastMessage(CC.translate(line));
        }
    }
}
