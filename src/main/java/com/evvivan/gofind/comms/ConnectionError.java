/*
 * A connection failure: its kind, with a null kind stored as UNKNOWN, plus an optional message.
 */
package com.evvivan.gofind.comms;

public class ConnectionError {

    private static final String TAG = ConnectionError.class.getSimpleName();

    public enum Error {
        NOT_FOUND, CONNECTION, UNAUTHORISED, UNKNOWN, BLE_DISABLED
    }

    public final Error error;
    public final String message;


    public ConnectionError() {
        this(Error.UNKNOWN, new String());
    }

    public ConnectionError(Error error) {
        this(error, new String());
    }

    public ConnectionError(Error error, String message) {
        this.error = error == null ? Error.UNKNOWN : error;
        this.message = message;
    }

    @Override
    public String toString() {
        // A null or empty message falls back to the kind's name, such as BLE_DISABLED.
        return message != null && message.length() != 0 ? message : error.toString();
    }
}
