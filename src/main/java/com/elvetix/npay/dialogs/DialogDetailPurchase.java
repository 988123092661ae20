/*
 * Shows a purchase-detail dialog for one sku. It opens non-cancelable with a loader, requests the
 * in-app catalogue, then finds the sku among consumable and non-consumable items to fill name,
 * price and currency. Results reach the caller only through the optional OnDialogNPay listener:
 * the buttons report onOK or onCancel, while a failed request, a parse exception or an unmatched
 * sku reports onErrorResponse, and each of these closes the dialog. Tapping the terms text opens a
 * country page, taking the country from the stored credentials, then from an IP geolocation
 * request, then from the device locale.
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.models.catalogservice.Consumable;
import com.elvetix.npay.models.catalogservice.Detail;
import com.elvetix.npay.models.catalogservice.NonConsumable;
import com.elvetix.npay.models.datasets.CatalogServiceResponse;
import com.elvetix.npay.models.location.LocationResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;
import com.elvetix.npay.utils.LanguageUtils;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

/**
 * Holds nothing but the nested Builder, which builds and runs the dialog.
 */
public final class DialogDetailPurchase {

    /**
     * Each build call creates a new Dialog and sends a new catalogue request, so one Builder built
     * twice shows two dialogs and its view fields then refer to the most recent one.
     */
    static public final class Builder extends BaseDialog {

        private LoadingView loadingView;
        private Context mContext;
        private Dialog dialog;

        private Button btnOk;
        private Button btnCancel;

        /**
         * May stay null, since every call on it is null-checked. It is read when a button or
         * response fires, not copied at build.
         */
        private OnDialogNPay onDialogNPay;

        private TextView text_title;
        private TextView text_price;
        private TextView text_currency;
        private TextView text_frecuency;
        private TextView text_terms;

        /**
         * Compared with equals against each catalogue item's sku, so matching is exact and
         * case-sensitive. A sku found in neither list leaves the name empty and ends in the
         * 404-shaped error below.
         */
        private String sku;

        public Builder(Context context, String sku) {
            this.mContext = context;
            this.sku = sku;
        }

        /**
         * Returns this so it can be chained between the constructor and build.
         */
        public Builder onEvents(OnDialogNPay onDialogNPay) {
            this.onDialogNPay = onDialogNPay;
            return this;
        }

        /**
         * Shows the dialog with its loader first, then fills it when the catalogue response
         * arrives. Without onEvents the buttons and the error paths only close the dialog.
         */
        public void build() {
            initUI();
        }

        /**
         * Steps run in this order: layout and views, window size, show, loader, catalogue request,
         * then the show-screen tracker event.
         */
        private void initUI() {
            this.dialog = new Dialog(mContext);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.dialog_generic_detail);
            // Not cancelable, so back and outside touches do nothing. The dialog closes only
            // through the two buttons or the error paths below.
            this.dialog.setCancelable(false);

            loadingView = (LoadingView) dialog.findViewById(R.id.npay_confirm_subscription_loading);

