package com.openup.common;

/**
 * Runs its task and swallows anything it throws; isRunning is true while the task runs.
 */
public class SafeRunnable implements Runnable {
    private final Runnable task;
    private volatile boolean running;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        try {
            task.run();
        } catch (Throwable ignore) {
        } finally {
            running = false;
        }
    }
}
