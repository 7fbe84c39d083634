/*
 * Runs a caller-supplied background job as a support-library loader and keeps the last
 * AsyncTaskResult so it can be handed out again when loading restarts. Call setLoaderObserver
 * before the first load starts; the loader calls its loadInBackground on a worker thread and sends
 * the result back through deliverResult, which stores it in the result field. Stopping or
 * resetting the loader cancels any running task.
 */
package com.valralin.bxt.business.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.util.LogUtils;

public class NetLoader<T> extends AsyncTaskLoader<AsyncTaskResult<T>> {
    private static final String TAG = LogUtils.makeLogTag(NetLoader.class);

    private AsyncTaskResult<T> result;

    protected LoaderObserver<T> loaderObserver;

    public void setLoaderObserver(LoaderObserver<T> loaderObserver) {
        this.loaderObserver = loaderObserver;
    }

    public NetLoader(Context context) {
        super(context);
    }

    public interface LoaderObserver<T> {
        public AsyncTaskResult<T> loadInBackground();
    }

    @Override
    public AsyncTaskResult<T> loadInBackground() {
        // With no observer set, the load ends with an error result holding a bare Exception
        // instead of throwing.
        if (loaderObserver == null) return new AsyncTaskResult<T>(new Exception());
        return loaderObserver.loadInBackground();
    }

    @Override
    public void deliverResult(AsyncTaskResult<T> data) {
        // A result that arrives after reset, once a result has been cached, is dropped and not
        // delivered.
        if (isReset() && result != null) {
            releaseResources(data);
            return;
        }
        AsyncTaskResult<T> oldResult = result;
        result = data;
        // Listeners are called only when the new result differs by AsyncTaskResult.equal; an equal
        // result replaces the cached one without a callback.
        if (oldResult != null && oldResult.equal(result)) {
            releaseResources(oldResult);
        } else {
            super.deliverResult(result);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // The cached result is shown first, and a new load runs only if content changed or nothing
        // is cached yet.
        if (takeContentChanged() || result==null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(AsyncTaskResult<T> data) {
        super.onCanceled(data);
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    private void releaseResources(AsyncTaskResult<T> data) {

    }
}
