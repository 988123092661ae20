/*
 * Holds the extra_params block of a PIN validation reply: phone number, account token, customer,
 * uuid and carrier identifiers, and a register number. Every field is a String or boxed type set
 * by Gson from its @SerializedName key, so absent keys leave null.
 */
package com.elvetix.npay.models.pinsubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtraParams {

    /**
     * Kept as a String, so leading zeros or a plus sign in the number survive; a bare JSON number
     * here is also read into a String by Gson.
     */
    @SerializedName("msisdn")
    @Expose
    private String msisdn;
    @SerializedName("mobile_account_token")
    @Expose
    private String mobileAccountToken;
    @SerializedName("id_customer")
    @Expose
    private String idCustomer;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("id_carrier")
    @Expose
    private String idCarrier;
    /**
     * The only numeric field; a non-integral or out-of-range value fails deserialization of the
     * whole object.
     */
    @SerializedName("register")
    @Expose
    private Integer register;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMobileAccountToken() {
        return mobileAccountToken;
    }

    public void setMobileAccountToken(String mobileAccountToken) {
        this.mobileAccountToken = mobileAccountToken;
    }

    public String getIdCustomer() {
        return idCustomer;
    }

    public void setIdCustomer(String idCustomer) {
        this.idCustomer = idCustomer;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIdCarrier() {
        return idCarrier;
    }

    public void setIdCarrier(String idCarrier) {
        this.idCarrier = idCarrier;
    }

    public Integer getRegister() {
        return register;
    }

    public void setRegister(Integer register) {
        this.register = register;
    }

}
