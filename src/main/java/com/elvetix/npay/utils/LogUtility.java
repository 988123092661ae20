/*
 * Writes library diagnostics to Android's log at error level under fixed tags from Constants. Each
 * method wraps its call in try/catch and only prints the stack trace, so a failure while building
 * or writing a message never reaches the caller.
 */
package com.elvetix.npay.utils;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class LogUtility {

    /**
     * params must be non-null here: a null makes params.toString() throw, the catch swallows it,
     * and nothing is logged. The message reads "CODE_ERROR: 500 - JSON_RESPONSE: ... - PARAMS:
     * ...".
     */
    public static void printRequestRest(int code, String jsonResponse, RequestParams params) {
        try {
            Log.e(Constants.LOG_REST_REQUEST, Constants.LOG_CODE_ERROR + " " + code + " - " + Constants.LOG_JSONRESPONSE_ERROR + " " + jsonResponse + " - " + Constants.LOG_PARAMS_REQUEST + " " + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the overload above, this one checks for null params and logs the marker "[ NULL
     * PARAMETERS ]" instead of the parameter list.
     */
    public static void printRequestRest(String url, RequestParams params) {

        try {
            if(params != null){
                Log.e(Constants.LOG_REST_REQUEST, "URL: "+ url + " - " + Constants.LOG_PARAMS_REQUEST + " [ " + params.toString() + " ]");
            }else{
                Log.e(Constants.LOG_REST_REQUEST, "URL: "+ url + " - " + Constants.LOG_PARAMS_REQUEST + " [ NULL PARAMETERS ]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void printGenericError(String ex) {
        try {
            Log.e(Constants.LOG_GENERIC_ERROR, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain console text also goes out at error level under the NPAY_LOG: tag, so it appears in
     * error-filtered logcat output.
     */
    public static void printConsole(String text) {
        try {
            Log.e(Constants.LOG_NPAY, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
