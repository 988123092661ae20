/*
 * Sets up a mobile-billing client on Android and offers asynchronous calls for catalogs,
 * subscriptions and direct purchases. An instance is filled through chained setters, and build()
 * must run before the nested builder is used. build() creates the Prefs store and the npay.sqlite
 * tables, and copies sdk_key, keyword and media into Prefs, which every builder request reads
 * back. The user's identity lives in the first row of tbl_npay_credentials. When no msisdn is
 * stored there, flows first try header identification, then an interactive identification or
 * subscription process. Results reach callers only through the listener objects passed in, with
 * timeouts reported as Constants.STATUS_CODE_TIMEOUT.
 */
package com.elvetix.npay;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.dialogs.DialogCancelSubscription;
import com.elvetix.npay.dialogs.DialogCanceling;
import com.elvetix.npay.dialogs.DialogCreateSubscription;
import com.elvetix.npay.dialogs.DialogDetailPurchase;
import com.elvetix.npay.dialogs.DialogDetailSubscription;
import com.elvetix.npay.dialogs.DialogGenericInfo;
import com.elvetix.npay.dialogs.DialogPurchasing;
import com.elvetix.npay.dialogs.DialogSubscribed;
import com.elvetix.npay.dialogs.DialogUnsubscribe;
import com.elvetix.npay.dialogs.OnDialogNPay;
import com.elvetix.npay.exception.NullParamsLibraryException;
import com.elvetix.npay.header.HeaderReader;
import com.elvetix.npay.header.OnReadHeaderResponse;
import com.elvetix.npay.identification.IdentificationProcess;
import com.elvetix.npay.identification.OnIdentificationProcess;
import com.elvetix.npay.interfaces.OnCheckout;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.interfaces.OnInformationRecurringBillingService;
import com.elvetix.npay.interfaces.OnQuickCheckoutResponse;
import com.elvetix.npay.interfaces.OnQuickSubscriptionInfo;
import com.elvetix.npay.interfaces.OnRecurringBillingServices;
import com.elvetix.npay.interfaces.OnSingleBillingServices;
import com.elvetix.npay.interfaces.OnSubscriptionCancel;
import com.elvetix.npay.interfaces.OnSubscriptionCreated;
import com.elvetix.npay.mcp.MCPProcess;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.PurchaseResult;
import com.elvetix.npay.models.checksubscription.Subscription;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CatalogServiceResponse;
import com.elvetix.npay.models.datasets.CheckSubscriptionResponse;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.models.datasets.InformationRecurringBillingResponse;
import com.elvetix.npay.models.datasets.RecurringBillingResponse;
import com.elvetix.npay.models.datasets.SubscriptionCancelResponse;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;
import com.elvetix.npay.models.location.LocationResponse;
import com.elvetix.npay.models.recharging.RechargingResponse;
import com.elvetix.npay.models.service.DatumServiceCatalog;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.sms.Sms;
import com.elvetix.npay.sms.SmsListener;
import com.elvetix.npay.sms.SmsNPay;
import com.elvetix.npay.subscriptions.GrantProcess;
import com.elvetix.npay.subscriptions.OnSubscriptionProcess;
import com.elvetix.npay.subscriptions.SubscriptionProcess;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;
import com.elvetix.npay.utils.LanguageUtils;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.NetworkUtil;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta libreria se encarga de dar soporte al proceso de micropagos
 */
public final class NPay {

    /**
     * Needed by build(), by every resource-id setter overload and by the SMS listener, and each of
     * them calls a method on it. setContext must therefore come first, or those calls throw
     * NullPointerException.
     */
    private Context mContext;
    /**
     * Kept as given until build(). initLocalPrecerences then writes its toString() to Prefs under
     * sdk_key, and the nested builder sends that value as sdk_key to the catalog endpoint and as
     * client_secret to the V2 endpoints.
     */
    private CharSequence clientSecret;
    /**
     * Persisted under keyword. Like clientSecret and media it must be non-null, because a single
     * null among the three stops every Prefs write in initLocalPrecerences.
     */
    private CharSequence keyword;
    /**
     * Persisted under media. A null value here blocks the whole Prefs initialisation, including
     * the device identifiers stored next to it.
     */
    private CharSequence media;
    /**
     * False until chargesPending() is called, and nothing in this class sets it back to false.
     * build() does not test this field itself but the charge_pending preference it is copied into.
     */
    private boolean chargesPendingActive = false;

    /**
     * Only build() uses this handle, and it closes it straight after creating the tables.
     * getCredentials opens its own connection on every call instead of reusing it.
     */
    private SQLiteDatabase npayDB = null;

    /**
     * Creates an empty configuration. Nothing is usable until setContext, the three credential
     * setters and build() have run, in that order.
     */
    public NPay() {}

    /**
     *Establece el contexto
     * @return el mismo objeto
     */
    public NPay setContext(Context context) {
        // Stored without a null check. Returning this lets the setters chain, so a typical start
        // is setContext, then the three credential setters, then build().
        this.mContext = context;
        // Every setter returns this instance, not a copy, so the chain configures one object whose
        // state build() later reads.
        return this;
    }

    /**
     *sdk key asignado por nPay
     * @param clientSecret
     * @return el mismo objeto
     */
    public NPay setClientSecret(@NonNull CharSequence clientSecret) {
        // Only the reference is kept, and conversion to String happens later in
        // initLocalPrecerences. A mutable CharSequence changed before build() is therefore
        // persisted in its changed form.
        this.clientSecret = clientSecret;
        return this;
    }

    /**
     * Establece el sdk key
     * @param resId
     * @return el mismo objeto
     */
    public NPay setClientSecret(@StringRes int resId) {
        // Resolves the resource at once through mContext, so setContext must already have run. The
        // text then goes through the CharSequence overload, which stores it in the same field.
        setClientSecret(mContext.getString(resId));
        return this;
    }

    /**
     * Establece la palabra clave
     * @param keyword
     * @return el mismo objeto
     */
    public NPay setKeyword(@NonNull CharSequence keyword) {
        // The reference is stored as is, and a later call replaces it, so the last value set
        // before build() is the one persisted.
        this.keyword = keyword;
        return this;
    }

    /**
     * Establece la palabra clave
     * @param resId
     * @return el mismo objeto
     */
    public NPay setKeyword(@StringRes int resId) {
        // Same ordering rule as setClientSecret(int): the string is looked up immediately, which
        // needs mContext to be set. A missing resource id fails here, not at build().
        setKeyword(mContext.getString(resId));
        return this;
    }

    /**
     * Establece el media
     * @param media
     * @return el mismo objeto
     */
    public NPay setMedia(@NonNull CharSequence media) {
        // The last call before build() wins. A null media makes initLocalPrecerences throw and
        // skip every Prefs write.
        this.media = media;
        return this;
    }

    /**
     * Establece el media
     * @param resId
     * @return el mismo objeto
     */
    public NPay setMedia(@StringRes int resId) {
        // The resource is read now, not at build(), so the stored media text is whatever the
        // resource held at the moment of this call.
        setMedia(mContext.getString(resId));
        return this;
    }

    /**
     * Este metodo se usa para activar la recarga
     * @return el mismo objeto
     */
    public NPay chargesPending(){
        // Takes effect only if called before build(). build() copies the flag into Prefs and
        // registers the SMS listener only when the stored flag is true, so calling this afterwards
        // changes nothing until build() runs again.
        chargesPendingActive = true;
        return this;
    }

