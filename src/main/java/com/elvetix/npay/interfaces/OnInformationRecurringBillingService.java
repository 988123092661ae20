package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.InformationRecurringBillingResponse;

public interface OnInformationRecurringBillingService extends OnHttpHandler {
    void getInformationRecurrentBillingService(InformationRecurringBillingResponse informationRecurringBillingResponse, String jsonResponse);
    void getsubscriptionStatus(String status);
}
