package com.elvetix.npay.models.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HubDetailsServiceCatalog {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("double_opt_in")
    @Expose
    private int doubleOptIn;
    @SerializedName("amount")
    @Expose
    private int amount;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("interval")
    @Expose
    private String interval;

    public String getCountry() {
        return country;
    }

    public int getDoubleOptIn() {
        return doubleOptIn;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getInterval() {
        return interval;
    }
}
