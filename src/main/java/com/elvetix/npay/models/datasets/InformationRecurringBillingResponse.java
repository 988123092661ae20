package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.validatesubscription.SubscriptionUser;

public class InformationRecurringBillingResponse {

    @SerializedName("data")
    @Expose
    private SubscriptionUser data;

    public SubscriptionUser getData() {
        return data;
    }
}
