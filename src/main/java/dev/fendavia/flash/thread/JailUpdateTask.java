package dev.fendavia.flash.thread;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.bukkit.Tasks;

/**
 * Every ten seconds, saves the loaded users that jail mining flagged with needsSaving. The users
 * are read on the main thread (where they change) and saved asynchronously.
 */
public class JailUpdateTask extends Thread {

    private final Flash plugin = Flash.getInstance();

    public JailUpdateTask() {
        super("Flash-JailUpdateTask");
        // Daemon thread, so it never keeps the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        // The loop stops once the plugin is disabled.
        while (plugin.isEnabled()) {
            try {
                Thread.sleep(10_000L);
            } catch (InterruptedException e) {
                // An interrupt ends the thread.
                return;
            }
            // Checked again after the sleep, so no save task is scheduled after disable.
            if (!plugin.isEnabled()) return;

            Tasks.run(() -> {
                for (User user : plugin.getUserHandler().getUsers().values()) {
                    // Only flagged users are saved; this loop leaves the flag as it is.
                    if (!user.needsSaving) continue;
                    user.save(true);
                }
            });
        }
    }
}
