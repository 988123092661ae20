/*
 * Shows the details of the subscription named by idService. build() opens a non-cancelable dialog
 * with a loading view, requests the recurring billing detail, then fills in the name, price,
 * currency and billing interval. When a detail result arrives, it also records a subscription
 * purchase event with the tracker; on an error it logs and closes the dialog. The accept button
 * fires the optional success listener before closing, so onEvents should be called before build().
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvetix.npay.NPay;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.LanguageHelper;
import com.elvetix.npay.utils.LogUtility;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

/**
 * Dialog que muestra el detalle de la suscripcion al servicio indicado por {@code idService}
 */
public final class DialogSubscribed {
    
    
    /**
     * Optional callback for the accept button; it runs only if it was set through onEvents.
     */
    public interface OnDialogSuccessfulSubscription {
        /**
         * Evento que se puede capturar al momento de haber sido suscrito exitosamente.
         */
        void onSuccessful();
    }
    
    public final static class Builder extends BaseDialog {
        private Context mContext;
        private Dialog dialog;
        private LoadingView loadingView;
        private String idService;
        private TextView text_title_subscription;
        private TextView text_price;
        private TextView text_currency;
        private TextView text_frecuency;
        private Button btnAccept;
        private OnDialogSuccessfulSubscription onDialogSuccessfulSubscription;
        
        /**
         * Only stores the arguments; nothing is shown until build() is called.
         */
        public Builder(Context context, String idService) {
            mContext = context;
            this.idService = idService;
        }
    
        /**
         * Evento que puede sobrescribir al momento de haber sido suscrito exitosamente.
         * @param onDialogSuccessfulSubscription listener del evento
         * @return este Builder
         */
        public Builder onEvents(OnDialogSuccessfulSubscription onDialogSuccessfulSubscription) {
            // May be left unset, because the click handler checks for null.
            this.onDialogSuccessfulSubscription = onDialogSuccessfulSubscription;
            return this;
        }
        
        /**
         * Each call creates and shows a new dialog and sends a new detail request.
         */
        public void build() {
            initUI();
        }
        
        private void initUI() {
            // Configuramos el dialog
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_subscribed);
            dialog.setCancelable(false);
            
            // Obtenemos instancia de la vista
            loadingView = (LoadingView) dialog.findViewById(R.id.npay_subscribedLoading);
            btnAccept = (Button) dialog.findViewById(R.id.btnAcceptSubscribed);
            // The listener fires before the dialog closes, and the button already works while the
            // detail is still loading.
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDialogSuccessfulSubscription != null) {
                        onDialogSuccessfulSubscription.onSuccessful();
                    }
                    dialog.dismiss();
                }
            });
    
            // Obtenemos las vistas de texto
            text_title_subscription = (TextView) dialog.findViewById(R.id.item_name_dialog);
            text_price = (TextView) dialog.findViewById(R.id.item_price_dialog);
            text_currency = (TextView) dialog.findViewById(R.id.item_currency_dialog);
            text_frecuency = (TextView) dialog.findViewById(R.id.item_frecuency_dialog);
    
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            
            // Mostramos la vista de carga
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));
    
            // The detail arrives asynchronously, so the text views stay empty until getDetail
            // runs.
            new NPay.NPayBuilder().getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                @Override
                public void getDetail(DetailRecurringBillingResponse result, String responseString) {
                    
                    
                    // Ocultamos la vista de carga
                    loadingView.setLoading(false);
    
                    String description = null;
                    
                    // A null result only hides the loading view, leaving the dialog open with
                    // empty fields and no tracker event.
                    if (result != null) {
    
                        // Obtenemos el lenguaje que se va usar
                        String language = Locale.getDefault().getLanguage();
    
                        // Each language reads its own info entry and getter: es uses index 0 with
                        // getEs, en index 1 with getEn, pt index 2 with getPt; any other language
                        // leaves description null.
                        switch (language) {
                            case "es":
                                description = result.getData().getInfo().get(0).getEs().getName();
                                break;
                            case "en":
                                description = result.getData().getInfo().get(1).getEn().getName();
                                break;
                            case "pt":
                                description = result.getData().getInfo().get(2).getPt().getName();
                                break;
                        }
    
                        String frecuencyResponse = null;
                        String currencyResponse = null;
                        int amount = 0;
                        double priceResponse = 0;
    
                        DecimalFormat dFormat = new DecimalFormat("0.00");
                        amount = result.getData().getHubDetails().getAmount();
                        // The amount is in hundredths and divided as a double, so 1990 gives 19.9.
                        priceResponse = (double) amount / 100;
                        currencyResponse = result.getData().getHubDetails().getCurrency();
                        frecuencyResponse = result.getData().getHubDetails().getInterval();
                        
                        text_title_subscription.setText(description);
                        text_frecuency.setText(LanguageHelper.getFrecuency(frecuencyResponse));
                        text_currency.setText(currencyResponse);
                        
                        // COP prices use the plain double text, for example "$19.9" or "$1500.0",
                        // while other currencies get two decimals, for example "$19.90".
                        if (currencyResponse.equalsIgnoreCase("COP")) {
                            text_price.setText("$" + priceResponse);
                        } else {
                            text_price.setText("$" + dFormat.format(priceResponse));
                        }
                        
                        // Tracker failures, including a missing credential, are caught, so they
                        // cannot affect the detail already on screen.
                        try {
    
                        // Registramos la compra correctamente para el Tracker
                        String id_custumer = BaseDialog.getCredentials(mContext).getId_customer();
                        String msisdn = BaseDialog.getCredentials(mContext).getMsisdn();
                        new ElvetixTracker.Builder().purchaseSuccessfully("subscription", idService, id_custumer, msisdn).createEvent();
                        } catch (Exception e) {
                        e.printStackTrace();
                        }
                    }
                    
                }
                
                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Errors log the status and body, then close the dialog; the success listener
                    // is not called.
                    LogUtility.printGenericError("Code: " + statusCode + " - " + responseString);
                    // Ocultamos la vista de carga
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }
            });
        }
    }
}
