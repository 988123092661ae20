package com.elvetix.npay.rest;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.elvetix.npay.utils.LogUtility;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Static entry point for all HTTP calls. Both clients are shared, so settings applied in get or
 * post hold for every later request on that client.
 */
public final class NPayRestClient {

    private static final int MAX_TIMEOUT_RETRY = 1000;
    private static final int MAX_TIMEOUT = 20000;
    public static AsyncHttpClient syncHttpClient = new SyncHttpClient();
    // Each request gets its own context over the shared one, so that concurrent requests do not
    // read one another's connection from it.
    public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static void get(final ApiType type, final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        LogUtility.printRequestRest(getAbsoluteUrl(type, url), params);

        getClient().setRedirectHandler(new CustomRedirectHandler(true));
        // One retry, waiting 1000 ms before it; the 20000 ms timeout below covers both connecting
        // and reading.
        getClient().setMaxRetriesAndTimeout(1, MAX_TIMEOUT_RETRY);
        getClient().setTimeout(MAX_TIMEOUT);

        getClient().get(getAbsoluteUrl(type, url), params, responseHandler);
    }


    public static void post(final ApiType type, final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        LogUtility.printRequestRest(getAbsoluteUrl(type, url), params);

        getClient().setRedirectHandler(new CustomRedirectHandler(true));
        getClient().setMaxRetriesAndTimeout(1, MAX_TIMEOUT_RETRY);
        getClient().setTimeout(MAX_TIMEOUT);

        getClient().post(getAbsoluteUrl(type, url), params, responseHandler);
    }

    /**
     * A relative path is appended to the base URL for its API type. NO_TYPE expects a full URL and
     * passes it unchanged; any other value returns null. The npay.host setting replaces the
     * scheme and host of every URL.
     */
    private static String getAbsoluteUrl(final ApiType type, final String relativeUrl) {

        String url = null;
        switch (type) {
            case V1:
                url = "https://api.payments.example/config/v1/" + relativeUrl;
                break;
            case V2:
                url = "https://api.payments.example/subscriptions/v2/" + relativeUrl;
                break;
            case INAPP:
                url = "https://api.payments.example/inapp/v1/" + relativeUrl;
                break;
            case NO_TYPE:
                url = relativeUrl;
                break;
            default:
                break;
        }
        // The npay.host setting (e.g. http://127.0.0.1:8099) sends every request to that host.
        String host = System.getProperty("npay.host");
        if (url != null && host != null && !host.isEmpty()) {
            url = url.replaceFirst("^[a-z]+://[^/]+", host);
        }
        return url;
    }

    // A thread without a looper cannot receive async callbacks, so it gets the blocking client.
    private static AsyncHttpClient getClient() {

        if (Looper.myLooper() == null) {
            return syncHttpClient;
        }

        return asyncHttpClient;
    }

}
