package com.elvetix.npay.subscriptions;

import android.content.Context;

import com.elvetix.npay.R;
import com.elvetix.npay.dialogs.DialogCreateSubscription;
import com.elvetix.npay.identification.IdentificationProcess;
import com.elvetix.npay.identification.OnIdentificationProcess;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;

import cz.msebera.android.httpclient.Header;

/**
 * Subscribes a user whom the header did not identify: the phone and PIN dialogs first, then the
 * subscription is created for the identified line.
 */
public final class SubscriptionProcess {

    private final Context mContext;
    private final String idService;
    private final String keyword;
    private final OnSubscriptionProcess onSubscriptionProcess;

    public SubscriptionProcess(Context context, String idService, OnSubscriptionProcess onSubscriptionProcess) {
        this(context, idService, null, onSubscriptionProcess);
    }

    /**
     * Use this form to send a keyword that replaces the one stored in preferences.
     */
    public SubscriptionProcess(Context context, String idService, String keyword, OnSubscriptionProcess onSubscriptionProcess) {
        this.mContext = context;
        this.idService = idService;
        this.keyword = keyword;
        this.onSubscriptionProcess = onSubscriptionProcess;
    }

    public void doProcessSubscription() {
        new IdentificationProcess(mContext, new OnIdentificationProcess() {
            @Override
            public void onFinishIdentification(boolean isSuccess) {
                if (isSuccess) {
                    new DialogCreateSubscription.Builder(mContext, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                        @Override
                        public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                            onSubscriptionProcess.onFinishSubscriptionResponse(result, jsonResponse);
                        }

                        @Override
                        public void OnSubscriptionError() {
                            onSubscriptionProcess.onError(0, null, mContext.getString(R.string.error_create_subscription), null);
                        }
                    }).doSubscription();
                }
            }

            @Override
            public void onCancel() {
                onSubscriptionProcess.onCancel();
            }

            @Override
            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onSubscriptionProcess.onError(statusCode, headers, responseString, throwable);
            }
        }).doIdentification();
    }
}
