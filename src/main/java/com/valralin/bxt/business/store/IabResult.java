package com.valralin.bxt.business.store;

/**
 * The outcome of an in-app billing operation: the response code (a Play billing code, or one of
 * IabHelper's own negative codes) and a message that names it.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    /** Only the Play billing code BILLING_RESPONSE_RESULT_OK counts as success. */
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
