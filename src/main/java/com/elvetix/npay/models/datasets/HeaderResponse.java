package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.pinsubscription.ExtraParams;

public class HeaderResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private ExtraParams data;

    public Meta getMeta() {
        return meta;
    }

    public ExtraParams getData() {
        return data;
    }
}
