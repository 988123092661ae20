package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.checksubscription.Subscription;

import java.util.List;

public class CheckSubscriptionResponse {

    @SerializedName("data")
    @Expose
    private Customers data;

    public Customers getData() {
        return data;
    }

    public static class Customers {

        @SerializedName("data")
        @Expose
        private List<Customer> data;

        public List<Customer> getData() {
            return data;
        }
    }

    public static class Customer {

        @SerializedName("subscriptions")
        @Expose
        private List<Subscription> subscriptions;

        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }
    }
}
