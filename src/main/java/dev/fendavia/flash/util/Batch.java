package dev.fendavia.flash.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A group of tasks run one after another (e.g. users of a transport); done once every task ran.
 */
public class Batch {

    private final List<Runnable> tasks = new ArrayList<>();
    @Getter private volatile boolean done;

    public void add(Runnable task) {
        this.tasks.add(task);
    }

    /**
     * Tasks run in insertion order on the calling thread. If one throws, the rest are skipped and
     * done stays false.
     */
    public void run() {
        this.tasks.forEach(Runnable::run);
        this.done = true;
    }
}
