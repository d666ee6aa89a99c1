/*
 * Every task shares one static single-thread executor, so a task queued behind a slow one waits
 * its turn. Results return to the main thread through a Handler created in execute. status moves
 * from PENDING to RUNNING in execute, and to FINISHED just before onPostExecute runs.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the UI thread: onPreExecute() on the UI thread, doInBackground() on a background thread,
 * then onPostExecute(result) on the UI thread. Tasks run one at a time, in the order they were
 * started.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    /**
     * onPreExecute runs right here on the calling thread, before the work is queued.
     */
    public final void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        status = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted, so onPostExecute never runs and
                // status stays RUNNING; subclasses such as SignInTask therefore catch their own
                // exceptions and return null.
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
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
