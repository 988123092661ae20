/*
 * Runs a single in-app purchase for one sku behind a loading dialog the user cannot cancel.
 * Creating the inner Builder shows the dialog and at once fetches the catalog. The catalog handler
 * finds the sku, fills in the item fields and only then calls makePurchase, which posts the
 * checkout. The catalog lookup and the checkout share their data through the Builder's fields
 * (id_item, item_name, description, id_rate, subtotal), so makePurchase must run after the lookup.
 * The outcome reaches OnQuickCheckoutResponse through onResponse or onError straight away, and
 * through onFinish only when the user presses the button of the follow-up info dialog.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnQuickCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayItemCheckout;
import com.elvetix.npay.models.checkout.PurchaseResult;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CatalogServiceResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

/**
 * Dialog que hace el proceso de compra
 */
public class DialogPurchasing {
    
    /**
     * This Builder has no build step: the constructor itself starts the dialog and both requests,
     * so each instance drives one purchase attempt.
     */
    public final static class Builder extends BaseDialog {
        private Context mContext;
        /**
         * Loading dialog that stays open across both requests; it is dismissed on the catalog
         * failure path and at the end of the checkout handlers.
         */
        private Dialog dialog;
        private LoadingView loadingView;
        /**
         * Receives the checkout outcome; it is only called from the checkout handlers, never when
         * the catalog request fails.
         */
        private OnQuickCheckoutResponse onQuickCheckoutResponse;
        /**
         * Product code searched for in both catalog lists; it is compared with equals, so case and
         * spacing must match exactly.
         */
        private String sku;
        /**
         * Passed through to the checkout as item_type and stored as text in a pending record; it
         * plays no part in the catalog lookup.
         */
        private int type;
        /**
         * Filled from the matching catalog item in getCatalog and read by makePurchase; it stays
         * null if no item matches or the language is not es, en or pt.
         */
        private String id_item;
        private String description;
        private String item_name;
        private String id_rate;
        /**
         * Catalog amount divided by 100 with integer division, so an amount of 1999 gives 19; it
         * is set for any sku match whatever the language, and stays 0 if nothing matches.
         */
        private int subtotal;
        
        /**
         * Stores the arguments and starts the flow at once; the listener must not be null, because
         * the checkout handlers call it without a check.
         */
        public Builder(Context context, String sku, int type, OnQuickCheckoutResponse onQuickCheckoutResponse) {
            mContext = context;
            this.type = type;
            this.sku = sku;
            this.onQuickCheckoutResponse = onQuickCheckoutResponse;
            initUI();
        }
        
        /**
         * Builds and shows the non-cancelable loading dialog, then starts the catalog request; the
         * user cannot back out, so the dialog only closes through the request handlers.
         */
        private void initUI() {
            // Configuramos el dialog
            dialog = new Dialog(mContext);
            // The no-title feature must be requested before setContentView, because Android throws
            // if a feature is requested after the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
            
            // Obtenemos instancia de la vista
            loadingView = (LoadingView) dialog.findViewById(R.id.npay_loadingDialog);
            
            // Establecemos el texto por default
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading_purchase));
            
            // Starts from the window's current attributes so that only the size changes: the width
            // fills the screen and the height fits the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            
            dialog.show();
            
