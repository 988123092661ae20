package com.elvetix.npay.models.checkout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of checkout/: status "success" when the carrier charged the item, else a failure code
 * ("2" for no balance) and the id of the failed transaction.
 */
public class NPayCheckoutResponse {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("id_tx")
        @Expose
        private String idTx;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("failure_code")
        @Expose
        private String failureCode;

        public String getIdTx() {
            return idTx;
        }

        public String getStatus() {
            return status;
        }

        public String getFailureCode() {
            return failureCode;
        }
    }
}
