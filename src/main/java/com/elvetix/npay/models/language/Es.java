package com.elvetix.npay.models.language;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Es {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