            btnOk = (Button) dialog.findViewById(R.id.npay_btnConfirm);
            // The listener runs before dismiss, so onOK is called while the dialog is still
            // showing.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDialogNPay != null)
                        onDialogNPay.onOK();
                    dialog.dismiss();
                }
            });

            btnCancel = (Button) dialog.findViewById(R.id.npay_btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDialogNPay != null)
                        onDialogNPay.onCancel();
                    dialog.dismiss();
                }
            });

            this.text_title = (TextView) dialog.findViewById(R.id.item_name_dialog);
            this.text_price = (TextView) dialog.findViewById(R.id.item_price_dialog);
            this.text_currency = (TextView) dialog.findViewById(R.id.item_currency_dialog);
            this.text_frecuency = (TextView) dialog.findViewById(R.id.item_frecuency_dialog);
            this.text_terms = (TextView) dialog.findViewById(R.id.text_terms_dialog);

            // Only width and height differ from the window's current attributes, so the dialog
            // spans the screen width and wraps its content height. The params are applied after
            // show.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(lp);

            // The loader starts only after show, and both the failure and the success callbacks
            // stop it.
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));

            // The sdk key comes from Prefs, and the country code and carrier id come from the
            // credentials BaseDialog returns. All three are sent as parameters of the catalog
            // request.
            RequestParams params = new RequestParams();
            params.put("sdk_key", Prefs.getString("sdk_key",null) );
            params.put("country_code", getCredentials(mContext).getCountry_code());
            params.put("id_carrier", getCredentials(mContext).getId_carrier());

            NPayRestClient.get(ApiType.INAPP, "catalog/", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    // On failure the loader stops, the listener is told and the dialog closes.
                    loadingView.setLoading(false);
                    LogUtility.printGenericError(response);
                    if(onDialogNPay != null)
                        onDialogNPay.onErrorResponse(statusCode, headers, response, throwable);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    try {
                        // The loader is stopped before parsing, so an exception below never leaves
                        // it spinning; the catch reports the error and closes the dialog.
                        loadingView.setLoading(false);

                        // Gson gives null for an empty body, so data is null and every fill step
                        // is skipped with no error reported. The dialog then stays open with blank
                        // fields and working buttons.
                        CatalogServiceResponse data = new Gson().fromJson(response,CatalogServiceResponse.class);

                        String name = null;
                        String currency = null;
                        // amount holds hundredths and is divided by 100 at the end. It stays 0
                        // when no item matches.
                        int amount = 0;
                        double total = 0.00;
                        // A DecimalFormat built from a pattern uses the default locale's symbols,
                        // so 19.99 may show as 19,99 on a Spanish-language device.
                        DecimalFormat dFormat = new DecimalFormat("0.00");


                        if(data != null){
                            // es and pt pick their own name, and any other language the en one.
                            String setLang = Locale.getDefault().getLanguage();

                            // Each item's details list is read by position: 0 for es, 1 for en and
                            // 2 for pt. A matched item with fewer entries throws
                            // IndexOutOfBoundsException, which the catch below reports as an
                            // error.
                            for(int j = 0; j < data.getData().getConsumable().size(); j++){
                                if(data.getData().getConsumable().get(j).getSku().equals(sku)){
                                    amount = data.getData().getConsumable().get(j).getBilling().getAmount();
                                    currency = data.getData().getConsumable().get(j).getBilling().getCurrencyCode();

                                    switch (setLang) {
                                        case "es":
                                            name = data.getData().getConsumable().get(j).getDetails().get(0).getName();
                                            break;
                                        case "en":
                                        default:
                                            name = data.getData().getConsumable().get(j).getDetails().get(1).getName();
                                            break;
                                        case "pt":
                                            name = data.getData().getConsumable().get(j).getDetails().get(2).getName();
                                            break;
                                    }
                                }
                            }

                            // Both lists are scanned in full with no break, so a later match
                            // overwrites an earlier one. A sku present in both lists takes its
                            // amount, currency and name from the non-consumable entry.
                            for(int j = 0; j < data.getData().getNonConsumable().size(); j++){
                               if(data.getData().getNonConsumable().get(j).getSku().equals(sku)){
                                   amount = data.getData().getNonConsumable().get(j).getBilling().getAmount();
                                   currency = data.getData().getNonConsumable().get(j).getBilling().getCurrencyCode();
                                   switch (setLang) {
                                       case "es":
                                           name = data.getData().getNonConsumable().get(j).getDetails().get(0).getName();
                                           break;
                                       case "en":
                                       default:
                                           name = data.getData().getNonConsumable().get(j).getDetails().get(1).getName();
                                           break;
                                       case "pt":
                                           name = data.getData().getNonConsumable().get(j).getDetails().get(2).getName();
                                           break;
                                   }
                                }
                            }

                            // Dividing by the double 100.00 keeps the cents: amount 1999 gives
                            // 19.99, where integer division would give 19.
                            total = amount/100.00;
                            text_title.setText(name);
                            text_currency.setText(currency);
                            // Either way the price reads "$ " plus two decimals; for example,
                            // amount 150000 in COP shows "$ 1500.00". The currency code goes to
                            // its own view.
                            if("COP".equalsIgnoreCase(currency)){
                                text_price.setText("$ " + dFormat.format(total));
                            } else {
                                text_price.setText("$ " + dFormat.format(total) );
                            }
                            // The <u> tag is opened but not closed, so the underline covers
                            // everything after the title string.
                            text_terms.setText(Html.fromHtml(
                                    mContext.getString(R.string.npay_dialog_terms_title)+
                                            "<u> "+mContext.getString(R.string.terms_link)
                            ));

                            // The text holds no link of its own, so a tap reaches only the listener
                            // below, which opens the terms page chosen by country code.
                            text_terms.setMovementMethod(LinkMovementMethod.getInstance());
                            // Credentials are read again at tap time, so a country code stored
                            // after the dialog opened is still used.
                            text_terms.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(getCredentials(mContext).getCountry_code())){

                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(getCredentials(mContext).getCountry_code())));
                                        mContext.startActivity(browserIntent);
                                    } else {

                                        //We need to get country code
                                        //Request to geo locate
                                        NPayRestClient.get(ApiType.NO_TYPE, "http://ip-api.com/json/", null, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, String response) {
                                                // If the body parses to null, or anything else
                                                // throws, the error is only printed and no page
                                                // opens.
                                                try {

                                                    LocationResponse location = new Gson().fromJson(response,LocationResponse.class);
                                                    Log.i("LocationResponse",response);
                                                    // The looked-up code is trimmed before it picks the
                                                    // URL. The device locale is used only when the
                                                    // lookup returns no code.
                                                    if (!TextUtils.isEmpty(location.getCountryCode())) {

                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(location.getCountryCode().trim())));
                                                        mContext.startActivity(browserIntent);

                                                    } else {

                                                        //Lets get country code with device locale

                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(LanguageUtils.getCountryCode(mContext))));
                                                        mContext.startActivity(browserIntent);
                                                    }

                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                                // On failure the device locale picks the page.
                                                LogUtility.printGenericError("Error al intentar identificar country code: "+s);
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getUrlFromCountryCode(LanguageUtils.getCountryCode(mContext))));
                                                mContext.startActivity(browserIntent);
                                            }
                                        });

                                    }
                                }
                            });

                            // An empty name means no sku matched or its entry had no name. The
                            // listener then gets a 404-shaped body, and the dialog closes.
                            if(TextUtils.isEmpty(name) || name == null && total == 0.0){
                                if(onDialogNPay != null)
                                    onDialogNPay.onErrorResponse(404,null, Constants.JSON_STATUS_404,null);
                                // The loader was already stopped at the top of onSuccess; this
                                // repeats it just before the dialog closes.
                                loadingView.setLoading(false);
                                dialog.dismiss();
                            }

                        }

                    } catch (Exception e){
                        // A parse error or a missing list is reported as an error, and the dialog
                        // closes.
                        e.printStackTrace();
                        // Here i is the HTTP status of the successful response, passed on with the
                        // original body and the exception.
                        if(onDialogNPay != null)
                            onDialogNPay.onErrorResponse(i, headers, response, e);
                        dialog.dismiss();
                    }

                }
            });

            // Runs right after the request is sent and before any response, so the show-screen
            // event is logged once per build even when loading fails.
            new ElvetixTracker.Builder().showDetailScreen("on-demand",sku).createEvent();
        }
    }
}
