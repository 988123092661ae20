/*
 * Holds a recharging configuration read from JSON: a shortcode, a list of keywords, a percentage,
 * an item_to_save value and an expiry, all as Strings, so Gson does no numeric or date parsing.
 */
package com.elvetix.npay.models.recharging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("shortcode")
    @Expose
    private String shortcode;
    /**
     * Starts as an empty list, so a reply without keywords gives an empty list, but an explicit
     * JSON null replaces it with null. The getter returns this same list, so changes made through
     * it alter this object.
     */
    @SerializedName("keywords")
    @Expose
    private List<String> keywords = new ArrayList<String>();
    @SerializedName("percent_to_charge")
    @Expose
    private String percentToCharge;
    @SerializedName("item_to_save")
    @Expose
    private String itemToSave;
    @SerializedName("expire")
    @Expose
    private String expire;

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getPercentToCharge() {
        return percentToCharge;
    }

    public void setPercentToCharge(String percentToCharge) {
        this.percentToCharge = percentToCharge;
    }

    public String getItemToSave() {
        return itemToSave;
    }

    public void setItemToSave(String itemToSave) {
        this.itemToSave = itemToSave;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

}
