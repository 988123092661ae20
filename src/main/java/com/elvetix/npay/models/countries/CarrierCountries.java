/*
 * Maps one carrier entry from JSON through Gson, binding its id, identifier and name to snake_case
 * keys.
 */
package com.elvetix.npay.models.countries;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarrierCountries {

    @SerializedName("id_carrier")
    @Expose
    private String idCarrier;
    @SerializedName("vc_carrier_identifier")
    @Expose
    private String vcCarrierIdentifier;
    @SerializedName("vc_name")
    @Expose
    private String vcName;

    public String getIdCarrier() {
        return idCarrier;
    }

    public void setIdCarrier(String idCarrier) {
        this.idCarrier = idCarrier;
    }

    public String getVcCarrierIdentifier() {
        return vcCarrierIdentifier;
    }

    public void setVcCarrierIdentifier(String vcCarrierIdentifier) {
        this.vcCarrierIdentifier = vcCarrierIdentifier;
    }

    public String getVcName() {
        return vcName;
    }

    public void setVcName(String vcName) {
        this.vcName = vcName;
    }
    /**
     * Returns only the name, so any code that renders this object through toString shows the
     * carrier name; it returns null when vc_name was absent.
     */
    @Override
    public String toString() {
        return vcName;
    }
}
