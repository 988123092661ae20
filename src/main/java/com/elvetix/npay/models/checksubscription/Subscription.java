/*
 * Maps one subscription record from JSON through Gson, binding each field to a snake_case key by
 * its annotation. Text fields and the two Integer fields hold typed values, while first_charge,
 * last_charge and canceled are left as Object so any JSON shape is accepted.
 */
package com.elvetix.npay.models.checksubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subscription {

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
@SerializedName("status")
@Expose
private String status;
/**
 * Boxed Integer, so it is null when the key is missing or null; unboxing it into an int would then
 * throw a NullPointerException.
 */
@SerializedName("created")
@Expose
private Integer created;
/**
 * Because this is typed as Object, Gson fills it with whatever it builds for the JSON value (for
 * example a String, a Double for any number, or a map), so readers must check the type before
 * casting.
 */
@SerializedName("first_charge")
@Expose
private Object firstCharge;
@SerializedName("last_charge")
@Expose
private Object lastCharge;
@SerializedName("next_charge")
@Expose
private Integer nextCharge;
@SerializedName("canceled")
@Expose
private Object canceled;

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

public String getStatus() {
return status;
}

public void setStatus(String status) {
this.status = status;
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

}
