/*
 * Holds one service entry from a catalog reply: its id, a list of InfoServiceCatalog entries with
 * per-language content, and a nested hub_details object, each built by Gson from the matching key.
 */
package com.elvetix.npay.models.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DatumServiceCatalog {

    @SerializedName("object")
    @Expose
    private String object;
    @SerializedName("id_service")
    @Expose
    private String idService;
    /**
     * Initialized empty, so a missing info key yields an empty list while an explicit null yields
     * null; getInfo hands out this list itself, not a copy.
     */
    @SerializedName("info")
    @Expose
    private List<InfoServiceCatalog> info = new ArrayList<InfoServiceCatalog>();
    @SerializedName("hub_details")
    @Expose
    private HubDetailsServiceCatalog hubDetails;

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

    public List<InfoServiceCatalog> getInfo() {
        return info;
    }

    public void setInfo(List<InfoServiceCatalog> info) {
        this.info = info;
    }

    public HubDetailsServiceCatalog getHubDetails() {
        return hubDetails;
    }

    public void setHubDetails(HubDetailsServiceCatalog hubDetails) {
        this.hubDetails = hubDetails;
    }

}
