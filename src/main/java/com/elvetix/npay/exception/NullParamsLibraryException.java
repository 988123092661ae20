package com.elvetix.npay.exception;

/**
 * Thrown when the library is built without its client secret, keyword or media.
 */
public class NullParamsLibraryException extends Exception {

    public NullParamsLibraryException(String message) {
        super(message);
    }
}
