/*
 * Shows a non-cancelable, full-width dialog asking the user to confirm cancelling a subscription
 * and reports the choice through OnDialogNPay. build() creates and shows the dialog with a loading
 * indicator, requests the service's recurring-billing details to fill in the title, and sends a
 * screen tracking event that uses the stored credentials. The Accept and Cancel buttons each send
 * their own tracking event, call onOK or onCancel, and dismiss the dialog. An empty detail list or
 * a failed request is forwarded through onErrorResponse and also closes the dialog.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvetix.npay.NPay;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class DialogCancelSubscription {

	public static final class Builder extends BaseDialog {

		private Context mContext;
		private Dialog dialog;
		private LoadingView loadingView;
        private Button btnAccept, btnCancel;
        private TextView text_title;
		private OnDialogNPay onDialogNPay;
        private String idService;

		/**
		 * Only stores its arguments; nothing is shown until build() is called.
		 */
		public Builder(Context mContext, String idService, OnDialogNPay onDialogNPay) {
			this.mContext = mContext;
            this.idService = idService;
			this.onDialogNPay = onDialogNPay;
		}

		/**
		 * Each call creates a new Dialog, starts a new detail request and sends a new screen
		 * event.
		 */
		public void build(){
            initUI();
		}

        @SuppressWarnings("ConstantConditions")
        private void initUI(){
            dialog = new Dialog(mContext);
            //noinspection ConstantConditions
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_cancel_subscription);
            dialog.setCancelable(false);

            loadingView = (LoadingView) dialog.findViewById(R.id.npay_subscribedLoading);

            btnAccept = (Button)dialog.findViewById(R.id.btnAcceptSubscription);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event is created before the listener is called and the dialog
                    // is dismissed.
                    new ElvetixTracker.Builder().confirmCancelSubscription("subscription", idService).createEvent();
                    onDialogNPay.onOK();
                    dialog.dismiss();
                }
            });

            btnCancel = (Button)dialog.findViewById(R.id.btnCancelSubscription);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ElvetixTracker.Builder().NoCancelSubscription("subscription", idService).createEvent();
                    onDialogNPay.onCancel();
                    dialog.dismiss();
                }
            });

            text_title = (TextView)dialog.findViewById(R.id.item_name_service);

            // Copies the window's current attributes so that only width and height change. They
            // are applied after dialog.show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);

            // The loading indicator stays on until the detail request calls back with a result or
            // an error.
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));

            new NPay.NPayBuilder().getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                @Override
                public void getDetail(DetailRecurringBillingResponse data, String rawResponse) {
                    loadingView.setLoading(false);
                    // An empty info list is reported as a 404 with Constants.JSON_STATUS_404 as
                    // the body, and the dialog closes without showing a title.
                    if (data.getData().getInfo().isEmpty()){
                        onDialogNPay.onErrorResponse(404, null, Constants.JSON_STATUS_404, null);
                        loadingView.setLoading(false);
                        dialog.dismiss();
                    }else {

                        String Localtitle = null;
                        String nameItem;

                        if (data != null) {

                            String language = Locale.getDefault().getLanguage();

                            // The info list is indexed by fixed position per language: Spanish at
                            // 0, English at 1, Portuguese at 2. Any other device language, for
                            // example "fr", matches no case, and the title is set to null.
                            switch (language) {
                                case "es": //spanish
                                    Localtitle = data.getData().getInfo().get(0).getEs().getName();
                                    break;
                                case "en": //english
                                    Localtitle = data.getData().getInfo().get(1).getEn().getName();
                                    break;
                                case "pt": //portuguese
                                    // This path reads position 2, so it needs at least three
                                    // entries in the info list.
                                    Localtitle = data.getData().getInfo().get(2).getPt().getName();
                                    break;
                            }

                            nameItem = Localtitle;
                            text_title.setText(nameItem);
                        }
                    }
                }

                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The error is forwarded only when a listener was given; the dialog is
                    // dismissed either way.
                    if (onDialogNPay != null) {
                        onDialogNPay.onErrorResponse(statusCode, headers, responseString,throwable);
                    }
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }
            });

            // Runs right after the request starts, without waiting for it. Each getCredentials
            // call opens the database again, and the MSISDN and customer id come from the stored
            // credentials row.
            new ElvetixTracker.Builder().cancelSubscriptionScreen("subscription", idService, getCredentials(mContext).getMsisdn(), getCredentials(mContext).getId_customer()).createEvent();
        }
	}
}
