/*
 * Maps one country from JSON through Gson: its id, name, code, numeric prefix, MSISDN length
 * limits and regex, plus the nested list of carriers, each parsed as a CarrierCountries. Nothing
 * here checks the limits against each other or compiles the regex; the values are only carried for
 * callers.
 */
package com.elvetix.npay.models.countries;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Country {

    @SerializedName("id_country")
    @Expose
    private String idCountry;
    @SerializedName("country_name")
    @Expose
    private String countryName;
    @SerializedName("vc_country_code")
    @Expose
    private String vcCountryCode;
    /**
     * The prefix and both lengths are boxed Integers and stay null when their keys are missing, so
     * callers must null-check them before comparing.
     */
    @SerializedName("i_country_prefix")
    @Expose
    private Integer iCountryPrefix;
    @SerializedName("i_min_length")
    @Expose
    private Integer iMinLength;
    @SerializedName("i_max_length")
    @Expose
    private Integer iMaxLength;
    @SerializedName("vc_msisdn_regex")
    @Expose
    private String vcMsisdnRegex;
    @SerializedName("carriers")
    @Expose
    private List<CarrierCountries> carriers = new ArrayList<CarrierCountries>();

    public String getIdCountry() {
        return idCountry;
    }

    public void setIdCountry(String idCountry) {
        this.idCountry = idCountry;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getVcCountryCode() {
        return vcCountryCode;
    }

    public void setVcCountryCode(String vcCountryCode) {
        this.vcCountryCode = vcCountryCode;
    }

    public Integer getICountryPrefix() {
        return iCountryPrefix;
    }

    public void setICountryPrefix(Integer iCountryPrefix) {
        this.iCountryPrefix = iCountryPrefix;
    }

    public Integer getIMinLength() {
        return iMinLength;
    }

    public void setIMinLength(Integer iMinLength) {
        this.iMinLength = iMinLength;
    }

    public Integer getIMaxLength() {
        return iMaxLength;
    }

    public void setIMaxLength(Integer iMaxLength) {
        this.iMaxLength = iMaxLength;
    }

    public String getVcMsisdnRegex() {
        return vcMsisdnRegex;
    }

    public void setVcMsisdnRegex(String vcMsisdnRegex) {
        this.vcMsisdnRegex = vcMsisdnRegex;
    }

    public List<CarrierCountries> getCarriers() {
        return carriers;
    }

    public void setCarriers(List<CarrierCountries> carriers) {
        this.carriers = carriers;
    }
    /**
     * Returns the country name alone, or null if country_name was absent.
     */
    @Override
    public String toString() {
        return countryName;
    }

}
