package com.elvetix.npay.interfaces;

import cz.msebera.android.httpclient.Header;

/**
 * Error callback shared by every request listener, with the parameters of an async-http onFailure.
 */
public interface OnHttpHandler {
    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
