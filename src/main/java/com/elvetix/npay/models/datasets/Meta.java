package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The meta object of every backend response. The code may come as a number or as a string.
 */
public class Meta {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("description")
    @Expose
    private String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
