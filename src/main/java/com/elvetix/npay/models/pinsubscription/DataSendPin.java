/*
 * Mirrors a JSON object describing one subscription after a PIN send, with a Boolean sent flag,
 * identifier strings, integer charge times and a status. Gson fills each field from the key in its
 * @SerializedName, and @Expose keeps the field when the Gson instance only takes exposed fields.
 * Boxed types let an absent key stay null.
 */
package com.elvetix.npay.models.pinsubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataSendPin {

    @SerializedName("object")
    @Expose
    private String object;
    @SerializedName("id_subscription")
    @Expose
    private String idSubscription;
    @SerializedName("id_service")
    @Expose
    private String idService;
    /**
     * Boolean rather than boolean, so null means the key was absent or null, which is distinct
     * from false.
     */
    @SerializedName("sent")
    @Expose
    private Boolean sent;
    @SerializedName("id_customer")
    @Expose
    private String idCustomer;
    /**
     * Integer, so a JSON number that is fractional or beyond the int range fails parsing instead
     * of being truncated; the three charge fields below behave the same way.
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
     * Typed as Object, so Gson keeps whatever JSON shape arrives: null, a String, a Double for any
     * number, a Boolean, a list or a map. Callers must check the runtime type.
     */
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

    public Boolean getSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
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

}
