/*
 * Carries the details of one item purchase as plain mutable fields: item and transaction
 * identifiers, name and description text, rate, language, SKU and type, the SDK key, the
 * customer's identifiers and the subtotal. It can be built empty and filled through setters, or
 * filled at once through the all-fields constructor. No field is checked or derived, so each value
 * is stored exactly as passed.
 */
package com.elvetix.npay.models.checkout;

public class NPayItemCheckout {

    /**
     * Field names use underscores and the getters and setters repeat them, so a rename has to be
     * made in the field, its getter and its setter.
     */
    private String id_item;
    private String id_tx;
    private String description;
    private String item_name;
    private String id_rate;
    private String language_code;
    private String sku;
    private String item_type;
    private String sdk_key;
    private String id_customer;
    private String msisdn;
    /**
     * Stored as a plain String and returned by getMobile_account_token unchanged; nothing in this
     * class masks or clears it.
     */
    private String mobile_account_token;
    private String uuid;
    private String profile;
    /**
     * This is the only numeric field; as a primitive int it reads 0 when never set, which can't be
     * told apart from a real zero subtotal.
     */
    private int subtotal;

    /**
     * Leaves every String null and subtotal at 0 until the setters are called.
     */
    public NPayItemCheckout() {
    }

    /**
     * Fourteen String parameters come before the int, so the compiler won't catch two of them
     * passed in swapped order; callers must follow this exact sequence.
     */
    public NPayItemCheckout(String id_item, String id_tx, String description, String item_name, String id_rate, String language_code, String sku, String item_type, String sdk_key, String id_customer, String msisdn, String mobile_account_token, String uuid, String profile, int subtotal) {
        this.id_item = id_item;
        this.id_tx = id_tx;
        this.description = description;
        this.item_name = item_name;
        this.id_rate = id_rate;
        this.language_code = language_code;
        this.sku = sku;
        this.item_type = item_type;
        this.sdk_key = sdk_key;
        this.id_customer = id_customer;
        this.msisdn = msisdn;
        this.mobile_account_token = mobile_account_token;
        this.uuid = uuid;
        this.profile = profile;
        this.subtotal = subtotal;
    }

    public String getId_tx() {
        return id_tx;
    }

    public void setId_tx(String id_tx) {
        this.id_tx = id_tx;
    }

    public String getId_item() {
        return id_item;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getId_rate() {
        return id_rate;
    }

    public void setId_rate(String id_rate) {
        this.id_rate = id_rate;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getSdk_key() {
        return sdk_key;
    }

    public void setSdk_key(String sdk_key) {
        this.sdk_key = sdk_key;
    }

    public String getId_customer() {
        return id_customer;
    }

    public void setId_customer(String id_customer) {
        this.id_customer = id_customer;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMobile_account_token() {
        return mobile_account_token;
    }

    public void setMobile_account_token(String mobile_account_token) {
        this.mobile_account_token = mobile_account_token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }
}
