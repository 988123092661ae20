package com.elvetix.npay.models.catalogservice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Billing {

    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("currency")
    @Expose
    private String currencyCode;
    @SerializedName("id_rate")
    @Expose
    private String idRate;
    @SerializedName("country_code")
    @Expose
    private String countryCode;

    public Integer getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getIdRate() {
        return idRate;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
