package dev.fendavia.flash.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A group of tasks run one after another (e.g. users of a transport); done once every task ran.
 */
@Getter
public class Batch {

    private final List<Runnable> tasks = new ArrayList<>();
    private volatile int completed;
    private volatile boolean done;

    public void add(Runnable task) {
        this.tasks.add(task);
    }

    public void run() {
        for (Runnable task : this.tasks) {
            task.run();
            this.completed++;
        }
        this.done = true;
    }
}
