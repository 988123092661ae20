package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.SubscriptionCancelResponse;

public interface OnSubscriptionCancel extends OnHttpHandler {
    void onSubscriptionCancelResponse(SubscriptionCancelResponse subscriptionCancelResponse, String jsonResponse);
    void onDialogAccept();
    void onDialogCancel();
}
