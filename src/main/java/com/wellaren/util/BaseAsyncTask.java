/*
 * Runs doInBackground on a shared thread pool and posts its result through a main-looper Handler,
 * where status becomes FINISHED just before onPostExecute. execute() calls onPreExecute on its own
 * thread, so that hook runs on the UI thread only when execute() is called there.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the UI thread: onPreExecute and onPostExecute run on the UI thread, doInBackground on
 * a worker thread.
 */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * A cached pool reuses idle threads and makes new ones as needed, so tasks do not queue behind
     * one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final BaseAsyncTask execute(Object... params) {
        status = Status.RUNNING;
        onPreExecute();
        // The Handler is bound to the main looper, so the result is delivered on the UI thread
        // whichever thread ran the work.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
