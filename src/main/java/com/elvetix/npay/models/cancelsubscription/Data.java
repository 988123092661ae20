package com.elvetix.npay.models.cancelsubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the data block of a cancel-subscription reply.
 */
public class Data {

    @SerializedName("object")
    @Expose
    private String object;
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
     * Boxed so that an absent field stays null instead of 0. A JSON number outside the int range
     * makes parsing fail.
     */
    @SerializedName("created")
    @Expose
    private Integer created;
    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds: null, a String, a Double
     * or a map.
     */
    @SerializedName("first_charge")
    @Expose
    private Object firstCharge;
    @SerializedName("last_charge")
    @Expose
    private Object lastCharge;
    @SerializedName("next_charge")
    @Expose
    private Object nextCharge;
    @SerializedName("canceled")
    @Expose
    private Object canceled;
    @SerializedName("status")
    @Expose
    private String status;

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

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

    public Object getFirstCharge() {
        return firstCharge;
    }

    public void setFirstCharge(Object firstCharge) {
        this.firstCharge = firstCharge;
    }

    public Object getLastCharge() {
        return lastCharge;
    }

    public void setLastCharge(Object lastCharge) {
        this.lastCharge = lastCharge;
    }

    public Object getNextCharge() {
        return nextCharge;
    }

    public void setNextCharge(Object nextCharge) {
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
}
