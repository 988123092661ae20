package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;

public interface OnSubscriptionCreated extends OnHttpHandler {

    /**
     * Delivers the creation outcome; response and error text share one call.
     */
    void onSubscriptionCreatedResponse(SubscriptionCreatedResponse subscriptionCreatedResponse, String error);
    void onDialogAccept();
    void onDialogCancel();
    void onDialogSuccessfulSubscription();
    /**
     * Reports whether access is granted.
     */
    void onGrant(boolean grant);
}
