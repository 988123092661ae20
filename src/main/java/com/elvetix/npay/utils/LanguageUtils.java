/*
 * Chooses locale-dependent values: a lower-case country code from the SIM or else the default
 * locale, and localized billing text from lists. Both billing methods assume the same positional
 * layout: entry 0 Spanish, 1 English, 2 Portuguese. Any language other than "es", "en" or "pt"
 * falls back to entry 1.
 */
package com.elvetix.npay.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvetix.npay.models.catalogservice.Detail;
import com.elvetix.npay.models.service.InfoService;
import com.elvetix.npay.models.service.InfoServiceCatalog;

import java.util.List;
import java.util.Locale;

public class LanguageUtils {

    /**
     * getSimCountryIso is null or empty when no SIM country is known, so the default locale's
     * country is used instead. Either way the result is lower-cased; e.g. "MX" becomes "mx".
     */
    public static String getCountryCode(Context context){
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCodeIso = tm.getSimCountryIso();
        if (simCodeIso == null || simCodeIso.isEmpty()) {
            simCodeIso = Locale.getDefault().getCountry();
        }
        return simCodeIso.toLowerCase();
    }

    /**
     * The list needs at least three entries in es, en, pt order, or get(2) throws
     * IndexOutOfBoundsException for Portuguese; e.g. a "fr" locale takes entry 1.
     */
    public static Detail getDefaultSingleBillingInformation(List<Detail> singleInfo) {
        Detail myDetail = null;
        switch (Locale.getDefault().getLanguage()){
            case "es": myDetail = singleInfo.get(0);  break;
            case "en": myDetail = singleInfo.get(1);  break;
            case "pt": myDetail = singleInfo.get(2);  break;
            default  : myDetail = singleInfo.get(1);
        }
        return myDetail;
    }

    /**
     * Each entry is read through its own language getter, so entry 0 must fill getEs, entry 1
     * getEn and entry 2 getPt; any other language reuses entry 1's English name and description.
     */
    public static InfoService getDefaultRecurringBillingInformation(List<InfoServiceCatalog> multipleInfo) {
        InfoService myInfo = null;
        switch (Locale.getDefault().getLanguage()) {
            case "es":
                myInfo = new InfoService(multipleInfo.get(0).getEs().getName(),
                        multipleInfo.get(0).getEs().getDescription());
                break;
            case "en":
                myInfo = new InfoService(multipleInfo.get(1).getEn().getName(),
                        multipleInfo.get(1).getEn().getDescription());
                break;
            case "pt":
                myInfo = new InfoService(multipleInfo.get(2).getPt().getName(),
                        multipleInfo.get(2).getPt().getDescription());
                break;
            default:
                myInfo = new InfoService(multipleInfo.get(1).getEn().getName(),
                        multipleInfo.get(1).getEn().getDescription());

        }
        return myInfo;
    }

}
