/*
 * Wraps the outcome of background work as either a value or an exception; each constructor sets
 * just one of the two, so callers check which one is non-null.
 */
package com.valralin.bxt.model;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.util.LogUtils;

public class AsyncTaskResult<T> {

    private static final String TAG = LogUtils.makeLogTag(AsyncTaskResult.class);

    private T result;
    private Exception error;

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    public BXTException getBXTError() {
        // Returns the error only when it is a BXTException carrying a message; other exceptions,
        // and ones without a message, give null.
        return (error instanceof BXTException && ((BXTException) error).getMessage() != null) ? (BXTException) error : null;
    }

    public boolean equal(AsyncTaskResult<T> response) {
        if (getResult() != null && response != null) {
            return getResult().equals(response.getResult());
        } else {
            return false;
        }
    }

    public AsyncTaskResult(T result) {
        this.result = result;
    }
    public AsyncTaskResult(Exception error) {
        this.error = error;
    }
}
