/*
 * Holds the pin_id value read from or written to JSON by Gson; a missing key leaves it null.
 */
package com.elvetix.npay.models.pinidentification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("pin_id")
    @Expose
    private Integer pinId;

    public Integer getPinId() {
        return pinId;
    }

    public void setPinId(Integer pinId) {
        this.pinId = pinId;
    }

}
