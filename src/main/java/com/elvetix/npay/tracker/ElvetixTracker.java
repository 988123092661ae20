package com.elvetix.npay.tracker;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;

/**
 * The tracker class for tracking events.
 */
public final class ElvetixTracker {

	/** The Constant DETAIL_VIEW. */
	private static final String DETAIL_VIEW = "DETAIL_VIEW";

	/** The Constant DETAIL_ACCEPT. */
	private static final String DETAIL_ACCEPT = "DETAIL_ACCEPT";

	/** The Constant DETAIL_CANCEL. */
	private static final String DETAIL_CANCEL = "DETAIL_CANCEL";

	/** The Constant PIN_VIEW. */
	private static final String PIN_VIEW = "PIN_VIEW";

	/** The Constant PIN_SENT. */
	private static final String PIN_SENT = "PIN_SENT";

	/** The Constant PIN_SENT_SUCSSES. */
	private static final String PIN_SENT_SUCSSES = "PIN_SENT_SUCSSES";

	/** The Constant PIN_SENT_UNSUCSSES. */
	private static final String PIN_SENT_UNSUCSSES = "PIN_SENT_UNSUCSSES";

	/** The Constant PIN_NOSENT. */
	private static final String PIN_NOSENT = "PIN_NOSENT";

	/** The Constant PIN_VALID. */
	private static final String PIN_VALID = "PIN_VALID";

	/** The Constant PIN_VALID_CANCEL. */
	private static final String PIN_VALID_CANCEL = "PIN_VALID_CANCEL";

	/** The Constant PURCHASES_SUCCESS. */
	private static final String PURCHASES_SUCCESS = "PURCHASES_SUCCESS";

	/** The Constant PURCHASES_UNSUCCESS. */
	private static final String PURCHASES_UNSUCCESS = "PURCHASES_UNSUCCESS";

	/** The Constant CANCEL_VIEW. */
	private static final String CANCEL_VIEW = "CANCEL_VIEW";

	/** The Constant CANCEL_ACCEPT. */
	private static final String CANCEL_ACCEPT = "CANCEL_ACCEPT";

	/** The Constant CANCEL_NO_ACCEPT. */
	private static final String CANCEL_NO_ACCEPT = "CANCEL_NO_ACCEPT";

	/** The Constant CANCEL_SUCCESS. */
	private static final String CANCEL_SUCCESS = "CANCEL_SUCCESS";

	/** The Constant CANCEL_UNSUCCESS. */
	private static final String CANCEL_UNSUCCESS = "CANCEL_UNSUCCESS";

	/** The Constant SMO. */
	private static final String SMO = "SMO";

	/** The Constant MIC. */
	private static final String MIC = "MIC";

	/** The Constant HE. */
	private static final String HE = "HE";
	
	private static final String TERMS_VIEW = "TERMS_VIEW";

	/** The Constant ENDPOINT_TRACKER. */
	private static final String ENDPOINT_TRACKER = "https://tracker.payments.example/monitor_latam/in.php";

	/** The Constant PRISMA_TRACKER_TAG. */
	private static final String PRISMA_TRACKER_TAG = "PRISMA_TRACKER";

	/**
	 * Collects the request parameters for one tracking event. The constructor adds the device and
	 * SDK fields, an event method adds its own fields and the vc_event name, and createEvent sends
	 * them. RequestParams keeps one value per key, so calling two event methods on one builder
	 * leaves the last vc_event and mixes the fields of both.
	 */
	public static final class Builder {

		/** The request params. */
		private RequestParams requestParams;

