package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final ExecutorService ASYNC = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    /** Runs the task on a worker thread, in parallel with others. */
    public static void executeAsynchronous(Runnable task) {
        ASYNC.execute(task);
    }

    /** Runs the task on the one serial worker thread, after the tasks queued before it. */
    public static void executeSynchronous(Runnable task) {
        SERIAL.execute(task);
    }

    @SafeVarargs
    public static <P, G, R> void executeAsyncTask(AsyncTask<P, G, R> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
