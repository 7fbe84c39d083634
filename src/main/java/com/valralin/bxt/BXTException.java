package com.valralin.bxt;

/**
 * The app's checked exception. The code is an HTTP status (400, 401, 406, 409, 500), 597 for no
 * answer from the server, or 0 when unknown; the message is the server's error code.
 */
public class BXTException extends Exception {

    private int code;

    public BXTException(int code) {
        // AsyncTaskResult.getBXTError() passes on only errors with a message, so one is always set.
        this(code, String.valueOf(code));
    }

    public BXTException(String message) {
        this(0, message);
    }

    public BXTException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
