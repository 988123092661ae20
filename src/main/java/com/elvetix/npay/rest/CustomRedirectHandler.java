package com.elvetix.npay.rest;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectHandler;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Follows redirects only when it was built with true.
 */
class CustomRedirectHandler extends DefaultRedirectHandler {

    private final boolean enableRedirects;

    CustomRedirectHandler(boolean enableRedirects) {
        this.enableRedirects = enableRedirects;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return enableRedirects && super.isRedirectRequested(response, context);
    }
}
