/*
 * Holds the subscription nested in a PIN validation reply. It repeats the ids, charge times,
 * canceled value and status found in DataSendPin and adds a message string, but has no object or
 * sent keys, so the two types are filled separately even though their shared fields line up.
 */
package com.elvetix.npay.models.pinsubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionValidatePin {

    /**
     * Ids are Strings, so numeric-looking ids are compared as text, not as numbers.
     */
    @SerializedName("id_subscription")
    @Expose
    private String idSubscription;
    @SerializedName("id_service")
    @Expose
    private String idService;
    @SerializedName("id_customer")
    @Expose
    private String idCustomer;
    /**
     * Integer, like the charge fields below: a fractional or out-of-int-range JSON number makes
     * Gson throw rather than truncate.
     */
    @SerializedName("created")
    @Expose
    private Integer created;
    @SerializedName("first_charge")
    @Expose
    private Integer firstCharge;
    @SerializedName("last_charge")
    @Expose
    private Integer lastCharge;
    @SerializedName("next_charge")
    @Expose
    private Integer nextCharge;
    /**
     * Object, so its runtime type follows the JSON: null, String, Boolean, Double for numbers, or
     * a list or map. Check the type before use.
     */
    @SerializedName("canceled")
    @Expose
    private Object canceled;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Text from the reply; null when the key is absent.
     */
    @SerializedName("message")
    @Expose
    private String message;

    public String getIdSubscription() {
        return idSubscription;
    }

    public void setIdSubscription(String idSubscription) {
        this.idSubscription = idSubscription;
    }

    public String getIdService() {
        return idService;
    }

    public void setIdService(String idService) {
        this.idService = idService;
    }

    public String getIdCustomer() {
        return idCustomer;
    }

    public void setIdCustomer(String idCustomer) {
        this.idCustomer = idCustomer;
    }

    public Integer getCreated() {
        return created;
    }

    public void setCreated(Integer created) {
        this.created = created;
    }

    public Integer getFirstCharge() {
        return firstCharge;
    }

    public void setFirstCharge(Integer firstCharge) {
        this.firstCharge = firstCharge;
    }

    public Integer getLastCharge() {
        return lastCharge;
    }

    public void setLastCharge(Integer lastCharge) {
        this.lastCharge = lastCharge;
    }

    public Integer getNextCharge() {
        return nextCharge;
    }

    public void setNextCharge(Integer nextCharge) {
        this.nextCharge = nextCharge;
    }

    public Object getCanceled() {
        return canceled;
    }

    public void setCanceled(Object canceled) {
        this.canceled = canceled;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
