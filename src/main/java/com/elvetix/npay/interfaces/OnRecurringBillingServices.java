package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.RecurringBillingResponse;

public interface OnRecurringBillingServices extends OnHttpHandler {
    void getRecurrentBillingServices(RecurringBillingResponse recurringBillingResponse, String jsonResponse);
}
