/*
 * Tells the user that the subscription named by idService has been removed. build() shows a
 * non-cancelable dialog with a loading view, fetches the recurring billing detail to get the
 * service name, and builds a sentence from two string resources around that name. The accept
 * button only closes the dialog, and an error logs the response and closes it.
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
import com.elvetix.npay.utils.LogUtility;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

/**
 * Dialog que informa que el usuario fue dado de baja del servicio indicado por {@code idService}
 */
public final class DialogUnsubscribe {
    
   
    
    public final static class Builder extends BaseDialog {
        private Context mContext;
        private Dialog dialog;
        private LoadingView loadingView;
        private String idService;
        private TextView text_title_subscription;
        private Button btnAccept;
        
        /**
         * Only stores the arguments; build() must be called to show anything.
         */
        public Builder(Context context, String idService) {
            mContext = context;
            this.idService = idService;
        }
        
        public void build() {
            initUI();
        }
        
        private void initUI() {
            // Configuramos el dialog
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unsubscribe);
            dialog.setCancelable(false);
            
            // Obtenemos instancia de la vista
            loadingView = (LoadingView) dialog.findViewById(R.id.npay_subscribedLoading);
            btnAccept = (Button) dialog.findViewById(R.id.npay_btnAccept);
            // Closes the dialog without any callback, since this dialog offers no listener.
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            text_title_subscription = (TextView) dialog.findViewById(R.id.npay_dynamic_title_subscription);
            
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            
            // Mostramos la vista de carga
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));
        
            // The name is filled in asynchronously; until then only the loading view is shown.
            new NPay.NPayBuilder().getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                @Override
                public void getDetail(DetailRecurringBillingResponse response, String responseString) {
                   
                    // Ocultamos la vista de carga
                    loadingView.setLoading(false);
    
                    // Starts as an empty string, so an unmatched language gives a sentence with no
                    // service name between the two resource strings.
                    String description = "";
                    if (response != null) {
    
                        // Obtenemos el lenguaje que se va usar
                        String language = Locale.getDefault().getLanguage();
    
                        // es, en and pt read info index 0, 1 and 2 through the matching language
                        // getter.
                        switch (language) {
                            case "es":
                                description = response.getData().getInfo().get(0).getEs().getName();
                                break;
                            case "en":
                                description = response.getData().getInfo().get(1).getEn().getName();
                                break;
                            case "pt":
                                description = response.getData().getInfo().get(2).getPt().getName();
                                break;
                        }
                        
                        // A null response skips this step, leaving the title view unchanged.
                        text_title_subscription.setText(mContext.getString(R.string.the_service) + " " + description + " " + mContext.getString(R.string.has_been_removed));
                    }
                }
                
                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Errors are only logged and then close the dialog; nothing is reported to the
                    // caller.
                    LogUtility.printGenericError("Code: " + statusCode + " - " + responseString);
                    // Ocultamos la vista de carga
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }
            });
        }
    }
}
