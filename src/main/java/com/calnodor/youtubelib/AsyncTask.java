package com.calnodor.youtubelib;

/**
 * The platform's AsyncTask under the app's package: Status, THREAD_POOL_EXECUTOR,
 * executeOnExecutor and publishProgress are inherited from android.os.AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
