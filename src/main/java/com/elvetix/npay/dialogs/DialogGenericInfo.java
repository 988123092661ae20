/*
 * Shows a non-cancelable information dialog with one button. The message appears in the layout's
 * subscription-title view in a thin Roboto face. Tapping accept calls the optional listener and
 * then closes the dialog, and that button is the only way to close it.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvetix.npay.R;
import com.elvetix.npay.utils.EasyFonts;

import org.buraktamturk.loadingview.LoadingView;

public final class DialogGenericInfo {

    /**
     * Called once when accept is tapped, before the dialog closes.
     */
    public interface OnDialogGenericInfo {
        void onPushButton();
    }

    static public final class Builder extends BaseDialog {

        private LoadingView loadingView;
        private Context mContext;
        private Dialog dialog;

        private String title, message;

        private Button btnAccept;

        private OnDialogGenericInfo onDialogGenericInfo;
        private TextView text_title;
        private TextView text_title_subscription;

        public Builder(Context context, String title, String message) {
            this.mContext = context;
            this.title = title;
            this.message = message;
        }

        /**
         * Optional. It returns this for chaining before build; without it, accept only closes the
         * dialog.
         */
        public Builder onEvent(OnDialogGenericInfo onDialogGenericInfo){
            this.onDialogGenericInfo = onDialogGenericInfo;
            return this;
        }

        public void build() {
            initUI();
        }

        private void initUI() {
            this.dialog = new Dialog(mContext);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.dialog_unsubscribe);
            // Not cancelable, so back and outside touches are ignored.
            this.dialog.setCancelable(false);

            loadingView = (LoadingView) dialog.findViewById(R.id.npay_subscribedLoading);

            btnAccept = (Button) dialog.findViewById(R.id.npay_btnAccept);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDialogGenericInfo != null)
                        onDialogGenericInfo.onPushButton();

                    dialog.dismiss();
                }
            });

            text_title_subscription = (TextView) dialog.findViewById(R.id.npay_dynamic_title_subscription);
            text_title_subscription.setTypeface(EasyFonts.robotoThin(mContext));

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(lp);

            // setLoading(false) keeps the spinner hidden, and the loading text is set anyway.
            loadingView.setLoading(false);
            loadingView.setText(mContext.getString(R.string.dialog_loading));

            // A null message leaves the view empty.
            text_title_subscription.setText(message);
        }
    }
}
