/*
 * Callbacks for an identification run: validation outcome, cancel, and the inherited error
 * callback.
 */
package com.elvetix.npay.identification;

import com.elvetix.npay.interfaces.OnHttpHandler;

public interface OnIdentificationProcess extends OnHttpHandler {
    void onFinishIdentification(boolean isSuccess);
    void onCancel();
}
