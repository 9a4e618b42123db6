package com.openup.common.task.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's one task runner: a worker pool for background work and a main-looper Handler for
 * delayed posts and UI-thread work. A task handed to the pool or posted can be cancelled by the
 * same Runnable.
 */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ms-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Runnable, Future<?>> RUNNING = new ConcurrentHashMap<>();
    private static volatile Handler mainHandler;

    private static Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs the task on a worker thread. */
    public static void execute(final Runnable task) {
        RUNNING.put(task, POOL.submit(() -> {
            try {
                task.run();
            } finally {
                RUNNING.remove(task);
            }
        }));
    }

    public static void submit(Runnable task) {
        execute(task);
    }

    public static void runOnWorkThread(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    /** Runs the task on a worker thread after the delay. */
    public static void submitDelayed(final Runnable task, long delayMillis) {
        handler().postAtTime(new Delayed(task), task, SystemClock.uptimeMillis() + delayMillis);
    }

    /** Runs the task on the main thread after the delay. */
    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Drops the task wherever it waits: posted, delayed for a worker, or queued in the pool. */
    public static void cancel(Runnable task) {
        if (task == null) {
            return;
        }
        handler().removeCallbacks(task);
        handler().removeCallbacksAndMessages(task);
        Future<?> future = RUNNING.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }

    public static void removeCallbacks(Runnable task) {
        cancel(task);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            handler().post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void executeOnUiThread(Runnable task) {
        runOnUiThread(task);
    }

    /** A delayed worker task, posted with the original as its token so cancel finds it. */
    private static final class Delayed implements Runnable {
        final Runnable task;

        Delayed(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            execute(task);
        }
    }
}
