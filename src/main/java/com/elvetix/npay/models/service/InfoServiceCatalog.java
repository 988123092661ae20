/*
 * Groups one info entry by language code, with the es, en and pt keys each mapped to its own type.
 * Gson leaves a language null when its key is missing, so callers must check the one they read.
 */
package com.elvetix.npay.models.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvetix.npay.models.language.En;
import com.elvetix.npay.models.language.Es;
import com.elvetix.npay.models.language.Pt;

public class InfoServiceCatalog {

    @SerializedName("es")
    @Expose
    private Es es;
    @SerializedName("en")
    @Expose
    private En en;
    @SerializedName("pt")
    @Expose
    private Pt pt;

    public Es getEs() {
        return es;
    }

    public void setEs(Es es) {
        this.es = es;
    }

    public En getEn() {
        return en;
    }

    public void setEn(En en) {
        this.en = en;
    }

    public Pt getPt() {
        return pt;
    }

    public void setPt(Pt pt) {
        this.pt = pt;
    }

}
