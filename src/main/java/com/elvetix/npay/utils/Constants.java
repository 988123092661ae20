/*
 * Declares the string keys, log tags, canned JSON error bodies and timeout markers shared across
 * the library, plus a lookup from a two-letter country code to a terms-and-conditions page URL.
 * Most members are plain constants; the only logic is getUrlFromCountryCode, which maps a code to
 * a slot of TERMS_AND_CONDITIONS_URLS and falls back to the MX slot for any code it does not list.
 */
package com.elvetix.npay.utils;

public class Constants {

    // KEYS MAP
    public static final String CLIENT_SECRET = "sdk_key";
    /**
     * Each value is the literal key text: renaming a constant is harmless, but changing its string
     * changes the key itself.
     */
    public static final String KEYWORD = "keyword";
    public static final String MEDIA = "media";
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    public static final String MSISDN = "msisdn";
    public static final String CHARGE_PENDING = "charge_pending";
    public static final String ANDROID_DEVICE_ID = "android_device_id";
    public static final String ANDROID_DEVICE_COUNTRY = "android_device_country";

    // LOG
    public static final String LOG_NPAY = "NPAY_LOG:";
    /**
     * LogUtility uses LOG_NPAY, LOG_GENERIC_ERROR and LOG_REST_REQUEST as Android log tags, and
     * the CODE, JSON_RESPONSE and PARAMS constants as labels inside the logged message.
     */
    public static final String LOG_GENERIC_ERROR = "GENERIC_ERROR";
    public static final String LOG_REST_REQUEST = "REQUEST_REST";
    public static final String LOG_CODE_ERROR = "CODE_ERROR:";
    public static final String LOG_JSONRESPONSE_ERROR = "JSON_RESPONSE:";
    public static final String LOG_PARAMS_REQUEST = "PARAMS:";

    public static final long COUNTDOWN = 120000;

    public static final String ID_SERVICE = "id_service";
    public static final String COUNTRY = "country";
    public static final String CARRIER = "carrier";
    public static final String EXTRA_PARAMS = "extra_params";

    //Header
    public static final String READER_HEADER = "https://api.payments.example/inapp/v1/customer/headers/";
    /**
     * Unlike JSON_LOCAL_SERVICES_EMPTY, this body writes meta.code as the number 404 and carries a
     * data object whose message is an empty string.
     */
    public static final String JSON_STATUS_404 = "{\"meta\":{\"code\":404,\"status\":\"Not Found\",\"description\":\"The resource you are trying to reach is unavailable or does not exist.\"},\"data\":{\"message\":\"\"}}";

    //JSON GENERAL
    public static final int STATUS_CODE_TIMEOUT = 408;
    /**
     * Messages of timeout exceptions; they are compared ignoring case.
     */
    public static final String TIMEOUT_FLAG1 = "SSL handshake timed out";
    public static final String TIMEOUT_FLAG2 = "Read timed out";
    /**
     * Its meta.code of 408 matches STATUS_CODE_TIMEOUT; the body has only a meta object and no
     * data object.
     */
    public static final String JSON_TIMEOUT = "{\n" +
            "  \"meta\": {\n" +
            "    \"code\": 408,\n" +
            "    \"status\": \"Request Timeout\",\n" +
            "    \"description\": \"The server timed out waiting for the request.\"\n" +
            "  }\n" +
            "}";

    /**
     * meta.code is the quoted string "404" here, not a number, so a reader of both 404 bodies must
     * accept either type.
     */
    public static final String JSON_LOCAL_SERVICES_EMPTY = "{\n" +
            "  \"meta\": {\n" +
            "    \"code\": \"404\",\n" +
            "    \"status\": \"Not Found\",\n" +
            "    \"description\": \"Your current country not was detected and the items are not availables.\"\n" +
            "  }\n" +
            "}";

    //Errors
    public static final String EMPTY_PARAMS_ERROR_LIBRARY = "Some parameters for initialize nPay are null. Please check your instance.";

