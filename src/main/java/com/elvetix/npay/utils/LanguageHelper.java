package com.elvetix.npay.utils;

import java.util.Locale;

public final class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * The billing interval of a service ("day", "week", "month"), as shown in the device's
     * language (es, pt, else en). An unknown interval is returned as it is.
     */
    public static String getFrecuency(String interval) {
        String[] words;
        switch (Locale.getDefault().getLanguage()) {
            case "es": words = new String[]{"Diario", "Semanal", "Mensual"}; break;
            case "pt": words = new String[]{"Diário", "Semanal", "Mensal"}; break;
            default: words = new String[]{"Daily", "Weekly", "Monthly"};
        }
        switch (String.valueOf(interval).toLowerCase()) {
            case "day": return words[0];
            case "week": return words[1];
            case "month": return words[2];
            default: return interval;
        }
    }
}
