/*
 * Mirrors the JSON returned when a PIN is validated: a service id plus two nested objects, the
 * subscription state and extra customer parameters, which Gson builds recursively from the
 * subscription and extra_params keys.
 */
package com.elvetix.npay.models.pinsubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataValidatePin {

    @SerializedName("object")
    @Expose
    private String object;
    @SerializedName("id_service")
    @Expose
    private String idService;
    @SerializedName("subscription")
    @Expose
    private SubscriptionValidatePin subscription;
    /**
     * Stays null when extra_params is missing or null, so callers must check it before reading its
     * fields.
     */
    @SerializedName("extra_params")
    @Expose
    private ExtraParams extraParams;

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getIdService() {
        return idService;
    }

    public void setIdService(String idService) {
        this.idService = idService;
    }

    public SubscriptionValidatePin getSubscription() {
        return subscription;
    }

    public void setSubscription(SubscriptionValidatePin subscription) {
        this.subscription = subscription;
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(ExtraParams extraParams) {
        this.extraParams = extraParams;
    }

}
