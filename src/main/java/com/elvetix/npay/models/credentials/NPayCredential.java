package com.elvetix.npay.models.credentials;

/**
 * One row of tbl_npay_credentials: the user's line and carrier account.
 */
public class NPayCredential extends NPayUserCredential {

    private String msisdn;
    private String uuid;
    private String register;

    public NPayCredential() {
    }

    public NPayCredential(String msisdn, String mobile_account_token, String id_customer, String uuid,
                          String country_code, String id_carrier, String register) {
        this.msisdn = msisdn;
        setMobile_account_token(mobile_account_token);
        setId_customer(id_customer);
        this.uuid = uuid;
        setCountry_code(country_code);
        setId_carrier(id_carrier);
        this.register = register;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }
}
