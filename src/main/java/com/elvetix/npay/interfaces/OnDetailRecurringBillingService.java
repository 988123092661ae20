package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;

public interface OnDetailRecurringBillingService extends OnHttpHandler {
    void getDetail(DetailRecurringBillingResponse detailRecurringBillingResponse, String jsonResponse);
}
