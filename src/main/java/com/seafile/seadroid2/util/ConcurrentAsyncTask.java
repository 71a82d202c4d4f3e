package com.seafile.seadroid2.util;

import android.os.AsyncTask;

/** Runs tasks on the thread pool, so that one slow task does not hold up the others. */
public class ConcurrentAsyncTask {

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        // Plain execute would run tasks one after another on a single background thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