            // The catalog request is asynchronous, so initUI returns while the loading view is
            // still spinning.
            getCatalog();
        }
        
        
        /**
         * Fetches the catalog for the stored sdk_key and for the credential's country and carrier,
         * then turns sku into the item fields that makePurchase sends.
         */
        private void getCatalog() {
            RequestParams params = new RequestParams();
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            // getCredentials is called once for each parameter, and each call must return a
            // credential, because a null one throws here before any request is sent.
            params.put("country_code", BaseDialog.getCredentials(mContext).getCountry_code());
            params.put("id_carrier", BaseDialog.getCredentials(mContext).getId_carrier());
            
            NPayRestClient.get(ApiType.INAPP, "catalog/", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Ocultamos la vista de carga
                    loadingView.setLoading(false);
                    // Closes the dialog without calling the listener and without starting a
                    // checkout.
                    dialog.dismiss();
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Any exception from parsing or from the lookups below, such as a missing data
                    // block or a short details list, is caught and printed, and makePurchase is
                    // then not reached.
                    try {
                        
                        // Ocultamos la vista de carga
                        loadingView.setLoading(false);
                        
                        // Gson returns null for an empty body, which the next check covers;
                        // malformed JSON throws instead and ends up in the catch.
                        CatalogServiceResponse catalogResponse = new Gson().fromJson(responseString, CatalogServiceResponse.class);
                        
                        if (catalogResponse != null) {
                            
                            // Obtenemos el lenguaje que se va usar
                            String language = Locale.getDefault().getLanguage();
                            
                            
                            // Scans every consumable item; if the sku appears more than once, the
                            // last match wins, because each match overwrites the fields.
                            for (int i = 0; i < catalogResponse.getData().getConsumable().size(); i++) {
                                if (catalogResponse.getData().getConsumable().get(i).getSku().equals(sku)) {
                                    // The amount is turned into an int before the division, so any
                                    // fraction in it is dropped before dividing.
                                    subtotal = catalogResponse.getData().getConsumable().get(i).getBilling().getAmount().intValue() / 100;
                                    // The device language picks the details entry by position: es
                                    // reads index 0, en index 1 and pt index 2, so the list must
                                    // hold at least three entries in that order. Any other
                                    // language matches no case and leaves id_item, item_name,
                                    // description and id_rate untouched, while subtotal is still
                                    // set.
                                    switch (language) {
                                        case "es":
                                            id_item = catalogResponse.getData().getConsumable().get(i).getIdItem();
                                            item_name = catalogResponse.getData().getConsumable().get(i).getDetails().get(0).getName();
                                            description = catalogResponse.getData().getConsumable().get(i).getDetails().get(0).getDescription();
                                            id_rate = catalogResponse.getData().getConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "en":
                                            id_item = catalogResponse.getData().getConsumable().get(i).getIdItem();
                                            item_name = catalogResponse.getData().getConsumable().get(i).getDetails().get(1).getName();
                                            description = catalogResponse.getData().getConsumable().get(i).getDetails().get(1).getDescription();
                                            id_rate = catalogResponse.getData().getConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "pt":
                                            id_item = catalogResponse.getData().getConsumable().get(i).getIdItem();
                                            item_name = catalogResponse.getData().getConsumable().get(i).getDetails().get(2).getName();
                                            description = catalogResponse.getData().getConsumable().get(i).getDetails().get(2).getDescription();
                                            id_rate = catalogResponse.getData().getConsumable().get(i).getBilling().getIdRate();
                                            break;
                                    }
                                    
                                }
                            }
                            
                            // Non-consumables are scanned after consumables under the same rules,
                            // so a sku found in both lists ends up with the non-consumable values.
                            for (int i = 0; i < catalogResponse.getData().getNonConsumable().size(); i++) {
                                if (catalogResponse.getData().getNonConsumable().get(i).getSku().equals(sku)) {
                                    subtotal = catalogResponse.getData().getNonConsumable().get(i).getBilling().getAmount().intValue() / 100;
                                    switch (language) {
                                        case "es":
                                            id_item = catalogResponse.getData().getNonConsumable().get(i).getIdItem();
                                            item_name = catalogResponse.getData().getNonConsumable().get(i).getDetails().get(0).getName();
                                            description = catalogResponse.getData().getNonConsumable().get(i).getDetails().get(0).getDescription();
                                            id_rate = catalogResponse.getData().getNonConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "en":
                                            id_item = catalogResponse.getData().getNonConsumable().get(i).getIdItem();
                                            item_name = catalogResponse.getData().getNonConsumable().get(i).getDetails().get(1).getName();
                                            description = catalogResponse.getData().getNonConsumable().get(i).getDetails().get(1).getDescription();
                                            id_rate = catalogResponse.getData().getNonConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "pt":
                                            id_item = catalogResponse.getData().getNonConsumable().get(i).getIdItem();
                                            item_name = catalogResponse.getData().getNonConsumable().get(i).getDetails().get(2).getName();
                                            description = catalogResponse.getData().getNonConsumable().get(i).getDetails().get(2).getDescription();
                                            id_rate = catalogResponse.getData().getNonConsumable().get(i).getBilling().getIdRate();
                                            break;
                                    }
                                    
                                }
                            }
                            
                            // Runs for every parsed response, even when no item matched; in that
                            // case the item fields are still null and subtotal is 0.
                            makePurchase();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    
                }
            });
            
            
        }
        
        /**
         * Metodo encargado de hacer la compra
         */
        private void makePurchase() {
            // Mostramos la vista de carga
            loadingView.setLoading(true);
            
            // Obtenemos las credenciales de usuario
            NPayCredential npayCredential = getCredentials(mContext);
            // These locals are kept for the pending record built in the checkout callback; the
            // anonymous handler can read them because they are effectively final.
            String id_customer = npayCredential.getId_customer();
            String msisdn = npayCredential.getMsisdn();
            String mobile_account_token = npayCredential.getMobile_account_token();
            String uuid = npayCredential.getUuid();
            
            // Creamos peticion
            RequestParams params = new RequestParams();
            // Each field filled by the catalog lookup goes into the request; language_code is read
            // again from the current locale, not saved from getCatalog.
            params.put("id_item", id_item);
            params.put("description", description);
            params.put("item_name", item_name);
            params.put("id_rate", id_rate);
            params.put("language_code", Locale.getDefault().getLanguage());
            params.put("sku", sku);
            params.put("item_type", type);
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            params.put("id_customer", npayCredential.getId_customer());
            params.put("msisdn", npayCredential.getMsisdn());
            params.put("mobile_account_token", npayCredential.getMobile_account_token());
            params.put("uuid", npayCredential.getUuid());
            params.put("profile", "");
            // subtotal is sent as its decimal text, so 19 becomes "19".
            params.put("subtotal", String.valueOf(subtotal));
            
            // Posts the checkout; both handlers report the outcome to the listener and close the
            // loading dialog.
            NPayRestClient.post(ApiType.INAPP, "checkout/", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    
                    // The failure info dialog is built first, but onFinish(PURCHASE_ERROR) only
                    // fires later, when the user presses its button, after onError below has
                    // already run.
                    new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail))
                    .onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                        @Override
                        public void onPushButton() {
                            onQuickCheckoutResponse.onFinish(PurchaseResult.PURCHASE_ERROR);
                        }
                    }).build();
                    
                    // onError receives the raw status, headers, body and exception for any
                    // transport or HTTP failure.
                    onQuickCheckoutResponse.onError(statusCode, headers, responseString, throwable);
                    
                    // Ocultamos la vista de carga
                    loadingView.setLoading(false);
                    
                    dialog.dismiss();
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        
                        // Parseamos el JSON de response a clase
                        NPayCheckoutResponse nPayCheckoutResponse = new Gson().fromJson(responseString, NPayCheckoutResponse.class);
                        
                        // Compared with the literal "success"; a missing data block or status
                        // throws and is handled by the catch at the end of this method.
                        if (nPayCheckoutResponse.getData().getStatus().equals("success")) {
                            
                            new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_detail), mContext.getString(R.string.description_dialog_purchase_detail)).onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                                @Override
                                public void onPushButton() {
                                    onQuickCheckoutResponse.onFinish(PurchaseResult.PURCHASE_SUCCESSFUL);
                                }
                            }).build();
                            
                        } else {
                            // Revisamos las causas por la que no fue exitosa la transaccion
                            if (nPayCheckoutResponse.getData().getFailureCode().equals("2")) {
                                // Failure code "2" leads to a stored pending charge only when the
                                // charge_pending flag is true; when the flag is false or absent,
                                // the generic failure dialog is shown.
                                if (Prefs.getBoolean("charge_pending", false)) {
                                    // Revisamos si no existe ya registra en la base de datos este item_id
                                    if (BaseDialog.getItemPurchases(mContext, id_item) == null) {
                                        // Revisamos que no este lleno la tabla de item de la base de datos
                                        if (!BaseDialog.isPurchaseTableFull(mContext)) {
                                            
                                            // A record is stored only if none exists yet for
                                            // id_item and the table is not full; it holds the same
                                            // values the checkout sent, plus the id_tx returned
                                            // for it.
                                            NPayItemCheckout nPayItemCheckout = new NPayItemCheckout();
                                            nPayItemCheckout.setId_item(id_item);
                                            nPayItemCheckout.setId_tx(nPayCheckoutResponse.getData().getIdTx());
                                            nPayItemCheckout.setDescription(description);
                                            nPayItemCheckout.setItem_name(item_name);
                                            nPayItemCheckout.setId_rate(id_rate);
                                            nPayItemCheckout.setLanguage_code(Locale.getDefault().getLanguage());
                                            nPayItemCheckout.setSku(sku);
                                            // item_type is stored as text here, while the request
                                            // sent it as an int.
                                            nPayItemCheckout.setItem_type(String.valueOf(type));
                                            nPayItemCheckout.setSdk_key(Prefs.getString("sdk_key", null));
                                            nPayItemCheckout.setId_customer(id_customer);
                                            nPayItemCheckout.setMsisdn(msisdn);
                                            nPayItemCheckout.setMobile_account_token(mobile_account_token);
                                            nPayItemCheckout.setUuid(uuid);
                                            nPayItemCheckout.setProfile("");
                                            nPayItemCheckout.setSubtotal(subtotal);
                                            
                                            // Saved before the dialog is shown, so the record
                                            // exists even if the user never presses the button.
                                            BaseDialog.addItemPurchase(mContext, nPayItemCheckout);
                                            
                                           new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_no_money)).onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                                                @Override
                                                public void onPushButton() {
                                                    // INSUFFICIENT_BALANCE is reported only on this
                                                    // path, where a pending record was actually stored.
                                                    onQuickCheckoutResponse.onFinish(PurchaseResult.INSUFFICIENT_BALANCE);
                                                }
                                            }).build();
                                            
                                        } else {
    
                                            // Reached when the purchase table is full: no record
                                            // is saved and the result is a plain PURCHASE_ERROR.
                                            new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail))
                                            .onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                                                @Override
                                                public void onPushButton() {
                                                    onQuickCheckoutResponse.onFinish(PurchaseResult.PURCHASE_ERROR);
                                                }
                                            }).build();
                                            
                                        }
                                    } else {
                                        // El item de la compra ya existe en la base de datos
                                        // Por lo que el pago se esta realizando aun y no se han recibido las confirmaciones
                                        new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail))
                                        .onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                                            @Override
                                            public void onPushButton() {
                                                onQuickCheckoutResponse.onFinish(PurchaseResult.PURCHASE_ERROR);
                                            }
                                        }).build();
                                        
                                    }
                                } else {
                                    // Los cargos pendientes no estan habilitados
                                    new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail))
                                    .onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                                        @Override
                                        public void onPushButton() {
                                            onQuickCheckoutResponse.onFinish(PurchaseResult.PURCHASE_ERROR);
                                        }
                                    }).build();
                                    
                                }
                            } else {
                                // Error distinto a saldo insuficiente
                                new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail))
                                .onEvent(new DialogGenericInfo.OnDialogGenericInfo() {
                                    @Override
                                    public void onPushButton() {
                                        onQuickCheckoutResponse.onFinish(PurchaseResult.PURCHASE_ERROR);
                                    }
                                }).build();
                            }
                        }
                        
                        
                        // onResponse runs for every parsed response, whichever branch was taken,
                        // and before the user can answer the info dialog, so it comes before
                        // onFinish.
                        onQuickCheckoutResponse.onResponse(nPayCheckoutResponse, responseString);
                        // Ocultamos la vista de carga
                        loadingView.setLoading(false);
                        // The loading dialog closes only after the listener has received the
                        // response.
                        dialog.dismiss();
                    } catch (Exception e) {
                        // Parse errors and missing fields end up here; the listener is not called
                        // on this path.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
}
