/*
 * Runs Runnables on one lazily created, process-wide pool of 10 threads. submit rebuilds the pool
 * if it was shut down, and submitDedicated sets a flag, readable via isDedicated, that nothing in
 * this class clears.
 */
package com.microquation.linkedme.android.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private static volatile TaskExecutor instance;
    private ExecutorService executor;
    private final int poolSize = 10;
    private boolean dedicated;

    private TaskExecutor() {
        dedicated = false;
        createExecutor();
    }

    /**
     * Unlocked fast path; createInstance rechecks under the class lock and instance is volatile,
     * so racing first callers share one object.
     */
    public static TaskExecutor getInstance() {
        if (instance == null)
            createInstance();
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null)
            instance = new TaskExecutor();
    }

    private synchronized void createExecutor() {
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public Future<?> submit(Runnable runnable) {
        if (executor.isShutdown()) {
            this.createExecutor();
        }
        return executor.submit(runnable);
    }

    public boolean isDedicated() {
        return this.dedicated;
    }

    public Future<?> submitDedicated(Runnable runnable) {
        this.dedicated = true;
        return submit(runnable);
    }
}
