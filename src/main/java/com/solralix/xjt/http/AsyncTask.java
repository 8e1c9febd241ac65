/*
 * executeA starts a task on the platform's thread pool, so several tasks can run at once instead
 * of queueing one after another.
 */
package com.solralix.xjt.http;

/**
 * The app's tasks run in parallel on the shared pool through executeA.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	public final android.os.AsyncTask<Params, Progress, Result> executeA(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