    /**
     * Se encarga de inicializar las preferencias locales
     * @throws NullParamsLibraryException
     */
    private void initLocalPrecerences() throws NullParamsLibraryException {

        // Fetched before the null check. The device and subscriber ids it returns are saved next
        // to the credentials so later code can read them from Prefs.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // All three values are required together. If any one is null, nothing at all is written,
        // not even the device identifiers, and a NullParamsLibraryException carrying
        // Constants.EMPTY_PARAMS_ERROR_LIBRARY is thrown instead.
        if (clientSecret !=null && keyword!=null && media!=null ){
            // These key names are the contract with the nested builder. It reads sdk_key back on
            // every request, and a missing key comes back as null from Prefs.getString.
            Prefs.putString("sdk_key", clientSecret.toString());
            Prefs.putString("keyword", keyword.toString());
            Prefs.putString("media", media.toString());
            // The telephony identifiers are stored exactly as TelephonyManager returns them, with
            // no check on their content.
            Prefs.putString("imei", tm.getDeviceId());
            Prefs.putString("imsi", tm.getSubscriberId());
            // build() later tests this persisted value, so the SMS listener follows the preference
            // rather than the field.
            Prefs.putBoolean("charge_pending", chargesPendingActive);
            // ANDROID_ID is read from the secure settings of the content resolver that belongs to
            // mContext.
            Prefs.putString("android_device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            // The same LanguageUtils helper supplies the device country used by the local catalog
            // filters, so the stored value and those filters work from one source.
            Prefs.putString("android_device_country", LanguageUtils.getCountryCode(mContext));
        }else
            throw new NullParamsLibraryException(Constants.EMPTY_PARAMS_ERROR_LIBRARY);
    }

    /**
     * Se encarga de construir el objeto de la libreria:
     * inicializa las preferencias y la base de datos local y,
     * si hay cargos pendientes activos, escucha los SMS de recarga.
     */
    public void build(){
        // Prefs has to be initialised first, because initLocalPrecerences writes through it and
        // the charge_pending check below reads it. The store is named after the host package, runs
        // in private mode and enables the default shared preferences.
        new Prefs.Builder()
                .setContext(mContext)//provide Context instance
                .setMode(Context.MODE_PRIVATE)//set it's mode private or world_xxx_able
                .setPrefsName(mContext.getPackageName()) //provide a custom name to this instance!
                .setUseDefaultSharedPreference(true)//enable or disable android's built in SharedPreference
                .build();

        // Opens or creates npay.sqlite in the app's private storage. Both getCredentials copies
        // reopen this file by name, so the name must stay the same in all three places.
        npayDB = mContext.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        // Every column is VARCHAR and the table has no key, so duplicate rows are possible.
        // getCredentials reads only the first row with LIMIT 1, which makes that row the active
        // identity. IF NOT EXISTS lets build() run repeatedly without error.
        npayDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_npay_credentials (msisdn VARCHAR, mobile_account_token VARCHAR, id_customer VARCHAR, uuid VARCHAR, country_code VARCHAR, id_carrier VARCHAR, register VARCHAR );");
        // Created next to the credentials table with the same IF NOT EXISTS guard, so repeated
        // builds keep existing rows. subtotal is the only integer column, and nothing in this
        // class queries the table.
        npayDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_npay_purchases (id_item VARCHAR, id_tx VARCHAR, description VARCHAR, item_name VARCHAR, id_rate VARCHAR, language_code VARCHAR, sku VARCHAR, item_type VARCHAR, sdk_key VARCHAR, id_customer VARCHAR, msisdn VARCHAR, mobile_account_token VARCHAR, uuid VARCHAR, profile VARCHAR, subtotal int);");
        // Closed right after the tables exist. Every later read opens its own connection rather
        // than keeping this one alive.
        npayDB.close();

        // The missing-parameter failure is printed and swallowed. build() therefore still goes on
        // to the charge_pending step and returns normally even when the configuration is
        // incomplete.
        try {
            initLocalPrecerences();
        } catch (NullParamsLibraryException ex){
            ex.printStackTrace();
        }

        // Read back from Prefs, not from chargesPendingActive. When initLocalPrecerences threw,
        // only a value stored by an earlier build (or the default false) decides whether the
        // listener is registered.
        if (Prefs.getBoolean("charge_pending", false)){

            // Registers an SMS listener through SmsNPay with the stored context. Sent messages are
            // ignored, and only received ones trigger the recharge check.
            SmsNPay.initializeSmsNPayService(mContext, new SmsListener() {
                @Override
                public void onSmsSent(Sms sms) {}

                @Override
                public void onSmsReceived(final Sms sms) {
                    // Nothing happens for an incoming SMS unless a credential row with a non-empty
                    // msisdn exists, since TextUtils.isEmpty treats null and empty alike. Each
                    // getCredentials call here reopens the database, so one SMS opens it twice.
                    if (!TextUtils.isEmpty(getCredentials(mContext).getMsisdn())) {
                        // Captured as final so the nested HTTP handler can use the same snapshot
                        // of the credential row.
                        final NPayCredential credentials = getCredentials(mContext);

                        // A fresh parameter set per SMS, so parameters never carry over between
                        // messages.
                        final RequestParams params = new RequestParams();
                        // The stored country code is sent as vc_country_code and selects which
                        // recharge configuration the server returns.
                        params.add("vc_country_code", credentials.getCountry_code());

                        // Fetched again for every matching SMS, using an absolute URL, which is
                        // why ApiType.NO_TYPE is passed. A failure is only logged, and that SMS is
                        // then dropped without retry.
                        NPayRestClient.get(ApiType.NO_TYPE, "https://api.payments.example/inapp/v1/mcpconfig/getmcpconfig", params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                LogUtility.printGenericError("Ocurrio un error al momento de obtener el json de configuracion del sms de recarga");
                            }

                            @Override
                            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                try {
                                    // A parse failure, a missing data block, a null keyword list
                                    // or a null sender address all land in the catch below, which
                                    // only prints the stack trace.
                                    RechargingResponse modelRecharging = new Gson().fromJson(responseString, RechargingResponse.class);
                                    String msg = sms.getMsg();
                                    // The message is lowercased before matching, so the contains()
                                    // test below does not depend on how the SMS text is cased. The
                                    // configured keywords are used exactly as received.
                                    msg = msg.toLowerCase();

                                    // Both conditions must hold for one keyword: the text contains
                                    // it, and the sender equals the configured shortcode ignoring
                                    // case. For the text "topup ok" from the shortcode and
                                    // keywords ["x", "topup"], the first keyword fails and the
                                    // second matches.
                                    for (String keyword : modelRecharging.getData().getKeywords()) {
                                        if (msg.contains(keyword) && sms.getAddress().equalsIgnoreCase(modelRecharging.getData().getShortcode())) {
                                            // The MCP process is created with the stored context
                                            // and started once the match is confirmed.
                                            MCPProcess mcpProcess = new MCPProcess(mContext);
                                            mcpProcess.initMCPProcess();
                                            // Stops after the first match, so several matching
                                            // keywords never start the process more than once for
                                            // the same SMS.
                                            break;
                                        }
                                    }
                                } catch (Exception ex) { ex.printStackTrace();}
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Este metodo me regresa las credenciales preregistradas en la base de datos
     * @param context
     * @return el objeto con las credenciales
     */
    private NPayCredential getCredentials(Context context) {
        // Opens a fresh connection on every call and closes it before returning. Callers can
        // invoke it at any time but pay a database open each time.
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        // Only the first row is read. With duplicate rows in tbl_npay_credentials, any later rows
        // are ignored.
        String query = "SELECT msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register FROM tbl_npay_credentials LIMIT 1" ;

        // Stays null only if rawQuery returns a null cursor. In every other case the caller gets
        // an object.
        NPayCredential credentials = null;
        Cursor c = sampleDB.rawQuery(query, null);
        if (c != null) {
            // Created before moveToFirst, so an empty table yields an object on which no setter
            // was called. Callers detect that case through TextUtils.isEmpty on getMsisdn().
            credentials = new NPayCredential();
            if (c.moveToFirst()) {
                // Column indexes follow the SELECT order: 0 msisdn, 1 mobile_account_token, 2
                // id_customer, 3 uuid, 4 country_code, 5 id_carrier, 6 register. Because of LIMIT
                // 1 the loop body runs at most once.
                do {
                    credentials.setMsisdn(c.getString(0));
                    credentials.setMobile_account_token(c.getString(1));
                    credentials.setId_customer(c.getString(2));
                    credentials.setUuid(c.getString(3));
                    credentials.setCountry_code(c.getString(4));
                    credentials.setId_carrier(c.getString(5));
                    credentials.setRegister(c.getString(6));
                } while (c.moveToNext());
            }
            // The cursor and the database are both closed before returning, so the returned object
            // holds copied strings, not a live cursor.
            c.close();
        }
        sampleDB.close();

        // Callers dereference the result directly, so the null-cursor case would surface as a
        // NullPointerException at the call site.
        return credentials;
    }

    /**
     *Este objeto me ayuda a obtener la informacion del catalogo
     */
    public static final class NPayBuilder {

        /**
         * Maneja la respuesta de la creacion de una suscripcion
         */
        private interface OnCreateSubscription {
            /**
             * Single-method callback used only inside createSubscription. It lets the direct,
             * header-identified and SubscriptionProcess routes share one handling of a creation
             * result.
             */
            void onResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse);
        }

        /**
         * Devuelve el catalogo simple
         * @param context
         * @param singleBillingServices
         * @return el catalogo simple
         */
        public NPayBuilder getSingleBillingServices(final Context context, final OnSingleBillingServices singleBillingServices){

            // getNetworkOperator returns the numeric MCC+MNC of the current network, and that
            // value is sent under the parameter name imsi.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final RequestParams params = new RequestParams();
            // Returns null when build() never stored a key, for example when one of the three
            // credential setters was skipped.
            params.add("sdk_key", Prefs.getString("sdk_key", null));
            params.add("imsi", tm.getNetworkOperator());

            // Catalog request on the INAPP API type with the relative path catalog. The handler
            // runs once, with either the failure or the success branch.
            NPayRestClient.get(ApiType.INAPP, "catalog", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // Timeouts are normalised here. If the message equals either timeout marker in
                    // Constants ignoring case, or the throwable is a SocketTimeoutException, the
                    // caller gets STATUS_CODE_TIMEOUT and JSON_TIMEOUT instead of the raw status
                    // and body. A null message simply fails both comparisons and falls through to
                    // the raw values.
                    if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                        singleBillingServices.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                    else
                        singleBillingServices.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                    // Unlike the other catalog calls, a parse failure here is reported. The catch
                    // passes the success status code, the body and the exception to onError, so a
                    // call that got a 200 can still end in onError.
                    try {
                        Gson gson = new Gson();
                        CatalogServiceResponse mCatalogServiceResponse = gson.fromJson(responseString, CatalogServiceResponse.class);
                        // The listener receives the untouched response string together with the
                        // consumable and non-consumable lists parsed from it.
                        singleBillingServices.getSingleBillingServicesResponse(responseString, mCatalogServiceResponse.getData().getConsumable(), mCatalogServiceResponse.getData().getNonConsumable());
                    }catch (Exception ex){ ex.printStackTrace(); singleBillingServices.onError(statusCode, headers, responseString, ex);}
                }
            });
            // Returns at once because the request is asynchronous. The result arrives only through
            // the listener, and chaining a second call starts that request in parallel.
            return this;
        }

        /**
         * Devuelve el catalogo simple filtrando en base a la ubicacion del usuario
         * @param context
         * @param singleBillingServices
         * @return el mismo objeto
         */
        public NPayBuilder getLocalSingleBillingServices(final Context context,final OnSingleBillingServices singleBillingServices){

            // Same catalog request as getSingleBillingServices. The difference is the location
            // check that runs on success.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final RequestParams params = new RequestParams();
            params.add("sdk_key", Prefs.getString("sdk_key", null));
            params.add("imsi", tm.getNetworkOperator());

            NPayRestClient.get(ApiType.INAPP, "catalog", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // Only this outer catalog failure is timeout-normalised. The location call
                    // below forwards its failure unchanged.
                    if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                        singleBillingServices.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                    else
                        singleBillingServices.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                    try {
                        Gson gson = new Gson();
                        // Held final so the nested location handler can filter this parsed catalog
                        // in place.
                        final CatalogServiceResponse mCatalogServiceResponse = gson.fromJson(responseString, CatalogServiceResponse.class);
                        // A second request, sent with no parameters to a public IP geolocation
                        // endpoint, gives the country of the device's public IP. The catalog is
                        // filtered only once both responses are in.
                        NPayRestClient.get(ApiType.NO_TYPE, "http://ip-api.com/json/", null, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                // Location failures go to onError with the raw status and body,
                                // without the timeout mapping used for the catalog.
                                singleBillingServices.onError(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                try {
                                    LocationResponse mLocationResponse = new Gson().fromJson(responseString, LocationResponse.class);
                                    // Both codes are uppercased, so the gate below and the
                                    // per-item comparisons use one casing.
                                    String deviceCountryCode = LanguageUtils.getCountryCode(context).toUpperCase();
                                    String responseCountryCode = mLocationResponse.getCountryCode().toUpperCase();

                                    // The catalog is offered only when the IP country matches the
                                    // device country. A mismatch returns 404 with
                                    // JSON_LOCAL_SERVICES_EMPTY and no items at all.
                                    if (responseCountryCode.equalsIgnoreCase(deviceCountryCode)){
                                        // Removes items whose billing country differs from the
                                        // device country. After remove(i) the later items shift
                                        // left, so i-- makes the loop re-check the same index. For
                                        // [MX, US, MX] with device MX, i=1 removes US, i drops to
                                        // 0, then rises to 1 and checks the shifted MX. equals is
                                        // case-sensitive, so only billing codes already in
                                        // uppercase can survive.
                                        for (int i = 0; i < mCatalogServiceResponse.getData().getConsumable().size(); i++)
                                            if (!mCatalogServiceResponse.getData().getConsumable().get(i).getBilling().getCountryCode().equals(deviceCountryCode)) {
                                                mCatalogServiceResponse.getData().getConsumable().remove(i);
                                                i--;
                                            }

                                        // The same in-place filter for non-consumable items, with
                                        // the same i-- step after each removal.
                                        for (int i = 0; i < mCatalogServiceResponse.getData().getNonConsumable().size(); i++)
                                            if (!mCatalogServiceResponse.getData().getNonConsumable().get(i).getBilling().getCountryCode().equals(deviceCountryCode)) {
                                                mCatalogServiceResponse.getData().getNonConsumable().remove(i);
                                                i--;
                                            }

                                        //check if the json response is empty
                                        if (mCatalogServiceResponse.getData().getConsumable().isEmpty() && mCatalogServiceResponse.getData().getNonConsumable().isEmpty())
                                            singleBillingServices.onError(404, headers, Constants.JSON_STATUS_404, new Throwable("Json response Empty", new NullPointerException()));
                                        else{
                                            // Serialised again from the filtered model, so the
                                            // JSON string handed over matches the filtered lists
                                            // instead of the raw server body. When both lists are
                                            // empty, the branch above sends 404 with
                                            // JSON_STATUS_404 instead.
                                            String jsonInString = new Gson().toJson(mCatalogServiceResponse);
                                            // The listener gets the same list objects that were
                                            // filtered in place, not copies.
                                            singleBillingServices.getSingleBillingServicesResponse(jsonInString, mCatalogServiceResponse.getData().getConsumable(), mCatalogServiceResponse.getData().getNonConsumable());
                                        }
                                    }else
                                        singleBillingServices.onError(404, headers, Constants.JSON_LOCAL_SERVICES_EMPTY, new Throwable("Json response Empty", new NullPointerException()));

                                }catch (Exception ex) {ex.printStackTrace();}
                            }
                        });
                    }catch (Exception ex){ ex.printStackTrace();}
               }
            });
            // Any exception while parsing the catalog or the location is only printed, and in that
            // case this call ends with no callback at all.
            return this;
        }

        /**
         * Devuelve el catalogo recurrente
         * @param recurrentBillingServices
         * @return el mismo objeto
         */
        public NPayBuilder getRecurringBillingServices(final OnRecurringBillingServices recurrentBillingServices){

            // The V2 endpoints take the stored sdk_key under the parameter name client_secret.
            RequestParams params = new RequestParams();
            params.add("client_secret", Prefs.getString("sdk_key", null));

            // Lists the recurring services from the V2 service path, with the same timeout mapping
            // on failure.
            NPayRestClient.get(ApiType.V2, "service", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                        recurrentBillingServices.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                    else
                        recurrentBillingServices.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                    try {
                        Gson gson = new Gson();
                        // A parse failure is only printed. No callback fires, so the caller waits
                        // with neither a result nor an error.
                        RecurringBillingResponse mRecurringBillingResponse = gson.fromJson(responseString, RecurringBillingResponse.class);
                        // The parsed model goes first, followed by the raw body string.
                        recurrentBillingServices.getRecurrentBillingServices(mRecurringBillingResponse, responseString);
                    }catch (Exception ex){ ex.printStackTrace();}
                }
            });
            return this;
        }

