package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The viewer's own AsyncTask: doInBackground runs on one background thread shared by all tasks, so
 * tasks run one after another in the order they were executed (the thumbnail cache and the PDF
 * engine rely on that); onPreExecute, onPostExecute and onCancelled run on the UI thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mupdf-AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean cancelled;
    private volatile Thread runner;
    private boolean executed;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * Called instead of onPostExecute when the task was cancelled.
     */
    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * A task that has not started yet is skipped; a running one finishes doInBackground (interrupted
     * when mayInterruptIfRunning) and its result is dropped.
     *
     * @return false when the task was already cancelled
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        Thread thread = runner;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    /**
     * Must be called on the UI thread, once per task.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (executed) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        executed = true;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(() -> {
            Result result = null;
            if (!cancelled) {
                runner = Thread.currentThread();
                try {
                    result = doInBackground(params);
                } finally {
                    runner = null;
                    Thread.interrupted();
                }
            }
            final Result finalResult = result;
            handler.post(() -> {
                if (cancelled) {
                    onCancelled();
                } else {
                    onPostExecute(finalResult);
                }
            });
        });
        return this;
    }
}
