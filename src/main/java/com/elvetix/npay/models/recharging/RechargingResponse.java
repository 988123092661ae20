package com.elvetix.npay.models.recharging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RechargingResponse {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