        /**
         * Devuelve el catalogo recurrente filtrado en base a la ubicacion del usuario
         * @param context
         * @param recurrentBillingServices
         * @return el mismo objeto
         */
        public NPayBuilder getLocalRecurringBillingServices(final Context context, final OnRecurringBillingServices recurrentBillingServices){

            // Same request as getRecurringBillingServices, followed by the location check.
            RequestParams params = new RequestParams();
            params.add("client_secret", Prefs.getString("sdk_key", null));

            NPayRestClient.get(ApiType.V2, "service", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // Timeout normalisation applies only to this first request, as in the local
                    // single catalog.
                    if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                        recurrentBillingServices.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                    else
                        recurrentBillingServices.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                    try {
                        Gson gson = new Gson();
                        // Kept final so the location handler can replace its list after filtering.
                        final RecurringBillingResponse mRecurringBillingResponse = gson.fromJson(responseString, RecurringBillingResponse.class);
                        // Location lookup through the same public IP geolocation endpoint. Its
                        // failure is forwarded without timeout mapping.
                        NPayRestClient.get(ApiType.NO_TYPE, "http://ip-api.com/json/", null, new TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                recurrentBillingServices.onError(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                try {
                                    LocationResponse mLocationResponse = new Gson().fromJson(responseString, LocationResponse.class);

                                    // The device code and the IP code are both uppercased before
                                    // the gate, so "mx" and "MX" compare equal.
                                    String deviceCountryCode = LanguageUtils.getCountryCode(context).toUpperCase();
                                    String responseCountryCode = mLocationResponse.getCountryCode().toUpperCase();
                                    // Matching services are copied into a new list here, instead
                                    // of being removed in place as the single-billing filter does.
                                    final List<DatumServiceCatalog> newList = new ArrayList<DatumServiceCatalog>();

                                    // Same gate as the single catalog: a different IP country
                                    // returns 404 with JSON_LOCAL_SERVICES_EMPTY.
                                    if (responseCountryCode.equalsIgnoreCase(deviceCountryCode)) {

                                        //Filtramos la informacion
                                        for (int i = 0; i<mRecurringBillingResponse.getData().getData().size(); i++)
                                            if (mRecurringBillingResponse.getData().getData().get(i).getHubDetails().getCountry().equals(responseCountryCode)){
                                                // Keeps services whose hub country equals the
                                                // uppercased IP country. The comparison is
                                                // case-sensitive, and once the gate has passed, the
                                                // IP and device codes are equal.
                                                DatumServiceCatalog item = mRecurringBillingResponse.getData().getData().get(i);
                                                newList.add(item);
                                            }

                                        // Clearing the original list does not touch newList, which
                                        // holds its own references. setData then installs the
                                        // filtered list, and setCount keeps the count consistent:
                                        // 5 services of which 2 are local gives a count of 2.
                                        mRecurringBillingResponse.getData().getData().clear();
                                        mRecurringBillingResponse.getData().setData(newList);
                                        mRecurringBillingResponse.getData().setCount(newList.size());

                                        // An empty filtered list becomes a 404 with
                                        // JSON_STATUS_404 rather than an empty success.
                                        if (mRecurringBillingResponse.getData().getData().isEmpty())
                                            recurrentBillingServices.onError(404, headers, Constants.JSON_STATUS_404, new Throwable("Json response Empty", new NullPointerException()));
                                        else{
                                            // Re-serialised so the JSON string reflects the
                                            // filtered list and the updated count, not the
                                            // original server body.
                                            String jsonInString = new Gson().toJson(mRecurringBillingResponse);
                                            recurrentBillingServices.getRecurrentBillingServices(mRecurringBillingResponse, jsonInString);
                                        }
                                    }else {
                                        recurrentBillingServices.onError(404, headers, Constants.JSON_LOCAL_SERVICES_EMPTY, new Throwable("Json response Empty", new NullPointerException()));
                                    }
                                }catch (Exception ex) {ex.printStackTrace();}
                            }
                        });

                    }catch (Exception ex){ ex.printStackTrace();}
                }
            });
            // Parse failures in either response are printed only, so this call can end without any
            // listener callback.
            return this;
        }

        /**
         * Devuelve la descripcion de un servicio recurrente.
         * @param idService
         * @param detailRecurrentBillingService
         * @return el mismo objeto
         */
        public NPayBuilder getDetailRecurringBillingService(final String idService, final OnDetailRecurringBillingService detailRecurrentBillingService){

            // client_secret again carries the stored sdk_key.
            RequestParams params = new RequestParams();
            params.add("client_secret", Prefs.getString("sdk_key", null));

            // The service id becomes the last path segment of the V2 service path.
            NPayRestClient.get(ApiType.V2, "service/"+idService, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                        detailRecurrentBillingService.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                    else
                        detailRecurrentBillingService.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                    try {
                        Gson gson = new Gson();
                        // createSubscription depends on this callback to choose its dialog flow. A
                        // parse failure here is only printed, so that flow never starts and its
                        // listener hears nothing.
                        DetailRecurringBillingResponse mDetailRecurringBillingResponse = gson.fromJson(responseString, DetailRecurringBillingResponse.class);
                        detailRecurrentBillingService.getDetail(mDetailRecurringBillingResponse, responseString);
                    }catch (Exception ex){ ex.printStackTrace();}
                }
            });

            // The detail comes back asynchronously through getDetail, or through onError with the
            // usual timeout mapping.
            return this;
        }

        /**
         * Regresa la informacion detallada de un servicio recurrente.
         * @param idService
         * @param idSubscription
         * @param informationRecurrentBillingService
         * @return el mismo objeto
         */
        public NPayBuilder getInformationRecurringBillingService(final String idService, final String idSubscription, final OnInformationRecurringBillingService informationRecurrentBillingService){

            // Queries one subscription by id on the V2 API, with the stored key as client_secret.
            RequestParams params = new RequestParams();
            params.add("client_secret", Prefs.getString("sdk_key", null));
            // The service id travels as a query parameter, while the subscription id goes in the
            // path.
            params.add("id_service", idService);

            NPayRestClient.get(ApiType.V2, "subscription/"+idSubscription, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                        informationRecurrentBillingService.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                    else
                        informationRecurrentBillingService.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                    try{
                        String status = null;
                        Gson gson = new Gson();
                        InformationRecurringBillingResponse mInformationRecurringBillingResponse = gson.fromJson(responseString, InformationRecurringBillingResponse.class);
                        // The full model is delivered first. The status callback below always
                        // comes second, and only if the switch completes.
                        informationRecurrentBillingService.getInformationRecurrentBillingService(mInformationRecurringBillingResponse, responseString);

                        // Known statuses pass through unchanged, and any other string leaves
                        // status null, so getsubscriptionStatus(null) is called. A null status
                        // from the server makes the String switch throw NullPointerException. The
                        // catch prints it, so only the first callback fires.
                        switch (mInformationRecurringBillingResponse.getData().getStatus()) {
                            case "created":
                                status = "created";
                                break;
                            case "pending":
                                status = "pending";
                                break;
                            case "active":
                                status = "active";
                                break;
                            case "pending_renewal":
                                status = "pending_renewal";
                                break;
                            case "successful_renewal":
                                status = "successful_renewal";
                                break;
                            case "canceling":
                                status = "canceling";
                                break;
                            case "canceled":
                                status = "canceled";
                                break;
                        }

                        informationRecurrentBillingService.getsubscriptionStatus(status);

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // Both callbacks, when they fire, come from the response handler after this return.
            return this;
        }

        /**
         * Devuelve el estado actual de la suscripcion en base al msisdn del usuario.
         * @param context
         * @param idService
         * @param quickSubscriptionInfo
         * @return el mismo objeto
         */
        public NPayBuilder getQuickSubscriptionInformation(final Context context, final String idService, final OnQuickSubscriptionInfo quickSubscriptionInfo){
            // Branches on whether an msisdn is already stored. Without one, the user is identified
            // first; with one, the check runs at once.
            if (TextUtils.isEmpty(getCredentials(context).getMsisdn())){

                // The header read is the first identification attempt. Every outcome that
                // identifies the user leads to the same msisdn query.
                new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                    @Override
                    public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                        try {
                            // A null header response ends the flow silently: neither a result nor
                            // an error reaches the listener.
                            if (headerResponse != null) {
                                // Code 200 means the header step succeeded. The msisdn is read
                                // from the database only now, so the query sends the value stored
                                // by the time this callback runs.
                                if (headerResponse.getMeta().getCode() == 200) {
                                    final RequestParams params = new RequestParams();
                                    params.add("client_secret", Prefs.getString("sdk_key", null));
                                    params.add("msisdn", getCredentials(context).getMsisdn());

                                    // The service id sits in the path, and the msisdn goes as a
                                    // query parameter. The trailing slash is part of the path.
                                    NPayRestClient.get(ApiType.V2, "service/" + idService + "/msisdn/", params, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                            if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                                                quickSubscriptionInfo.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                                            else
                                                quickSubscriptionInfo.onError(statusCode, headers, responseString, throwable);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                            try {
                                                CheckSubscriptionResponse mCheckSubscriptionResponse = new Gson().fromJson(responseString, CheckSubscriptionResponse.class);
                                                // Reads the subscriptions of the first data entry
                                                // only. An empty outer list throws
                                                // IndexOutOfBoundsException into the catch, and then
                                                // no callback fires.
                                                List<Subscription> subscriptions = mCheckSubscriptionResponse.getData().getData().get(0).getSubscriptions();
                                                // With no subscriptions, the id and status become
                                                // empty strings rather than null, so callers can
                                                // test them with isEmpty. Otherwise only the first
                                                // subscription is reported.
                                                String idSubscription = subscriptions.isEmpty() ? "" : subscriptions.get(0).getIdSubscription();
                                                String currentStatus = subscriptions.isEmpty() ? "" : subscriptions.get(0).getStatus();
                                                quickSubscriptionInfo.onFinishCheckResponse(mCheckSubscriptionResponse, responseString, idSubscription,currentStatus);
                                            }catch (Exception ex){ ex.printStackTrace();}
                                        }
                                    });
                                }else{
                                    // Any non-200 header code falls back to the interactive
                                    // identification process. A cancel there reaches the listener
                                    // as onDialogCancel.
                                    new IdentificationProcess(context, new OnIdentificationProcess() {
                                        @Override
                                        public void onCancel() {
                                            quickSubscriptionInfo.onDialogCancel();
                                        }

                                        @Override
                                        public void onFinishIdentification(boolean status) {
                                            // Only a successful identification leads to the query.
                                            // If identification ends with false, the flow stops
                                            // with no callback.
                                            if (status) {
                                                final RequestParams params = new RequestParams();
                                                params.add("client_secret", Prefs.getString("sdk_key", null));
                                                // The msisdn is read after identification has
                                                // finished, so the value stored by the
                                                // identification step is the one sent.
                                                params.add("msisdn", getCredentials(context).getMsisdn());

                                                NPayRestClient.get(ApiType.V2, "service/" + idService + "/msisdn/", params, new TextHttpResponseHandler() {
                                                    @Override
                                                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                        if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                                                            quickSubscriptionInfo.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                                                        else
                                                            quickSubscriptionInfo.onError(statusCode, headers, responseString, throwable);
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                                        try {
                                                            CheckSubscriptionResponse mCheckSubscriptionResponse = new Gson().fromJson(responseString, CheckSubscriptionResponse.class);
                                                            // Same extraction as the header path: first data
                                                            // entry, first subscription, and empty strings when
                                                            // the list is empty.
                                                            List<Subscription> subscriptions = mCheckSubscriptionResponse.getData().getData().get(0).getSubscriptions();
                                                            String idSubscription = subscriptions.isEmpty() ? "" : subscriptions.get(0).getIdSubscription();
                                                            String currentStatus = subscriptions.isEmpty() ? "" : subscriptions.get(0).getStatus();
                                                            quickSubscriptionInfo.onFinishCheckResponse(mCheckSubscriptionResponse, responseString, idSubscription,currentStatus);
                                                        } catch (Exception ex) { ex.printStackTrace(); }
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                            // Identification errors are forwarded unchanged,
                                            // without the timeout mapping used for the query
                                            // itself.
                                            quickSubscriptionInfo.onError(statusCode, headers, responseString, throwable);
                                        }
                                    }).doIdentification();
                                }
                            }
                        }catch (Exception ex){ ex.printStackTrace();}
                    }

                    @Override
                    public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                        // A failed header read takes the same fallback as a non-200 code:
                        // interactive identification, then the msisdn query.
                        new IdentificationProcess(context, new OnIdentificationProcess() {
                            @Override
                            public void onCancel() {
                                quickSubscriptionInfo.onDialogCancel();
                            }

                            @Override
                            public void onFinishIdentification(boolean status) {
                                // Identification that ends with false again produces no callback.
                                if (status) {
                                    final RequestParams params = new RequestParams();
                                    params.add("client_secret", Prefs.getString("sdk_key", null));
                                    // The msisdn is looked up at this moment, after
                                    // identification, rather than captured when the method was
                                    // called.
                                    params.add("msisdn", getCredentials(context).getMsisdn());

                                    NPayRestClient.get(ApiType.V2, "service/" + idService + "/msisdn/", params, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                            if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                                                quickSubscriptionInfo.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                                            else
                                                quickSubscriptionInfo.onError(statusCode, headers, responseString, throwable);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                            try {
                                                CheckSubscriptionResponse mCheckSubscriptionResponse = new Gson().fromJson(responseString, CheckSubscriptionResponse.class);
                                                List<Subscription> subscriptions = mCheckSubscriptionResponse.getData().getData().get(0).getSubscriptions();
                                                String idSubscription = subscriptions.isEmpty() ? "" : subscriptions.get(0).getIdSubscription();
                                                String currentStatus = subscriptions.isEmpty() ? "" : subscriptions.get(0).getStatus();
                                                quickSubscriptionInfo.onFinishCheckResponse(mCheckSubscriptionResponse, responseString, idSubscription,currentStatus);
                                            } catch (Exception ex) { ex.printStackTrace(); }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Errors from the fallback identification reach the listener
                                // through the same onError used by the query.
                                quickSubscriptionInfo.onError(statusCode, headers, responseString, throwable);
                            }
                        }).doIdentification();
                    }
                }).readHeader();
            }else{

                // Fast path when an msisdn is stored: the query runs at once with no
                // identification step.
                final RequestParams params = new RequestParams();
                params.add("client_secret", Prefs.getString("sdk_key", null));
                params.add("msisdn", getCredentials(context).getMsisdn());

                // Same endpoint and parameters as the identified paths, so every branch ends in
                // the same onFinishCheckResponse contract.
                NPayRestClient.get(ApiType.V2, "service/" + idService + "/msisdn/", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                        if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage()) || throwable instanceof SocketTimeoutException)
                            quickSubscriptionInfo.onError(Constants.STATUS_CODE_TIMEOUT, headers, Constants.JSON_TIMEOUT, throwable);
                        else
                            quickSubscriptionInfo.onError(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                        try {
                            CheckSubscriptionResponse mCheckSubscriptionResponse = new Gson().fromJson(responseString, CheckSubscriptionResponse.class);
                            List<Subscription> subscriptions = mCheckSubscriptionResponse.getData().getData().get(0).getSubscriptions();
                            String idSubscription = subscriptions.isEmpty() ? "" : subscriptions.get(0).getIdSubscription();
                            String currentStatus = subscriptions.isEmpty() ? "" : subscriptions.get(0).getStatus();
                            quickSubscriptionInfo.onFinishCheckResponse(mCheckSubscriptionResponse, responseString, idSubscription, currentStatus);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
            }
            // Returns before any header read, dialog or request completes, and every outcome
            // arrives later through the listener.
            return this;
        }

        /**
         * Para crear una suscripcion
         * @param context
         * @param idService
         * @param createSubscription
         * @return el mismo objeto
         */
        public NPayBuilder createSubscription(final Context context, final String idService, final OnSubscriptionCreated createSubscription){

            // A null or whitespace-only service id is rejected before any network call, as 404
            // with JSON_STATUS_404 and null headers. trim() is reached only once null has been
            // ruled out.
            if (idService == null)
                createSubscription.onError(404, null, Constants.JSON_STATUS_404, new Throwable(Constants.JSON_STATUS_404));
            else if (TextUtils.isEmpty(idService.trim()))
                createSubscription.onError(404, null, Constants.JSON_STATUS_404, new Throwable(Constants.JSON_STATUS_404));
            else {
                // Shared handler for every route that produces a creation result, so the final
                // outcome is decided in one place.
                final OnCreateSubscription onCreateSubscription = new OnCreateSubscription() {
                    @Override
                    public void onResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {

                        // Only meta code 200 is handled. Any other code ends silently, without
                        // onSubscriptionCreatedResponse or onError.
                        if (mSubscriptionCreatedResponse.getMeta().getCode() == 200) {
                            // Status active means the user already holds this subscription. Only
                            // the duplicate-subscription toast is shown, and the listener is not
                            // called.
                            if (mSubscriptionCreatedResponse.getData().getStatus().equalsIgnoreCase("active"))
                                Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                            else {
                                // The listener gets the response before any confirmation dialog
                                // opens.
                                createSubscription.onSubscriptionCreatedResponse(mSubscriptionCreatedResponse, jsonResponse);
                                // A non-empty optIn equal to TRUE ignoring case shows the opt-in
                                // info dialog, which never triggers
                                // onDialogSuccessfulSubscription. Any other non-empty value, as
                                // well as an empty or null one, shows the subscribed dialog, whose
                                // success event is forwarded.
                                if (!TextUtils.isEmpty(mSubscriptionCreatedResponse.getData().getOptIn()) && mSubscriptionCreatedResponse.getData().getOptIn() != null) {
                                    if (mSubscriptionCreatedResponse.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                        new DialogGenericInfo.Builder(context, context.getString(R.string.dialog_text_title_opt_in), context.getString(R.string.dialog_text_opt_in)).build();
                                    } else {
                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                            @Override
                                            public void onSuccessful() {
                                                createSubscription.onDialogSuccessfulSubscription();
                                            }
                                        }).build();
                                    }
                                } else {
                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                        @Override
                                        public void onSuccessful() {
                                            createSubscription.onDialogSuccessfulSubscription();
                                        }
                                    }).build();
                                }
                            }
                        }
                    }
                };

                // The service detail is loaded first because its hub doubleOptIn flag chooses the
                // dialog sequence. A failure there goes straight to onError.
                getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                    @Override
                    public void getDetail(DetailRecurringBillingResponse mDetailRecurringBillingResponse, String jsonResponse) {
                        try {
                            // doubleOptIn 1 with Wi-Fi connected shows one detail dialog.
                            // doubleOptIn 1 without Wi-Fi shows a preliminary detail dialog, built
                            // with true, before the normal one. Any other value shows a single
                            // detail dialog whatever the connection.
                            if (mDetailRecurringBillingResponse.getData().getHubDetails().getDoubleOptIn() == 1) {
                                if (NetworkUtil.checkWifiOnAndConnected(context)) {
                                    new DialogDetailSubscription.Builder(context, idService).onEvents(new OnDialogNPay() {
                                        @Override
                                        public void onOK() {
                                            // onDialogAccept fires as soon as the user confirms,
                                            // before any creation request, so it does not mean a
                                            // subscription exists.
                                            createSubscription.onDialogAccept();
                                            // With a stored msisdn the creation dialog runs at
                                            // once. Otherwise the header-identification chain
                                            // below decides the route.
                                            if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                    @Override
                                                    public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                        // Every success from the creation dialog passes
                                                        // through the shared handler, which applies the
                                                        // code-200 and active-status rules.
                                                        onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                    }

                                                    @Override
                                                    public void OnSubscriptionError() {
                                                        try {
                                                            // Failure path: records an unsuccessful subscription
                                                            // event through the tracker, using the stored
                                                            // customer id and msisdn. A lookup or tracker
                                                            // failure is caught, so the error toast still shows.
                                                            // The listener itself is not called on this path.
                                                            String id_customer = getCredentials(context).getId_customer();
                                                            String msisdn = getCredentials(context).getMsisdn();
                                                            new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                        }catch (Exception ex){ ex.printStackTrace(); }
                                                        Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                    }
                                                }).doSubscription();
                                            } else {
                                                // Without an msisdn the header is read first, as in
                                                // getQuickSubscriptionInformation.
                                                new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                    @Override
                                                    public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                                                        try {
                                                            if (headerResponse != null) {
                                                                // Header code 200: the creation dialog runs
                                                                // directly, as it does with a stored msisdn.
                                                                if (headerResponse.getMeta().getCode() == 200) {
                                                                    new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                        @Override
                                                                        public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                            onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                        }

                                                                        @Override
                                                                        public void OnSubscriptionError() {
                                                                            try {
                                                                                String id_customer = getCredentials(context).getId_customer();
                                                                                String msisdn = getCredentials(context).getMsisdn();
                                                                                new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                            }catch (Exception ex){ex.printStackTrace();}
                                                                            Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }).doSubscription();
                                                                } else {
                                                                    // Any other header code hands over to
                                                                    // SubscriptionProcess, which reports a cancel, a
                                                                    // result or an error. Its result goes through the
                                                                    // shared handler.
                                                                    new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                        @Override
                                                                        public void onCancel() {
                                                                            createSubscription.onDialogCancel();
                                                                        }

                                                                        @Override
                                                                        public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                            onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                        }

                                                                        // Errors from the process are logged with a generic
                                                                        // message, then forwarded unchanged.
                                                                        @Override
                                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                    }).doProcessSubscription();
                                                                }
                                                            }
                                                        } catch (Exception ex) { ex.printStackTrace(); }
                                                    }

                                                    @Override
                                                    public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                        // A failed header read takes the same
                                                        // SubscriptionProcess route as a non-200 code.
                                                        new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                            @Override
                                                            public void onCancel() {
                                                                createSubscription.onDialogCancel();
                                                            }

                                                            @Override
                                                            public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                            }

                                                            @Override
                                                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                        }).doProcessSubscription();
                                                    }
                                                }).readHeader();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling the detail dialog starts the grant
                                            // request for the service. Its outcome reaches the
                                            // listener as onGrant(true) or onGrant(false), and the
                                            // listener is also handed to GrantProcess.
                                            new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                                @Override
                                                public void onGrantOK() { createSubscription.onGrant(true); }

                                                @Override
                                                public void onGrantFail() { createSubscription.onGrant(false); }
                                            }, createSubscription).requestAccess();
                                        }

                                        @Override
                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // Errors raised while the detail dialog works are
                                            // forwarded as onError.
                                            createSubscription.onError(statusCode, headers, responseString, throwable);
                                        }
                                    }).build();
                                } else {
                                    // Preliminary dialog for double opt-in without Wi-Fi. Its
                                    // confirmation opens the normal detail dialog, and its cancel
                                    // leads straight to the grant request.
                                    new DialogDetailSubscription.Builder(context, idService, true).onEvents(new OnDialogNPay() {
                                        @Override
                                        public void onOK() {
                                            // The second dialog repeats the Wi-Fi branch: accept
                                            // leads to creation, cancel to the grant request,
                                            // errors to onError.
                                            new DialogDetailSubscription.Builder(context, idService).onEvents(new OnDialogNPay() {
                                                @Override
                                                public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                    createSubscription.onError(statusCode, headers, responseString, throwable);
                                                }

                                                @Override
                                                public void onOK() {
                                                    // onDialogAccept is sent only on this second
                                                    // confirmation, not on the first.
                                                    createSubscription.onDialogAccept();
                                                    if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                        new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                            @Override
                                                            public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                            }

                                                            @Override
                                                            public void OnSubscriptionError() {
                                                                try {
                                                                    String id_customer = getCredentials(context).getId_customer();
                                                                    String msisdn = getCredentials(context).getMsisdn();
                                                                    new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                }catch (Exception ex){ ex.printStackTrace(); }
                                                                Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                            }
                                                        }).doSubscription();
                                                    } else {
                                                        // Without a stored msisdn, the header chain behaves
                                                        // exactly as in the Wi-Fi branch: 200 leads to
                                                        // direct creation, anything else to
                                                        // SubscriptionProcess.
                                                        new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                            @Override
                                                            public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                                                                try {
                                                                    if (headerResponse != null) {
                                                                        if (headerResponse.getMeta().getCode() == 200) {
                                                                            new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                                @Override
                                                                                public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                                    onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                                }

                                                                                @Override
                                                                                public void OnSubscriptionError() {
                                                                                    try {
                                                                                        String id_customer = getCredentials(context).getId_customer();
                                                                                        String msisdn = getCredentials(context).getMsisdn();
                                                                                        new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                                    }catch (Exception ex){ ex.printStackTrace(); }
                                                                                    Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }).doSubscription();
                                                                        } else {
                                                                            new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                                @Override
                                                                                public void onCancel() {
                                                                                    createSubscription.onDialogCancel();
                                                                                }

                                                                                @Override
                                                                                public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                                    onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                                }

                                                                                @Override
                                                                                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                            }).doProcessSubscription();
                                                                        }
                                                                    }
                                                                } catch (Exception ex) { ex.printStackTrace(); }
                                                            }

                                                            @Override
                                                            public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                                // A header read failure here also falls back to
                                                                // SubscriptionProcess.
                                                                new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                    @Override
                                                                    public void onCancel() {
                                                                        createSubscription.onDialogCancel();
                                                                    }

                                                                    @Override
                                                                    public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                        onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                    }

                                                                    @Override
                                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                }).doProcessSubscription();
                                                            }
                                                        }).readHeader();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    // Cancelling the second dialog leads to the same
                                                    // grant request as cancelling the first.
                                                    new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                                        @Override
                                                        public void onGrantOK() {
                                                            createSubscription.onGrant(true);
                                                        }

                                                        @Override
                                                        public void onGrantFail() {
                                                            createSubscription.onGrant(false);
                                                        }
                                                    }, createSubscription).requestAccess();
                                                }
                                            }).build();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling the preliminary dialog skips the second
                                            // dialog and goes straight to the grant request.
                                            new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                                @Override
                                                public void onGrantOK() {
                                                    createSubscription.onGrant(true);
                                                }

                                                @Override
                                                public void onGrantFail() {
                                                    createSubscription.onGrant(false);
                                                }
                                            }, createSubscription).requestAccess();
                                        }

                                        @Override
                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // Errors from the preliminary dialog are forwarded
                                            // just like those from the detail dialogs.
                                            createSubscription.onError(statusCode, headers, responseString, throwable);
                                        }
                                    }).build();
                                }
                            } else {
                                // Services without double opt-in, meaning any doubleOptIn other
                                // than 1, get a single detail dialog whatever the connection.
                                new DialogDetailSubscription.Builder(context, idService).onEvents(new OnDialogNPay() {
                                    @Override
                                    public void onOK() {
                                        // Same sequence as the Wi-Fi branch: accept, then direct
                                        // creation or header identification.
                                        createSubscription.onDialogAccept();
                                        if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                            new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                @Override
                                                public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                    onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                }

                                                @Override
                                                public void OnSubscriptionError() {
                                                    try {
                                                        String id_customer = getCredentials(context).getId_customer();
                                                        String msisdn = getCredentials(context).getMsisdn();
                                                        new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                    }catch (Exception ex){ex.printStackTrace();}
                                                    Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                }
                                            }).doSubscription();
                                        } else {
                                            // Header-based identification again decides between
                                            // the creation dialog and SubscriptionProcess.
                                            new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                @Override
                                                public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                                                    try {
                                                        if (headerResponse != null) {
                                                            if (headerResponse.getMeta().getCode() == 200) {
                                                                new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                    @Override
                                                                    public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                        onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                    }

                                                                    @Override
                                                                    public void OnSubscriptionError() {
                                                                        try {
                                                                            String id_customer = getCredentials(context).getId_customer();
                                                                            String msisdn = getCredentials(context).getMsisdn();
                                                                            new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                        }catch (Exception ex){ex.printStackTrace();}
                                                                        Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                    }
                                                                }).doSubscription();
                                                            } else {
                                                                new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                    @Override
                                                                    public void onCancel() {
                                                                        createSubscription.onDialogCancel();
                                                                    }

                                                                    @Override
                                                                    public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                        onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                    }

                                                                    @Override
                                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                }).doProcessSubscription();
                                                            }
                                                        }
                                                    } catch (Exception ex) { ex.printStackTrace(); }
                                                }

                                                @Override
                                                public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                    // A failed header read falls back to
                                                    // SubscriptionProcess without the creation dialog.
                                                    new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                        @Override
                                                        public void onCancel() {
                                                            createSubscription.onDialogCancel();
                                                        }

                                                        @Override
                                                        public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                            onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                        }

                                                        @Override
                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                    }).doProcessSubscription();
                                                }
                                            }).readHeader();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // A cancel here also leads to the grant request, with the
                                        // result reported through onGrant.
                                        new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                            @Override
                                            public void onGrantOK() {
                                                createSubscription.onGrant(true);
                                            }

                                            @Override
                                            public void onGrantFail() {
                                                createSubscription.onGrant(false);
                                            }
                                        }, createSubscription).requestAccess();
                                    }

                                    @Override
                                    public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        createSubscription.onError(statusCode, headers, responseString, throwable);
                                    }
                                }).build();
                            }
                        }catch (Exception ex){ ex.printStackTrace();}
                    }

                    @Override
                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed detail lookup ends the flow with onError before any dialog is
                        // shown.
                        createSubscription.onError(statusCode, headers, responseString, throwable);
                    }
                });
            }
            // Returns immediately. Validation errors are reported before this line, and every
            // other outcome arrives later.
            return this;
        }

        /**
         * Para crear una suscripcion indicando la keyword del servicio
         * @param context
         * @param idService
         * @param keyword del servicio
         * @param createSubscription
         * @return el mismo objeto
         */
        public NPayBuilder createSubscription(final Context context, final String idService, final String keyword, final OnSubscriptionCreated createSubscription){

            // Same validation as the overload without keyword. keyword itself is not checked here
            // and is passed on as received.
            if (idService == null)
                createSubscription.onError(404, null, Constants.JSON_STATUS_404, new Throwable(Constants.JSON_STATUS_404));
            else if (TextUtils.isEmpty(idService.trim()))
                createSubscription.onError(404, null, Constants.JSON_STATUS_404, new Throwable(Constants.JSON_STATUS_404));
            else {
                // Result handling identical to the other overload. The only differences lie in the
                // creation routes, which carry keyword.
                final OnCreateSubscription onCreateSubscription = new OnCreateSubscription() {
                    @Override
                    public void onResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {

                        if (mSubscriptionCreatedResponse.getMeta().getCode() == 200) {
                            if (mSubscriptionCreatedResponse.getData().getStatus().equalsIgnoreCase("active"))
                                Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                            else {
                                createSubscription.onSubscriptionCreatedResponse(mSubscriptionCreatedResponse, jsonResponse);
                                if (!TextUtils.isEmpty(mSubscriptionCreatedResponse.getData().getOptIn()) && mSubscriptionCreatedResponse.getData().getOptIn() != null) {

                                    if (mSubscriptionCreatedResponse.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                        new DialogGenericInfo.Builder(context, context.getString(R.string.dialog_text_title_opt_in), context.getString(R.string.dialog_text_opt_in)).build();
                                    } else {
                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                            @Override
                                            public void onSuccessful() {
                                                createSubscription.onDialogSuccessfulSubscription();
                                            }
                                        }).build();
                                    }
                                } else {
                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                        @Override
                                        public void onSuccessful() {
                                            createSubscription.onDialogSuccessfulSubscription();
                                        }
                                    }).build();
                                }
                            }
                        }
                    }
                };

                // The same doubleOptIn and Wi-Fi rules as the other overload choose the dialogs.
                getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                    @Override
                    public void getDetail(DetailRecurringBillingResponse mDetailRecurringBillingResponse, String jsonResponse) {
                        try {
                            if (mDetailRecurringBillingResponse.getData().getHubDetails().getDoubleOptIn() == 1) {
                                if (NetworkUtil.checkWifiOnAndConnected(context)) {
                                    new DialogDetailSubscription.Builder(context, idService).onEvents(new OnDialogNPay() {
                                        @Override
                                        public void onOK() {
                                            createSubscription.onDialogAccept();
                                            if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                // keyword goes to the creation dialog, the only
                                                // difference from the other overload on this route.
                                                new DialogCreateSubscription.Builder(context, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                                                    @Override
                                                    public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                        onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                    }

                                                    @Override
                                                    public void OnSubscriptionError() {
                                                        try {
                                                            String id_customer = getCredentials(context).getId_customer();
                                                            String msisdn = getCredentials(context).getMsisdn();
                                                            // The failure event is recorded the same way as in
                                                            // the other overload; keyword is not part of it.
                                                            new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                        }catch (Exception ex){ ex.printStackTrace(); }
                                                        Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                    }
                                                }).doSubscription();
                                            } else {
                                                new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                    @Override
                                                    public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                                                        try {
                                                            if (headerResponse != null) {
                                                                if (headerResponse.getMeta().getCode() == 200) {
                                                                    // After a 200 header code, creation runs with
                                                                    // keyword as on the stored-msisdn route.
                                                                    new DialogCreateSubscription.Builder(context, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                                                                        @Override
                                                                        public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                            onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                        }

                                                                        @Override
                                                                        public void OnSubscriptionError() {
                                                                            try {
                                                                                String id_customer = getCredentials(context).getId_customer();
                                                                                String msisdn = getCredentials(context).getMsisdn();
                                                                                new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                            }catch (Exception ex){ex.printStackTrace();}
                                                                            Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }).doSubscription();
                                                                } else {
                                                                    // SubscriptionProcess also receives keyword here,
                                                                    // unlike in the other overload.
                                                                    new SubscriptionProcess(context, idService, keyword, new OnSubscriptionProcess() {
                                                                        @Override
                                                                        public void onCancel() {
                                                                            createSubscription.onDialogCancel();
                                                                        }

                                                                        @Override
                                                                        public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                            onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                        }

                                                                        @Override
                                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                    }).doProcessSubscription();
                                                                }
                                                            }
                                                        } catch (Exception ex) { ex.printStackTrace(); }
                                                    }

                                                    @Override
                                                    public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                        // The header-failure fallback passes keyword to
                                                        // SubscriptionProcess as well.
                                                        new SubscriptionProcess(context, idService, keyword, new OnSubscriptionProcess() {
                                                            @Override
                                                            public void onCancel() {
                                                                createSubscription.onDialogCancel();
                                                            }

                                                            @Override
                                                            public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                            }

                                                            @Override
                                                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                        }).doProcessSubscription();
                                                    }
                                                }).readHeader();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            // GrantProcess is built without keyword, as in the
                                            // other overload.
                                            new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                                @Override
                                                public void onGrantOK() { createSubscription.onGrant(true); }

                                                @Override
                                                public void onGrantFail() { createSubscription.onGrant(false); }
                                            }, createSubscription).requestAccess();
                                        }

                                        @Override
                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            createSubscription.onError(statusCode, headers, responseString, throwable);
                                        }
                                    }).build();
                                } else {
                                    // Preliminary dialog for double opt-in without Wi-Fi; keyword
                                    // is used only once the creation step is reached.
                                    new DialogDetailSubscription.Builder(context, idService, true).onEvents(new OnDialogNPay() {
                                        @Override
                                        public void onOK() {
                                            // The second dialog follows the same accept, cancel
                                            // and error wiring as the Wi-Fi branch.
                                            new DialogDetailSubscription.Builder(context, idService).onEvents(new OnDialogNPay() {
                                                @Override
                                                public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                    createSubscription.onError(statusCode, headers, responseString, throwable);
                                                }

                                                @Override
                                                public void onOK() {
                                                    createSubscription.onDialogAccept();
                                                    if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                        // Direct creation with keyword after the second
                                                        // confirmation.
                                                        new DialogCreateSubscription.Builder(context, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                                                            @Override
                                                            public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                            }

                                                            @Override
                                                            public void OnSubscriptionError() {
                                                                try {
                                                                    String id_customer = getCredentials(context).getId_customer();
                                                                    String msisdn = getCredentials(context).getMsisdn();
                                                                    new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                }catch (Exception ex){ ex.printStackTrace(); }
                                                                Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                            }
                                                        }).doSubscription();
                                                    } else {
                                                        new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                            @Override
                                                            public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                                                                try {
                                                                    if (headerResponse != null) {
                                                                        if (headerResponse.getMeta().getCode() == 200) {
                                                                            new DialogCreateSubscription.Builder(context, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                                                                                @Override
                                                                                public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                                    onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                                }

                                                                                @Override
                                                                                public void OnSubscriptionError() {
                                                                                    try {
                                                                                        String id_customer = getCredentials(context).getId_customer();
                                                                                        String msisdn = getCredentials(context).getMsisdn();
                                                                                        new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                                    }catch (Exception ex){ ex.printStackTrace(); }
                                                                                    Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }).doSubscription();
                                                                        } else {
                                                                            // A non-200 header code leads to SubscriptionProcess
                                                                            // with keyword.
                                                                            new SubscriptionProcess(context, idService, keyword, new OnSubscriptionProcess() {
                                                                                @Override
                                                                                public void onCancel() {
                                                                                    createSubscription.onDialogCancel();
                                                                                }

                                                                                @Override
                                                                                public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                                    onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                                }

                                                                                @Override
                                                                                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                            }).doProcessSubscription();
                                                                        }
                                                                    }
                                                                } catch (Exception ex) { ex.printStackTrace(); }
                                                            }

                                                            @Override
                                                            public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                                // A header read failure takes the same
                                                                // keyword-carrying fallback.
                                                                new SubscriptionProcess(context, idService, keyword, new OnSubscriptionProcess() {
                                                                    @Override
                                                                    public void onCancel() {
                                                                        createSubscription.onDialogCancel();
                                                                    }

                                                                    @Override
                                                                    public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) {
                                                                        onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse);
                                                                    }

                                                                    @Override
                                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                }).doProcessSubscription();
                                                            }
                                                        }).readHeader();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    // Cancelling the second dialog still leads to the
                                                    // grant request without keyword.
                                                    new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                                        @Override
                                                        public void onGrantOK() {
                                                            createSubscription.onGrant(true);
                                                        }

                                                        @Override
                                                        public void onGrantFail() {
                                                            createSubscription.onGrant(false);
                                                        }
                                                    }, createSubscription).requestAccess();
                                                }
                                            }).build();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling the preliminary dialog goes straight to
                                            // the grant request.
                                            new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                                @Override
                                                public void onGrantOK() {
                                                    createSubscription.onGrant(true);
                                                }

                                                @Override
                                                public void onGrantFail() {
                                                    createSubscription.onGrant(false);
                                                }
                                            }, createSubscription).requestAccess();
                                        }

                                        @Override
                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            createSubscription.onError(statusCode, headers, responseString, throwable);
                                        }
                                    }).build();
                                }
                            } else {
                                // Single detail dialog for any doubleOptIn other than 1, with
                                // keyword carried into creation.
                                new DialogDetailSubscription.Builder(context, idService).onEvents(new OnDialogNPay() {
                                    @Override
                                    public void onOK() {
                                        createSubscription.onDialogAccept();
                                        if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                            // A stored msisdn skips identification and creates the
                                            // subscription with keyword at once.
                                            new DialogCreateSubscription.Builder(context, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                                                @Override
                                                public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) { onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse); }

                                                @Override
                                                public void OnSubscriptionError() {
                                                    try {
                                                        String id_customer = getCredentials(context).getId_customer();
                                                        String msisdn = getCredentials(context).getMsisdn();
                                                        new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                    }catch (Exception ex){ex.printStackTrace();}
                                                    Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                }
                                            }).doSubscription();
                                        } else {
                                            // Without an msisdn the header decides between direct
                                            // creation and SubscriptionProcess, both with keyword.
                                            new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                @Override
                                                public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                                                    try {
                                                        if (headerResponse != null) {
                                                            if (headerResponse.getMeta().getCode() == 200) {
                                                                new DialogCreateSubscription.Builder(context, idService, keyword, new DialogCreateSubscription.OnDoSubscription() {
                                                                    @Override
                                                                    public void onSubscriptionSuccess(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) { onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse); }

                                                                    @Override
                                                                    public void OnSubscriptionError() {
                                                                        try {
                                                                            String id_customer = getCredentials(context).getId_customer();
                                                                            String msisdn = getCredentials(context).getMsisdn();
                                                                            new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                                                                        }catch (Exception ex){ ex.printStackTrace(); }
                                                                        Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                    }
                                                                }).doSubscription();
                                                            } else {
                                                                new SubscriptionProcess(context, idService, keyword, new OnSubscriptionProcess() {
                                                                    @Override
                                                                    public void onCancel() { createSubscription.onDialogCancel(); }

                                                                    @Override
                                                                    public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) { onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse); }

                                                                    @Override
                                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                                }).doProcessSubscription();
                                                            }
                                                        }
                                                    } catch (Exception ex) { ex.printStackTrace(); }
                                                }

                                                @Override
                                                public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                                    // A header read failure falls back to
                                                    // SubscriptionProcess with keyword.
                                                    new SubscriptionProcess(context, idService, keyword, new OnSubscriptionProcess() {
                                                        @Override
                                                        public void onCancel() { createSubscription.onDialogCancel(); }

                                                        @Override
                                                        public void onFinishSubscriptionResponse(SubscriptionCreatedResponse mSubscriptionCreatedResponse, String jsonResponse) { onCreateSubscription.onResponse(mSubscriptionCreatedResponse, jsonResponse); }

                                                        @Override
                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) { LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC"); createSubscription.onError(statusCode, headers, responseString, throwable); }
                                                    }).doProcessSubscription();
                                                }
                                            }).readHeader();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancel leads to the grant request, reported as
                                        // onGrant(true) or onGrant(false).
                                        new GrantProcess.GrantBuilder(context, idService, new GrantProcess.OnGrantAccess() {
                                            @Override
                                            public void onGrantOK() { createSubscription.onGrant(true); }

                                            @Override
                                            public void onGrantFail() { createSubscription.onGrant(false); }
                                        }, createSubscription).requestAccess();
                                    }

                                    @Override
                                    public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        createSubscription.onError(statusCode, headers, responseString, throwable);
                                    }
                                }).build();
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }

                    @Override
                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed detail lookup is forwarded and no dialog opens.
                        createSubscription.onError(statusCode, headers, responseString, throwable);
                    }
                });
            }
            // Returns before any dialog or request completes, so every outcome arrives later
            // through createSubscription.
            return this;
        }

        /**
         * Cancela una suscripcion. Este metodo se usa para catalogo recurrente.
         * @param context
         * @param idService
         * @param idSubscription
         * @param onSubscriptionCancel
         * @return el mismo objeto
         */
        public NPayBuilder cancelSubscription(final Context context, final String idService, final String idSubscription, final OnSubscriptionCancel onSubscriptionCancel){

            // Opens the cancel confirmation dialog for the service. Nothing is sent to the server
            // until the user accepts.
            new DialogCancelSubscription.Builder(context, idService, new OnDialogNPay() {
                @Override
                public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Dialog errors are forwarded first, then an unsuccessful subscription event
                    // is recorded through the tracker with the stored customer id and msisdn.
                    onSubscriptionCancel.onError(statusCode, headers, responseString, throwable);
                    String id_customer = getCredentials(context).getId_customer();
                    String msisdn = getCredentials(context).getMsisdn();
                    new ElvetixTracker.Builder().purchaseUnsuccessfully("subscription", idService, id_customer, msisdn).createEvent();
                }

                @Override
                public void onOK() {
                    // onDialogAccept is sent before the cancel request. DialogCanceling carries
                    // both ids and reports either the server response or an error.
                    onSubscriptionCancel.onDialogAccept();
                    new DialogCanceling.Builder(context, idService, idSubscription, new DialogCanceling.OnDialogCanceling() {
                        @Override
                        public void onFinishRequest(SubscriptionCancelResponse mSubscriptionCancelResponse, String jsonResponse) {
                            // The listener gets the cancel response first, then the unsubscribe
                            // dialog is shown. The response content is not checked here, so any
                            // response reaching onFinishRequest leads to that dialog.
                            onSubscriptionCancel.onSubscriptionCancelResponse(mSubscriptionCancelResponse, jsonResponse);
                            new DialogUnsubscribe.Builder(context, idService).build();
                        }

                        @Override
                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Errors from the canceling step go to onError without a tracker
                            // event, unlike dialog errors.
                            onSubscriptionCancel.onError(statusCode, headers, responseString, throwable);
                        }
                    }).canceling();
                }

                @Override
                public void onCancel() {
                    // Dismissing the confirmation only reports onDialogCancel, and no request is
                    // made.
                    onSubscriptionCancel.onDialogCancel();
                }
            }).build();

            // Returns as soon as the confirmation dialog is built, and all outcomes arrive later.
            return this;
        }

        /**
         * Compra directa de un item ( catalogo consumible y no consumible )
         * @param context
         * @param sku id del item
         * @param type tipo de item
         * @param onCheckout
         * @return el mismo objeto
         */
        public NPayBuilder purchase(final Context context, final String sku, final int type, final OnCheckout onCheckout){

            // Same identification order as the subscription calls. A stored msisdn goes straight
            // to the detail dialog; otherwise the header is read, and if that fails or returns a
            // non-200 code, interactive identification runs first.
            if (TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                    @Override
                    public void onFinishReadHeaderResponse(HeaderResponse headerResponse) {
                        try {
                            // A null header response ends the purchase flow with no callback.
                            if (headerResponse != null) {
                                if (headerResponse.getMeta().getCode() == 200) {
                                    // Detail dialog for the sku: accept leads to the purchasing
                                    // dialog, cancel to onDialogCancel, errors to onError.
                                    new DialogDetailPurchase.Builder(context, sku).onEvents(new OnDialogNPay() {
                                        @Override
                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            onCheckout.onError(statusCode, headers, responseString, throwable);
                                        }

                                        @Override
                                        public void onOK() {
                                            // Sent before the purchasing dialog starts, so it
                                            // marks the user's confirmation, not a completed
                                            // charge.
                                            onCheckout.onDialogAccept();
                                            // sku and type are passed through unchanged. The
                                            // purchasing dialog reports the checkout response
                                            // through onResponse and the final PurchaseResult
                                            // through onFinish, which reach the listener as
                                            // onCheckoutResponse and onDialogPurchaseCompleted.
                                            new DialogPurchasing.Builder(context, sku, type, new OnQuickCheckoutResponse() {
                                                @Override
                                                public void onFinish(PurchaseResult mPurchaseResult) {
                                                    onCheckout.onDialogPurchaseCompleted(mPurchaseResult);
                                                }

                                                @Override
                                                public void onResponse(NPayCheckoutResponse mNPayCheckoutResponse, String jsonResponse) {
                                                    onCheckout.onCheckoutResponse(mNPayCheckoutResponse, jsonResponse);
                                                }

                                                @Override
                                                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                    onCheckout.onError(statusCode, headers, responseString, throwable);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {
                                            onCheckout.onDialogCancel();
                                        }
                                    }).build();
                                } else {
                                    // Non-200 header code: the user is identified interactively
                                    // before the detail dialog opens.
                                    new IdentificationProcess(context, new OnIdentificationProcess() {
                                        @Override
                                        public void onCancel() {
                                            onCheckout.onDialogCancel();
                                        }

                                        @Override
                                        public void onFinishIdentification(boolean status) {
                                            try {
                                                // Identification ending with false gives no
                                                // callback. Exceptions while building the dialog are
                                                // only printed.
                                                if (status) {
                                                    new DialogDetailPurchase.Builder(context, sku).onEvents(new OnDialogNPay() {
                                                        @Override
                                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                            onCheckout.onError(statusCode, headers, responseString, throwable);
                                                        }

                                                        @Override
                                                        public void onOK() {
                                                            onCheckout.onDialogAccept();
                                                            // Same purchasing-dialog wiring as the header-200
                                                            // path, so every route reports through the same
                                                            // three callbacks.
                                                            new DialogPurchasing.Builder(context, sku, type, new OnQuickCheckoutResponse() {
                                                                @Override
                                                                public void onFinish(PurchaseResult mPurchaseResult) {
                                                                    onCheckout.onDialogPurchaseCompleted(mPurchaseResult);
                                                                }

                                                                @Override
                                                                public void onResponse(NPayCheckoutResponse mNPayCheckoutResponse, String jsonResponse) {
                                                                    onCheckout.onCheckoutResponse(mNPayCheckoutResponse, jsonResponse);
                                                                }

                                                                @Override
                                                                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                    onCheckout.onError(statusCode, headers, responseString, throwable);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            onCheckout.onDialogCancel();
                                                        }
                                                    }).build();
                                                }
                                            } catch (Exception ex) { ex.printStackTrace(); }
                                        }

                                        @Override
                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // Identification errors are logged with a
                                            // purchase-specific message before being forwarded.
                                            LogUtility.printGenericError("Error al intentar identificar al usuario mediante MIC. En el proceso de compra directa");
                                            onCheckout.onError(statusCode, headers, responseString, throwable);
                                        }
                                    }).doIdentification();
                                }
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }

                    @Override
                    public void onError(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                        // A failed header read also falls back to interactive identification.
                        new IdentificationProcess(context, new OnIdentificationProcess() {
                            @Override
                            public void onCancel() {
                                onCheckout.onDialogCancel();
                            }

                            @Override
                            public void onFinishIdentification(boolean status) {
                                try {
                                    if (status) {
                                        new DialogDetailPurchase.Builder(context, sku).onEvents(new OnDialogNPay() {
                                            @Override
                                            public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                onCheckout.onError(statusCode, headers, responseString, throwable);
                                            }

                                            @Override
                                            public void onOK() {
                                                onCheckout.onDialogAccept();
                                                // After fallback identification, the purchase
                                                // continues exactly as on the other routes.
                                                new DialogPurchasing.Builder(context, sku, type, new OnQuickCheckoutResponse() {
                                                    @Override
                                                    public void onFinish(PurchaseResult mPurchaseResult) {
                                                        onCheckout.onDialogPurchaseCompleted(mPurchaseResult);
                                                    }

                                                    @Override
                                                    public void onResponse(NPayCheckoutResponse mNPayCheckoutResponse, String jsonResponse) {
                                                        onCheckout.onCheckoutResponse(mNPayCheckoutResponse, jsonResponse);
                                                    }

                                                    @Override
                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                        onCheckout.onError(statusCode, headers, responseString, throwable);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancel() {
                                                onCheckout.onDialogCancel();
                                            }
                                        }).build();
                                    }
                                } catch (Exception ex) { ex.printStackTrace(); }
                            }

                            @Override
                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                LogUtility.printGenericError("Error al intentar identificar al usuario mediante MIC. En el proceso de compra directa");
                                onCheckout.onError(statusCode, headers, responseString, throwable);
                            }
                        }).doIdentification();
                    }
                }).readHeader();
            }else {
                // Stored msisdn: the detail dialog opens at once, with no identification step.
                new DialogDetailPurchase.Builder(context, sku).onEvents(new OnDialogNPay() {
                    @Override
                    public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onCheckout.onError(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onOK() {
                        onCheckout.onDialogAccept();
                        // The purchasing dialog receives the same sku and type given to purchase.
                        new DialogPurchasing.Builder(context, sku, type, new OnQuickCheckoutResponse() {
                            @Override
                            public void onFinish(PurchaseResult mPurchaseResult) {
                                onCheckout.onDialogPurchaseCompleted(mPurchaseResult);
                            }

                            @Override
                            public void onResponse(NPayCheckoutResponse mNPayCheckoutResponse, String jsonResponse) {
                                onCheckout.onCheckoutResponse(mNPayCheckoutResponse, jsonResponse);
                            }

                            @Override
                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                onCheckout.onError(statusCode, headers, responseString, throwable);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        onCheckout.onDialogCancel();
                    }
                }).build();
            }
            // Returns before any dialog or request completes, and all outcomes arrive later
            // through onCheckout.
            return this;
        }

        /**
         * Devuelve las credenciales
         * @param context
         * @return la clase NPayCredential
         */
        private NPayCredential getCredentials(Context context) {
            // The nested builder is a static class with no outer instance, so it cannot call the
            // outer getCredentials and keeps its own copy. Both copies must read the same file,
            // table and column order.
            SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
            // LIMIT 1 makes the first stored row the identity used by every flow in the nested
            // builder.
            String query = "SELECT msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register FROM tbl_npay_credentials LIMIT 1" ;

            // Null only for a null cursor. An empty table gives an object with no fields set,
            // which the flows read as a missing msisdn.
            NPayCredential credentials = null;
            Cursor c = sampleDB.rawQuery(query, null);
            if (c != null) {
                credentials = new NPayCredential();
                if (c.moveToFirst()) {
                    do {
                        // Column order matches the SELECT, from 0 msisdn to 6 register, and LIMIT
                        // 1 makes this run at most once.
                        credentials.setMsisdn(c.getString(0));
                        credentials.setMobile_account_token(c.getString(1));
                        credentials.setId_customer(c.getString(2));
                        credentials.setUuid(c.getString(3));
                        credentials.setCountry_code(c.getString(4));
                        credentials.setId_carrier(c.getString(5));
                        credentials.setRegister(c.getString(6));
                    } while (c.moveToNext());
                }
                c.close();
            }
            // Closed on every call. Callers that read several fields call this repeatedly,
            // reopening the database each time.
            sampleDB.close();

            // Callers dereference the result at once, so the null-cursor case would appear there
            // as a NullPointerException.
            return credentials;
        }
    }
}
