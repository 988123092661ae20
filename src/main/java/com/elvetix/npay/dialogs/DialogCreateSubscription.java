/*
 * Shows a non-cancelable loading dialog when the Builder is constructed. doSubscription() then
 * posts a V2 subscription request for one service, sending the stored MSISDN, preference values
 * and a keyword. The parsed response or a failure is reported through OnDoSubscription, and every
 * outcome dismisses the dialog.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import org.buraktamturk.loadingview.LoadingView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class DialogCreateSubscription {

	// Success receives both the parsed object and the raw JSON; the error callback carries no
	// status or body.
	public interface OnDoSubscription {
		/**
		 * @param result Objeto serializado
		 */
		void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse);
		void OnSubscriptionError();
	}

	public static final class Builder extends BaseDialog{

		private Context mContext;
		private Dialog dialog;
		private OnDoSubscription onDoSubscription;
		private String idService;
		private String keyword;
		private LoadingView loadingView;

		/**
		 * keyword stays null here, so doSubscription sends the stored "keyword" preference
		 * instead.
		 */
		public Builder(Context context, String idService, OnDoSubscription onDoSubscription){
			mContext = context;
            this.idService = idService;
            this.onDoSubscription = onDoSubscription;
            initUI();
		}

        /**
         * An explicit keyword given here is sent in place of the stored preference.
         */
        public Builder(Context context, String idService, String keyword, OnDoSubscription onDoSubscription){
            mContext = context;
            this.idService = idService;
            this.onDoSubscription = onDoSubscription;
            this.keyword = keyword;
            initUI();

        }

        @SuppressWarnings("ConstantConditions")
        private void initUI(){
            dialog = new Dialog(mContext);
            //noinspection ConstantConditions
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);

            loadingView = (LoadingView) dialog.findViewById(R.id.npay_loadingDialog);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }

		public void doSubscription(){
			loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_processing_subscription));
			RequestParams requestParams = new RequestParams();
            // client_secret and media come from stored preferences and are null when absent.
            requestParams.put("client_secret", Prefs.getString("sdk_key", null));
			requestParams.put("id_service", idService);
            requestParams.put("media", Prefs.getString("media", null));
            // Reads the credentials row from the database on every call; with an empty credentials
            // table the MSISDN is unset.
            requestParams.put("msisdn", getCredentials(mContext).getMsisdn());

            // A constructor keyword such as "PROMO" is sent even when the preference holds a
            // different value.
            if (keyword == null)
            requestParams.put("keyword", Prefs.getString("keyword", null));
            else
            requestParams.put("keyword", keyword);

            // Fixed endpoint: every subscription request goes to "subscription/cb/msisdn" on the
            // V2 API.
            NPayRestClient.post(ApiType.V2, "subscription/cb/msisdn", requestParams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, final String responseString, Throwable t) {
					// The status code and response body are dropped; the listener only learns that
					// the request failed.
					onDoSubscription.OnSubscriptionError();
					loadingView.setLoading(false);
					dialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// A parse failure or an exception from the callback is reported as an error,
					// and the dialog closes.
					try {
						onDoSubscription.onSubscriptionSuccess(new Gson().fromJson(responseString, SubscriptionCreatedResponse.class), responseString);
						loadingView.setLoading(false);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						onDoSubscription.OnSubscriptionError();
						loadingView.setLoading(false);
						dialog.dismiss();
					}
				}
			});
		}
	}


}
