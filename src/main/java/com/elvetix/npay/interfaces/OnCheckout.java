package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.PurchaseResult;

/**
 * Interfaz para el manejo de checkout
 */
public interface OnCheckout extends OnHttpHandler {

    /**
     * Delivers the checkout outcome; a response and an error text arrive through the same call.
     */
    void onCheckoutResponse(NPayCheckoutResponse nPayCheckoutResponse, String error);

    void onDialogAccept();

    void onDialogCancel();

    /**
     * Called from the dialog once a purchase ends, carrying its result.
     */
    void onDialogPurchaseCompleted(PurchaseResult purchaseResult);
}