		/**
		 * Instantiates a new builder.
		 */
		public Builder() {
			requestParams = new RequestParams();

			// Stays null when the lookup below throws, which leaves android_version out of the
			// request.
			String osName = null;
			// Takes the release name from the name of a public field of Build.VERSION_CODES,
			// picked by SDK_INT. Any exception here is only printed.
			try {

				// Get the public fields.
				Field[] declaredFields = Build.VERSION_CODES.class.getFields();
				// Get the release name.

				osName = declaredFields[Build.VERSION.SDK_INT + 1].getName();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestParams.put("user", "YOUR_TRACKER_USER");
			requestParams.put("pass", "YOUR_TRACKER_PASSWORD");
			// command and the fields below are sent with every event, whichever event method
			// follows.
			requestParams.put("command", "LOGNPAYSDK");
			// These preference keys must be saved before a builder is made. A missing one reads as
			// null, and RequestParams skips null values, so that key is left out.
			requestParams.put("android_id", Prefs.getString("android_device_id", null));
			requestParams.put("android_version", osName);
			requestParams.put("client_secret", Prefs.getString("sdk_key", null));
			// Platform API level and release string, for example "28 (9)" on API 28 with release
			// 9.
			requestParams.put("sdk_version", String.valueOf(android.os.Build.VERSION.SDK_INT) + " (" + String.valueOf(android.os.Build.VERSION.RELEASE) + ")");
			requestParams.put("country", Prefs.getString("android_device_country", null));
		}

		/**
		 * Show detail screen.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder showDetailScreen(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", DETAIL_VIEW);
			return this;
		}

		/**
		 * Accept detail screen.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder acceptDetailScreen(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", DETAIL_ACCEPT);
			return this;
		}

		/**
		 * Cancel detail screen.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder cancelDetailScreen(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", DETAIL_CANCEL);
			return this;
		}

		/**
		 * Pin detail screen.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder pinDetailScreen(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", PIN_VIEW);
			return this;
		}

		/**
		 * Send pin.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param msisd
		 *            the msisd
		 * @param selected_country
		 *            the selected_country
		 * @param carrier
		 *            the carrier
		 * @return this
		 */
		public ElvetixTracker.Builder sendPinScreen(String item_type, String item, String msisd, String selected_country, String carrier) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			// The phone number goes under the key msisd in all PIN events; the purchase and cancel
			// events use msisdn.
			requestParams.put("msisd", msisd);
			requestParams.put("selected_country", selected_country);
			requestParams.put("carrier", carrier);
			requestParams.put("vc_event", PIN_SENT);
			return this;
		}

		/**
		 * Send pin successfully.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param msisd
		 *            the msisd
		 * @param selected_country
		 *            the selected_country
		 * @param carrier
		 *            the carrier
		 * @param pin_id
		 *            the pin_id
		 * @return this
		 */
		public ElvetixTracker.Builder sendPinSuccessfully(String item_type, String item, String msisd, String selected_country, String carrier, String pin_id) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("msisd", msisd);
			requestParams.put("selected_country", selected_country);
			requestParams.put("carrier", carrier);
			requestParams.put("pin_id", pin_id);
			requestParams.put("vc_event", PIN_SENT_SUCSSES);
			return this;
		}

		/**
		 * Send pin unsuccessfully.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param msisd
		 *            the msisd
		 * @param selected_country
		 *            the selected_country
		 * @param carrier
		 *            the carrier
		 * @param pin_id
		 *            the pin_id
		 * @return this
		 */
		public ElvetixTracker.Builder sendPinUnsuccessfully(String item_type, String item, String msisd, String selected_country, String carrier, String pin_id) {
			requestParams.put("item_type", item_type);
			requestParams.put("item_m", item);
			requestParams.put("msisd", msisd);
			requestParams.put("selected_country", selected_country);
			requestParams.put("carrier", carrier);
			requestParams.put("pin_id", pin_id);
			requestParams.put("vc_event", PIN_SENT_UNSUCSSES);
			return this;
		}

