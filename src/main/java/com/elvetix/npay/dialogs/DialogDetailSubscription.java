/*
 * Shows a subscription-detail dialog for a service id. After showing with a loader, it asks
 * NPay.NPayBuilder for the recurring billing detail and fills name, billing period, currency and
 * price from the result. The constructor flags change only the buttons: doubleOptin relabels OK
 * and skips the accept tracker event, and repeat hides cancel. Button taps and the onError
 * callback reach the optional OnDialogNPay listener and close the dialog. The terms text opens a
 * country page chosen from credentials, an IP lookup or the device locale, and logs a tracker
 * event each time a page opens.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.NPay;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.models.location.LocationResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;
import com.elvetix.npay.utils.LanguageHelper;
import com.elvetix.npay.utils.LanguageUtils;
import com.elvetix.npay.utils.LogUtility;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

public final class DialogDetailSubscription {

    /**
     * As in the purchase builder, each build creates a new dialog and sends a new detail request.
     */
    static public final class Builder extends BaseDialog {

        private LoadingView loadingView;
        private Context mContext;
        private Dialog dialog;

        private Button btnOk;
        private Button btnCancel;

        private OnDialogNPay onDialogNPay;

        private TextView text_title;
        private TextView text_price;
        private TextView text_currency;
        private TextView text_frecuency;
        private TextView text_terms;

        private String idService;

        /**
         * Both flags default to false, and the two shorter constructors leave the flags they omit
         * at that default.
         */
        private boolean doubleOptin = false;
        private boolean repeat = false;

        public Builder(Context context, String idService) {
            this.mContext = context;
            this.idService = idService;
        }

        public Builder(Context context, String idService, boolean doubleOptin) {
            this.mContext = context;
            this.idService = idService;
            this.doubleOptin = doubleOptin;
        }

        public Builder(Context context, String idService, boolean doubleOptin, boolean isRepeat) {
            this.mContext = context;
            this.idService = idService;
            this.doubleOptin = doubleOptin;
            this.repeat = isRepeat;
        }

        public Builder onEvents(OnDialogNPay onDialogNPay) {
            this.onDialogNPay = onDialogNPay;
            return this;
        }

        public void build() { initUI(); }

        private void initUI() {
            this.dialog = new Dialog(mContext);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.dialog_generic_detail);
            // Cancelable, so back or an outside touch closes the dialog without any OnDialogNPay
            // call or tracker event.
            this.dialog.setCancelable(true);

            loadingView = (LoadingView) dialog.findViewById(R.id.npay_confirm_subscription_loading);

            this.text_title = (TextView) dialog.findViewById(R.id.item_name_dialog);
            this.text_price = (TextView) dialog.findViewById(R.id.item_price_dialog);
            this.text_currency = (TextView) dialog.findViewById(R.id.item_currency_dialog);
            this.text_frecuency = (TextView) dialog.findViewById(R.id.item_frecuency_dialog);
            this.text_terms = (TextView) dialog.findViewById(R.id.text_terms_dialog);

            btnOk = (Button) dialog.findViewById(R.id.npay_btnConfirm);
            // Without onEvents the buttons only close the dialog, as onError does.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches call onOK and close the dialog. Only the plain flow logs the
                    // accept event, and it does so before onOK.
                    if(doubleOptin){
                        if(onDialogNPay != null)
                            onDialogNPay.onOK();
                        dialog.dismiss();
                    } else {
                        new ElvetixTracker.Builder().acceptDetailScreen("subscription",idService).createEvent();
                        if(onDialogNPay != null)
                            onDialogNPay.onOK();
                        dialog.dismiss();
                    }
                }
            });

            btnCancel = (Button) dialog.findViewById(R.id.npay_btnCancel);
            // The cancel button's label is always replaced by the login_dialog string, whatever
            // the layout sets.
            btnCancel.setText(mContext.getString(R.string.login_dialog));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel event is logged before the listener runs.
                    new ElvetixTracker.Builder().cancelDetailScreen("subscription",idService).createEvent();
                    if(onDialogNPay != null)
                        onDialogNPay.onCancel();
                    dialog.dismiss();
                }
            });

            // The flags only relabel or hide buttons; they do not change the request.
            if(doubleOptin){
                btnOk.setText(mContext.getString(R.string.dialog_btn_optin));
            }

            // INVISIBLE keeps the button's space in the layout, so the confirm button does not
            // move.
            if(repeat){
                btnCancel.setVisibility(View.INVISIBLE);
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(lp);

            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));

            // The detail request goes through a fresh NPay.NPayBuilder. getDetail receives the
            // parsed result and the raw body, and onError receives the failure details.
            NPay.NPayBuilder npayBuilder = new NPay.NPayBuilder();
            npayBuilder.getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                @Override
                public void getDetail(DetailRecurringBillingResponse result, String response) {
                    // The loader stops before the null check, so a null result leaves the dialog
                    // open with empty fields and no listener call.
                    loadingView.setLoading(false);
                    if(result != null) {
                        String setLang = Locale.getDefault().getLanguage();

                        String name = null;
                        // Info entries are taken by position: 0 must carry es, 1 en and 2 pt. Any
                        // other language takes the en name.
                        switch (setLang) {
                            case "es":
                                name = result.getData().getInfo().get(0).getEs().getName();
                                break;
                            case "en":
                            default:
                                name = result.getData().getInfo().get(1).getEn().getName();
                                break;
                            case "pt":
                                name = result.getData().getInfo().get(2).getPt().getName();
                                break;
                        }

                        String frecuency = null;
                        String currency = null;
                        int amount = 0;
                        double total = 0.00;
                        DecimalFormat dFormat = new DecimalFormat("0.00");

                        // amount is in hundredths: 1999 gives a total of 19.99.
                        amount = result.getData().getHubDetails().getAmount();
                        total = amount/100.00;

                        currency = result.getData().getHubDetails().getCurrency();
                        frecuency = result.getData().getHubDetails().getInterval();
                        
                        text_title.setText(name);
                        text_frecuency.setText(LanguageHelper.getFrecuency(frecuency));
                        text_currency.setText(currency);
                        // COP shows the raw double and other currencies show two decimals. For
                        // example, amount 150000 gives "$1500.0" for COP and "$1500.00" otherwise,
                        // with the locale's decimal separator in the second case.
                        if(currency.equalsIgnoreCase("COP")){
                            text_price.setText("$" + total);
                        } else {
                            text_price.setText("$" + dFormat.format(total));
                        }
                        text_terms.setText(Html.fromHtml(
                                    mContext.getString(R.string.npay_dialog_terms_title)+
                                    "<u> "+mContext.getString(R.string.terms_link)
                                ));
                        text_terms.setMovementMethod(LinkMovementMethod.getInstance());
                        text_terms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Credentials are read at tap time. Every branch that opens a page
                                // logs the terms event right after startActivity.
                                if (!TextUtils.isEmpty(getCredentials(mContext).getCountry_code())){

                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(getCredentials(mContext).getCountry_code())));
                                    mContext.startActivity(browserIntent);
                                    new ElvetixTracker.Builder().termsAndConditions("true").createEvent();
                                } else {

                                    //We need to get country code
                                    //Request to geo locate
                                    NPayRestClient.get(ApiType.NO_TYPE, "http://ip-api.com/json/", null, new TextHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, String response) {
                                            // A null parse result, or any other exception, is only
                                            // printed, so no page opens and no event is logged.
                                            try {

                                                LocationResponse location = new Gson().fromJson(response,LocationResponse.class);
                                                Log.i("LocationResponse",response);
                                                if (!TextUtils.isEmpty(location.getCountryCode())) {

                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(location.getCountryCode().trim())));
                                                    mContext.startActivity(browserIntent);
                                                    new ElvetixTracker.Builder().termsAndConditions("true").createEvent();
                                                } else {

                                                    //Lets get country code with device locale

                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(LanguageUtils.getCountryCode(mContext))));
                                                    mContext.startActivity(browserIntent);
                                                    new ElvetixTracker.Builder().termsAndConditions("true").createEvent();
                                                }

                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                            LogUtility.printGenericError("Error al intentar identificar country code: "+s);
                                            // Without the lookup the device locale picks the page.
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(LanguageUtils.getCountryCode(mContext))));
                                            mContext.startActivity(browserIntent);
                                            new ElvetixTracker.Builder().termsAndConditions("true").createEvent();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The listener runs first, then the loader stops and the dialog closes.
                    if(onDialogNPay != null)
                        onDialogNPay.onErrorResponse(statusCode, headers, responseString,throwable);
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }
            });

            // Logged once per build, right after the request is sent and before any result
            // arrives.
            new ElvetixTracker.Builder().showDetailScreen("subscription",idService).createEvent();
        }


    }
}
