package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.countries.Country;

import java.util.List;

public class CountriesListResponse {

    @SerializedName("data")
    @Expose
    private Countries data;

    public Countries getData() {
        return data;
    }

    public static class Countries {

        @SerializedName("countries")
        @Expose
        private List<Country> countries;

        public List<Country> getCountries() {
            return countries;
        }
    }
}