		/**
		 * Cancel send pin.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder cancelSendPin(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", PIN_NOSENT);
			return this;
		}

		/**
		 * Confirm send pin.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param package_name
		 *            the package_name
		 * @param msisdn
		 *            the msisdn
		 * @param carrier
		 *            the carrier
		 * @param selected_country
		 *            the selected_country
		 * @param pin
		 *            the pin
		 * @return this
		 */
		public ElvetixTracker.Builder confirmSendPin(String item_type, String item, String package_name, String msisdn, String carrier, String selected_country, String pin) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			// This is the only event that also sends the package name.
			requestParams.put("package_name", package_name);
			requestParams.put("msisd", msisdn);
			requestParams.put("carrier", carrier);
			requestParams.put("selected_country", selected_country);
			// The entered PIN itself is sent here; the other PIN events send at most pin_id.
			requestParams.put("pin", pin);
			requestParams.put("vc_event", PIN_VALID);
			return this;
		}

		/**
		 * Cancel confirmation validate pin.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param msisdn
		 *            the msisdn
		 * @param carrier
		 *            the carrier
		 * @param selected_country
		 *            the selected_country
		 * @param pin_id
		 *            the pin_id
		 * @return this
		 */
		public ElvetixTracker.Builder cancelConfirmationValidatePin(String item_type, String item, String msisdn, String carrier, String selected_country, String pin_id) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("msisd", msisdn);
			requestParams.put("carrier", carrier);
			requestParams.put("selected_country", selected_country);
			requestParams.put("pin_id", pin_id);
			requestParams.put("vc_event", PIN_VALID_CANCEL);
			return this;
		}

		/**
		 * Purchase successfully.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param identification
		 *            the identification
		 * @param msisdn
		 *            the msisdn
		 * @return this
		 */
		public ElvetixTracker.Builder purchaseSuccessfully(String item_type, String item, String identification, String msisdn) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("identification", identification);
			requestParams.put("msisdn", msisdn);
			requestParams.put("vc_event", PURCHASES_SUCCESS);
			return this;
		}

		/**
		 * Purchase unsuccessfully.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param id_user
		 *            the id_user
		 * @param msisdn
		 *            the msisdn
		 * @return this
		 */
		public ElvetixTracker.Builder purchaseUnsuccessfully(String item_type, String item, String id_user, String msisdn) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("id_user", id_user);
			requestParams.put("msisdn", msisdn);
			requestParams.put("vc_event", PURCHASES_UNSUCCESS);
			return this;
		}

		/**
		 * Cancel subscription screen.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @param msisdn
		 *            the msisdn
		 * @param id_user
		 *            the id_user
		 * @return this
		 */
		public ElvetixTracker.Builder cancelSubscriptionScreen(String item_type, String item, String msisdn, String id_user) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("msisdn", msisdn);
			requestParams.put("id_user", id_user);
			requestParams.put("vc_event", CANCEL_VIEW);
			return this;
		}

		/**
		 * Confirm cancel subscription.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder confirmCancelSubscription(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", CANCEL_ACCEPT);
			return this;
		}

		/**
		 * No cancel subscription.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder NoCancelSubscription(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", CANCEL_NO_ACCEPT);
			return this;
		}

		/**
		 * Cancel subscription successfully.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder cancelSubscriptionSuccessfully(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", CANCEL_SUCCESS);
			return this;
		}

		/**
		 * Cancel subscription unsuccessfully.
		 *
		 * @param item_type
		 *            the item_type
		 * @param item
		 *            the item
		 * @return this
		 */
		public ElvetixTracker.Builder cancelSubscriptionUnsuccessfully(String item_type, String item) {
			requestParams.put("item_type", item_type);
			requestParams.put("item", item);
			requestParams.put("vc_event", CANCEL_UNSUCCESS);
			return this;
		}

		/**
		 * SMO.
		 *
		 * @return this
		 */
		public ElvetixTracker.Builder SMO() {
			// SMO, MIC and HE only set vc_event and add no item fields; any item fields come from
			// earlier calls on this builder.
			requestParams.put("vc_event", SMO);
			return this;
		}

		/**
		 * MIC.
		 *
		 * @return this
		 */
		public ElvetixTracker.Builder MIC() {
			requestParams.put("vc_event", MIC);
			return this;
		}

		/**
		 * HE.
		 *
		 * @return this
		 */
		public ElvetixTracker.Builder HE() {
			requestParams.put("vc_event", HE);
			return this;
		}
		
		/**
		 * Like SMO, MIC and HE, this sends no item fields; load is its only extra key.
		 */
		public ElvetixTracker.Builder termsAndConditions(String load) {
			requestParams.put("load", load);
			requestParams.put("vc_event", TERMS_VIEW);
			return this;
		}

		/**
		 * Sends the tracked event.
		 */
		public void createEvent() {

			// Sends a GET with all collected fields as query parameters. ENDPOINT_TRACKER is
			// already a full URL, so NO_TYPE leaves it unchanged. On a thread without a looper the
			// client blocks until the response arrives and runs the handler before this returns.
			try {

				NPayRestClient.get(ApiType.NO_TYPE, ENDPOINT_TRACKER, requestParams, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// responseString may be null on failure; String.valueOf turns it into
						// "null" because Log.i throws on a null message.
						Log.i(PRISMA_TRACKER_TAG, String.valueOf(responseString));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.i(PRISMA_TRACKER_TAG, responseString);
					}
				});
			} catch (Exception e) {
				// Exceptions while starting the request are only printed, so a tracking failure
				// does not reach the caller. The response is only logged either way.
				e.printStackTrace();
			}
		}
	}
}
