package com.elvetix.npay.rest;

/**
 * Base URL of a request: see NPayRestClient.getAbsoluteUrl.
 */
public enum ApiType {
    V1,
    V2,
    INAPP,
    NO_TYPE
}
