package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.CheckSubscriptionResponse;

/**
 * Interfaz para el manejo de consulta rápida de suscripcion
 */

public interface OnQuickSubscriptionInfo extends OnHttpHandler {
    /**
     * Passes back the subscription and service ids alongside the check result and error.
     */
    void onFinishCheckResponse(CheckSubscriptionResponse checkSubscriptionResponse, String error, String id_subscription, String id_service);
    void onDialogAccept();
    void onDialogCancel();

}
