/*
 * Shows a non-cancelable, full-width loading dialog as soon as the Builder is constructed.
 * canceling() then posts a V2 request to cancel one subscription and reports the parsed response
 * or the error through OnDialogCanceling. The dialog is dismissed only inside the request's
 * handlers, so it stays on screen until canceling() has been called and its request completes.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnHttpHandler;
import com.elvetix.npay.models.datasets.SubscriptionCancelResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import org.buraktamturk.loadingview.LoadingView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class DialogCanceling {

	// Extends OnHttpHandler, which supplies the onError callback used on failure and on
	// unparseable bodies.
	public interface OnDialogCanceling extends OnHttpHandler {
		/**
		 * @param result Objeto serializado
		 */
		void onFinishRequest(SubscriptionCancelResponse result, String jsonResponse);
	}

	public static final class Builder extends BaseDialog{

		private Context mContext;
		private Dialog dialog;
		private OnDialogCanceling onDialogCanceling;
		private String idService;
		private String idSubscription;
		private LoadingView loadingView;

		/**
		 * The dialog appears here, during construction, before canceling() is called.
		 */
		public Builder(Context context, String idService, String idSubscription, OnDialogCanceling onDialogCanceling){
			mContext = context;
			this.idService = idService;
			this.idSubscription = idSubscription;
			this.onDialogCanceling = onDialogCanceling;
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

		/**
		 * The body sends the stored "sdk_key" preference as client_secret (null when none is
		 * stored) together with the service id.
		 */
		public void canceling(){
			loadingView.setLoading(true);
			loadingView.setText(mContext.getString(R.string.dialog_loading_canceling_sub));
			RequestParams requestParams = new RequestParams();
			requestParams.put("client_secret", Prefs.getString("sdk_key", null));
			requestParams.put("id_service", idService);

            // The subscription id goes into the path: an id of "abc" posts to
            // "subscription/abc/cancel".
            NPayRestClient.post(ApiType.V2, "subscription/"+ idSubscription +"/cancel", requestParams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtility.printConsole("Ocurrio un error al intentar cancelar la suscripcion." + responseString);
					// The failure handler passes the status, headers, body and throwable to the
					// listener unchanged.
					onDialogCanceling.onError(statusCode, headers, responseString, throwable);
					loadingView.setLoading(false);
					dialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// A body that Gson cannot map to SubscriptionCancelResponse is reported as an
					// error, and the dialog closes either way.
					try {
						onDialogCanceling.onFinishRequest(new Gson().fromJson(responseString, SubscriptionCancelResponse.class), responseString);
					} catch (JsonParseException e) {
						onDialogCanceling.onError(statusCode, headers, responseString, e);
					}
					loadingView.setLoading(false);
					dialog.dismiss();
				}
			});
		}
	}
}
