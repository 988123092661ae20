package com.elvetix.npay.header;

import com.elvetix.npay.interfaces.OnHttpHandler;
import com.elvetix.npay.models.datasets.HeaderResponse;

/**
 * Result of reading the header page; the listener checks the meta code itself.
 */
public interface OnReadHeaderResponse extends OnHttpHandler {
    void onFinishReadHeaderResponse(HeaderResponse headerResponse);
}
