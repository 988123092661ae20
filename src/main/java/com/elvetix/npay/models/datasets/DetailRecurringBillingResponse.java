package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.service.DatumServiceCatalog;

public class DetailRecurringBillingResponse {

    @SerializedName("data")
    @Expose
    private DatumServiceCatalog data;

    public DatumServiceCatalog getData() {
        return data;
    }
}
