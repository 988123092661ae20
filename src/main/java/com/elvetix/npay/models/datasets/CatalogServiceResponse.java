package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.catalogservice.DataCatalog;

public class CatalogServiceResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private DataCatalog data;

    public DataCatalog getData() {
        return data;
    }
}
