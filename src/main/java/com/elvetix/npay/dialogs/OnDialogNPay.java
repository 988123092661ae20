package com.elvetix.npay.dialogs;

import cz.msebera.android.httpclient.Header;

public interface OnDialogNPay {
    /**
     * Metodo encargado de cancelar el dialogo
     */
    void onCancel();
    
    /**
     * Metodo encrgado de aceptar el dialogo
     */
    void onOK();
    
    /**
     * Same parameters as an async-http onFailure, so a failed request can be passed on directly.
     */
    void onErrorResponse(int statusCode,
                         Header[] headers,
                         String responseString,
                         Throwable throwable);
}