    /**
     * getUrlFromCountryCode reads these 16 entries by hard-coded index 0 to 15 in this
     * alphabetical country order, so inserting or reordering an entry silently changes which
     * country gets which page.
     */
    public static final String[] TERMS_AND_CONDITIONS_URLS = new String[]{
            "https://payments.example/TyC/AR/AMX/es.html",
            "https://payments.example/TyC/BR/AMX/es.html",
            "https://payments.example/TyC/CL/AMX/es.html",
            "https://payments.example/TyC/CO/AMX/es.html",
            "https://payments.example/TyC/CR/AMX/es.html",
            "https://payments.example/TyC/DO/AMX/es.html",
            "https://payments.example/TyC/EC/AMX/es.html",
            "https://payments.example/TyC/GT/AMX/es.html",
            "https://payments.example/TyC/HN/AMX/es.html",
            "https://payments.example/TyC/MX/AMX/es.html",
            "https://payments.example/TyC/NI/AMX/es.html",
            "https://payments.example/TyC/PA/AMX/es.html",
            "https://payments.example/TyC/PE/AMX/es.html",
            "https://payments.example/TyC/PR/AMX/es.html",
            "https://payments.example/TyC/PY/AMX/es.html",
            "https://payments.example/TyC/SV/AMX/es.html"
    };

    /**
     * countryCode must not be null, since equalsIgnoreCase is called on it; case is ignored, so
     * the lower-case code from LanguageUtils.getCountryCode still matches, e.g. "br" gives index
     * 1, the BR page.
     */
    public static String getUrlFromCountryCode(String countryCode){
        // The initial value is always replaced, because every branch, the final else included,
        // assigns url.
        String url = "";
        if (countryCode.equalsIgnoreCase("AR")){
            url = TERMS_AND_CONDITIONS_URLS[0];
        }else if(countryCode.equalsIgnoreCase("BR")){
            url = TERMS_AND_CONDITIONS_URLS[1];
        }else if(countryCode.equalsIgnoreCase("CL")){
            url = TERMS_AND_CONDITIONS_URLS[2];
        }else if(countryCode.equalsIgnoreCase("CO")){
            url = TERMS_AND_CONDITIONS_URLS[3];
        }else if(countryCode.equalsIgnoreCase("CR")){
            url = TERMS_AND_CONDITIONS_URLS[4];
        }else if(countryCode.equalsIgnoreCase("DO")){
            url = TERMS_AND_CONDITIONS_URLS[5];
        }else if(countryCode.equalsIgnoreCase("EC")){
            url = TERMS_AND_CONDITIONS_URLS[6];
        }else if(countryCode.equalsIgnoreCase("GT")){
            url = TERMS_AND_CONDITIONS_URLS[7];
        }else if(countryCode.equalsIgnoreCase("HN")){
            url = TERMS_AND_CONDITIONS_URLS[8];
        }else if(countryCode.equalsIgnoreCase("MX")){
            url = TERMS_AND_CONDITIONS_URLS[9];
        }else if(countryCode.equalsIgnoreCase("NI")){
            url = TERMS_AND_CONDITIONS_URLS[10];
        }else if(countryCode.equalsIgnoreCase("PA")){
            url = TERMS_AND_CONDITIONS_URLS[11];
        }else if(countryCode.equalsIgnoreCase("PE")){
            url = TERMS_AND_CONDITIONS_URLS[12];
        }else if(countryCode.equalsIgnoreCase("PR")){
            url = TERMS_AND_CONDITIONS_URLS[13];
        }else if(countryCode.equalsIgnoreCase("PY")){
            url = TERMS_AND_CONDITIONS_URLS[14];
        }else if(countryCode.equalsIgnoreCase("SV")){
            url = TERMS_AND_CONDITIONS_URLS[15];
        }else {
            // Any unlisted code, e.g. "US", gets index 9, the MX page, so the method never returns
            // without a URL.
            url = TERMS_AND_CONDITIONS_URLS[9];
        }

        return url;
    }


}
