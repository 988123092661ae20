/*
 * Fetches a customer header page over HTTP, pulls a JSON object out of a script embedded in the
 * page, and hands the parsed HeaderResponse to a caller-supplied listener. The nested Builder
 * shows a non-cancelable loading dialog as soon as it is constructed, so readHeader is expected to
 * follow, and its response callbacks are what dismiss that dialog. Request parameters come from
 * Prefs. When the response's meta code is 200, the returned fields are written as one row to a
 * local SQLite table and a tracker event is created before the listener is told.
 */
package com.elvetix.npay.header;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.buraktamturk.loadingview.LoadingView;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * class used to get header response and credentials
 *
 */
public final class HeaderReader {

    /**
     * class used to build the object
     *
     */
    public static final class Builder {
        /**
         * Context that hosts the loading dialog, resolves string resources and owns the database
         * file.
         */
        private Context mContext;
        /**
         * Told the outcome: onError for a failed request or an unparsable page,
         * onFinishReadHeaderResponse otherwise.
         */
        private OnReadHeaderResponse onReadHeaderResponse;


         private Dialog dialog;
        private LoadingView loadingView;


        /**
         * Constructing the builder already shows the loading dialog, so readHeader should be
         * called afterwards, since only its callbacks dismiss it.
         */
        public Builder(Context mContext, OnReadHeaderResponse onReadHeaderResponse) {
            this.mContext = mContext;
            this.onReadHeaderResponse = onReadHeaderResponse;
            initUI();
        }

        /**
         * initialize loading view
         */
        private void initUI(){

            // The dialog is not cancelable, so the user cannot close it while the request runs;
            // each response path dismisses it instead.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
            loadingView = (LoadingView) dialog.findViewById(R.id.npay_loadingDialog);


            // Width is stretched to match the parent and height wraps the layout; these attributes
            // are applied after the first show, once the window exists.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();

            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
        /**
         * initialize api params and start reader header
         */
        public void readHeader() {



            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));
            RequestParams params = new RequestParams();
            // Device identifiers are read from Prefs with null as the default when they were never
            // saved; msisdn and uuid are sent as empty strings.
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            params.put("imsi", Prefs.getString("imsi", null));
            params.put("imei", Prefs.getString("imei", null));
            params.put("msisdn", "");
            params.put("uuid", "");


            NPayRestClient.get(ApiType.NO_TYPE, "https://api.sample.example/inapp/v1/customer/headers/",
                    params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            // The listener is told before the spinner stops and the dialog closes.
                            onReadHeaderResponse.onError(statusCode, headers, responseString, throwable);
                            loadingView.setLoading(false);

                            dialog.dismiss();

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Every data node of every script tag is collected in document order,
                            // so index 1 below is the second script data block across the whole
                            // page.
                            Document doc = Jsoup.parse(responseString);

                            Elements scriptTags = doc.getElementsByTag("script");
                            ArrayList<String> array = new ArrayList<String>();
                            for (Element tag : scriptTags) {
                                for (DataNode node : tag.dataNodes()) {
                                    array.add(node.getWholeData());

                                }
                            }
                            // The JSON payload is read from the second script data block. A page
                            // without it is reported as an error, as a failed request is.
                            HeaderResponse result;
                            try {
                                String strScript = array.get(1);

                                // The text between the first '{ and the first }' is kept; the end
                                // index stops before the closing brace, so it is appended back.
                                // Example: for var d = '{"a":1}'; the start is 8+1=9 and the
                                // result becomes {"a":1} once the brace is added. A missing }'
                                // gives an end of -1, which throws and lands in the catch.
                                strScript = strScript.substring(strScript.indexOf("\'{")+1, strScript.indexOf("}\'"));
                                strScript = strScript+"}";

                                Gson gson = new Gson();
                                result = gson.fromJson(strScript, HeaderResponse.class);
                            } catch (RuntimeException e) {
                                // Reached for a missing second block, missing markers or malformed
                                // JSON; the listener receives that exception in place of an HTTP
                                // throwable.
                                onReadHeaderResponse.onError(statusCode, headers, responseString, e);
                                loadingView.setLoading(false);
                                dialog.dismiss();
                                return;
                            }
                            // Credentials are stored and the event tracked only for meta code 200;
                            // responses with other codes still reach the listener unchanged.
                            if (result.getMeta().getCode() == 200){

                                String msisdn = result.getData().getMsisdn();
                                String mobile_account_token = result.getData().getMobileAccountToken();
                                String id_customer = result.getData().getIdCustomer();
                                String uuid = result.getData().getUuid();
                                String country_code = result.getData().getCountryCode();
                                String id_carrier = result.getData().getIdCarrier();
                                String register = String.valueOf(result.getData().getRegister());

                                NPayCredential credential = new NPayCredential(msisdn, mobile_account_token,
                                        id_customer, uuid, country_code,id_carrier,register );
                                addCredentials(mContext, credential);
                                new ElvetixTracker.Builder().HE().createEvent();
                            }

                            onReadHeaderResponse.onFinishReadHeaderResponse(result);
                            loadingView.setLoading(false);
                            dialog.dismiss();
                        }

                    });
        }

        /**
         * create local db and save the credential database
         * @param c context
         * @param credentials credential model
         */
        private void addCredentials(Context c, NPayCredential credentials){
            // openOrCreateDatabase creates the file if needed, but the insert relies on
            // tbl_npay_credentials already existing with seven columns in the order below,
            // otherwise execSQL throws an SQLException.
            SQLiteDatabase sampleDB = c.openOrCreateDatabase("npay.sqlite", c.MODE_PRIVATE, null);


            // Values are bound to the placeholders from the array rather than spliced into the SQL
            // text, and each call adds a new row rather than updating an existing one.
            sampleDB.execSQL("INSERT INTO tbl_npay_credentials VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{
                            String.valueOf(credentials.getMsisdn()),
                            String.valueOf(credentials.getMobile_account_token()),
                            String.valueOf(credentials.getId_customer()),
                            String.valueOf(credentials.getUuid()),
                            String.valueOf(credentials.getCountry_code()),
                            String.valueOf(credentials.getId_carrier()),
                            String.valueOf(credentials.getRegister())
                    });

            // The database is closed right after the single insert, so each call opens its own
            // connection.
            sampleDB.close();

        }

    }
}
