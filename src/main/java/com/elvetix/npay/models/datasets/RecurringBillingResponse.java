package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.service.DatumServiceCatalog;

import java.util.List;

public class RecurringBillingResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private Services data;

    public Services getData() {
        return data;
    }

    public static class Services {

        @SerializedName("count")
        @Expose
        private int count;
        @SerializedName("data")
        @Expose
        private List<DatumServiceCatalog> data;

        public List<DatumServiceCatalog> getData() {
            return data;
        }

        public void setData(List<DatumServiceCatalog> data) {
            this.data = data;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
