/*
 * Holds a catalog read from JSON as two lists, with Gson annotations mapping the keys "consumable"
 * and "non_consumable" onto typed fields.
 */
package com.elvetix.npay.models.catalogservice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataCatalog {

    @SerializedName("consumable")
    @Expose
    private List<Consumable> consumable = new ArrayList<Consumable>();
    @SerializedName("non_consumable")
    @Expose
    private List<NonConsumable> nonConsumable = new ArrayList<>();

    public List<Consumable> getConsumable() {
        return consumable;
    }

    public void setConsumable(List<Consumable> consumable) {
        this.consumable = consumable;
    }

    public List<NonConsumable> getNonConsumable() {
        return nonConsumable;
    }

    public void setNonConsumable(List<NonConsumable> nonConsumable) {
        this.nonConsumable = nonConsumable;

    }
}
