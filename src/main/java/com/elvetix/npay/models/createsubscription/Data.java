/*
 * Maps a subscription record from JSON through Gson, binding each field to a snake_case key by its
 * annotation. It carries the same identifiers, status and charge fields as the Subscription model,
 * plus opt_in, b_prestatus and b_status.
 */
package com.elvetix.npay.models.createsubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
 * created is the only Integer here, and it is null when the key is missing.
 */
@SerializedName("created")
@Expose
private Integer created;
@SerializedName("first_charge")
@Expose
private Object firstCharge;
@SerializedName("last_charge")
@Expose
private Object lastCharge;
/**
 * Unlike the Integer next_charge in Subscription, this is an Object, so a JSON number arrives as a
 * Double under Gson's default handling and a cast to Integer would fail.
 */
@SerializedName("next_charge")
@Expose
private Object nextCharge;
@SerializedName("canceled")
@Expose
private Object canceled;
@SerializedName("status")
@Expose
private String status;
/**
 * opt_in is kept as a String, so any value the JSON sends is stored unparsed.
 */
@SerializedName("opt_in")
@Expose
private String optIn;
/**
 * Both status flags are Object, so a JSON boolean, number or string each lands as a different Java
 * type; check the type instead of assuming Boolean.
 */
@SerializedName("b_prestatus")
@Expose
private Object bPrestatus;
@SerializedName("b_status")
@Expose
private Object bStatus;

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

public String getOptIn() {
return optIn;
}

public void setOptIn(String optIn) {
this.optIn = optIn;
}

public Object getBPrestatus() {
return bPrestatus;
}

public void setBPrestatus(Object bPrestatus) {
this.bPrestatus = bPrestatus;
}

public Object getBStatus() {
return bStatus;
}

public void setBStatus(Object bStatus) {
this.bStatus = bStatus;
}

}
