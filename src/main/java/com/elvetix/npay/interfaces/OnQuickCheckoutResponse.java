package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.PurchaseResult;

public interface OnQuickCheckoutResponse extends OnHttpHandler {

    /**
     * Delivers the checkout outcome; response and error text share one call.
     */
    void onResponse(NPayCheckoutResponse nPayCheckoutResponse, String error);
    void onFinish(PurchaseResult purchaseResult);
}
