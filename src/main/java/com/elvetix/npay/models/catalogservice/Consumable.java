package com.elvetix.npay.models.catalogservice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Consumable {

    @SerializedName("id_item")
    @Expose
    private String idItem;
    @SerializedName("sku")
    @Expose
    private String sku;
    @SerializedName("billing")
    @Expose
    private Billing billing;
    @SerializedName("details")
    @Expose
    private List<Detail> details;

    public String getIdItem() {
        return idItem;
    }

    public String getSku() {
        return sku;
    }

    public Billing getBilling() {
        return billing;
    }

    public List<Detail> getDetails() {
        return details;
    }
}
