package com.elvetix.npay.mcp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayItemCheckout;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Replays purchases stored in the local tbl_npay_purchases table and reports which stored
 * transaction each new one replaces.
 */
public class MCPProcess {

    private Context context;
    private ArrayList<NPayItemCheckout> itemPurchases;

    public MCPProcess(Context context){
        this.context        = context;
        // The purchase list is read once here, so rows stored later are not replayed by this
        // instance.
        this.itemPurchases  = getAllItemPurchases(context);
    }

    public void initMCPProcess(){

        // This request is asynchronous, and the purchase loop below does not wait for its reply.
        makeTransactionCanastaPrisma();

        // getAllItemPurchases returns null, not an empty list, when the table has no rows.
        if (itemPurchases != null){

            for (int i = 0; i < itemPurchases.size(); i++){
                makePurchase(itemPurchases.get(i).getId_item());
            }

        } else {
            Log.i("EMPTY_PURCHASES", "The table purchases is empty");
        }
    }

    /**
     * Every getItemPurchases call below reopens the database and queries again. It returns null
     * once the row is gone, so the row must still exist while these parameters are built.
     */
    private void makePurchase(final String id_item){

        // When the credentials table is empty, every field read here is null.
        NPayCredential credential   = getCredentials(context);
        String id_customer          = credential.getId_customer();
        String msisdn               = credential.getMsisdn();
        String mobile_account_token = credential.getMobile_account_token();
        String uuid                 = credential.getUuid();

        RequestParams params = new RequestParams();
        params.put("id_item",             getItemPurchases(context, id_item).getId_item());
        params.put("description",         getItemPurchases(context, id_item).getDescription());
        params.put("item_name",           getItemPurchases(context, id_item).getItem_name());
        params.put("id_rate",             getItemPurchases(context, id_item).getId_rate());
        // The language comes from the device locale, not from the stored row.
        params.put("language_code",       Locale.getDefault().getLanguage());
        params.put("sku",                 getItemPurchases(context, id_item).getSku());
        params.put("item_type",           getItemPurchases(context, id_item).getItem_type());
        params.put("sdk_key",             Prefs.getString("sdk_key", null));
        params.put("id_customer",         id_customer);
        params.put("msisdn",              msisdn);
        params.put("mobile_account_token",mobile_account_token);
        params.put("uuid",                uuid);
        params.put("profile",             "");
        params.put("subtotal",            getItemPurchases(context, id_item).getSubtotal());

        NPayRestClient.post(ApiType.INAPP, "checkout/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtility.printGenericError("Error en la peticion de compra silenciosa");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    NPayCheckoutResponse response = (new Gson()).fromJson(responseString, NPayCheckoutResponse.class);

                    // Malformed JSON or a missing data object falls into the catch. That path and
                    // any non-success status both leave the row in place, so a later run tries it
                    // again.
                    if (response.getData().getStatus().equals("success")){

                        // Must run before the delete. It reads the stored id_tx synchronously
                        // before posting, and that read needs the row.
                        makeTransactionFailRequest(id_item, response.getData().getIdTx());
                        removeItemPurchase(context, id_item);

                    } else {
                        LogUtility.printGenericError("Error al generar compra silenciosa " + id_item);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs the stored failed transaction id with the id of the checkout that just succeeded.
     */
    private void makeTransactionFailRequest(String id_item, String transaction_success){

        RequestParams params = new RequestParams();
        params.put("client_secret",       Prefs.getString("sdk_key", null));
        params.put("transaction_fail",    getItemPurchases(context, id_item).getId_tx());
        params.put("transaction_success", transaction_success);
        NPayRestClient.post(ApiType.NO_TYPE, "https://api.payments.example/inapp/v1/mcpconfig/putmcptransaction",params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtility.printGenericError("Error al intentar enviar la metrica de transaccion.");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("METRICA_OK", responseString);
            }
        });
    }

    private void makeTransactionCanastaPrisma(){

            Log.e("MCP/Susc", "goes true");

            RequestParams paramsCanasta = new RequestParams();
            paramsCanasta.put("msisdn", getCredentials(context).getMsisdn());
            paramsCanasta.put("id_carrier", getCredentials(context).getId_carrier());
            paramsCanasta.put("i_pcm_mode", "1");

            NPayRestClient.post(ApiType.NO_TYPE, "https://api.payments.example/inapp/v1/mcpconfig/subscriptionmcp", paramsCanasta, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtility.printGenericError("Error en la peticion de mover canastas en prisma");
                    try{
                        LogUtility.printGenericError(responseString);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtility.printConsole("RESPONSE CANASTA PRISMA: " + responseString);
                }
            });
    }

    private NPayItemCheckout getItemPurchases(Context context, String idItem){

        NPayItemCheckout nPayItemCheckout = null;
        // Each call opens and closes its own database handle.
        SQLiteDatabase sampleDB           = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        String description;

        String script = "SELECT * FROM tbl_npay_purchases WHERE id_item = ?";

        Cursor cursor = sampleDB.rawQuery(script, new String[]{String.valueOf(idItem)});

        if (cursor != null && cursor.getCount() != 0) {

            nPayItemCheckout = new NPayItemCheckout();

            if (cursor.moveToFirst()) {
                // If several rows share the id, each one overwrites the fields and the last row
                // wins.
                do {
                    // Columns are read by position, so this depends on the column order of
                    // tbl_npay_purchases: id_item first, subtotal at index 14.
                    nPayItemCheckout.setId_item        (cursor.getString(0));
                    nPayItemCheckout.setId_tx          (cursor.getString(1));
                    description = cursor.getString(2);
                    nPayItemCheckout.setDescription    (description);
                    nPayItemCheckout.setItem_name      (cursor.getString(3));
                    nPayItemCheckout.setId_rate        (cursor.getString(4));
                    nPayItemCheckout.setLanguage_code  (cursor.getString(5));
                    nPayItemCheckout.setSku            (cursor.getString(6));
                    nPayItemCheckout.setItem_type      (cursor.getString(7));
                    nPayItemCheckout.setSdk_key        (cursor.getString(8));
                    nPayItemCheckout.setId_customer    (cursor.getString(9));
                    nPayItemCheckout.setMsisdn         (cursor.getString(10));
                    nPayItemCheckout.setMobile_account_token(cursor.getString(11));
                    nPayItemCheckout.setUuid           (cursor.getString(12));
                    nPayItemCheckout.setProfile        (cursor.getString(13));
                    nPayItemCheckout.setSubtotal       (cursor.getInt(14));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        sampleDB.close();
        // Null when no row matches.
        return nPayItemCheckout;
    }

    private void removeItemPurchase(Context context, String id_item){

        SQLiteDatabase sampleDB  = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        String script = "DELETE FROM tbl_npay_purchases WHERE id_item = ?";
        // Removes every row with this id, not just one.
        sampleDB.execSQL(script, new Object[]{String.valueOf(id_item)});
        sampleDB.close();
    }

    /**
     * Reads at most one credentials row. Column positions follow the explicit SELECT list.
     */
    public static NPayCredential getCredentials(Context context){

        SQLiteDatabase sampleDB     = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        NPayCredential nPayCredential = null;

        String script = "SELECT msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register FROM tbl_npay_credentials LIMIT 1";

        Cursor cursor = sampleDB.rawQuery(script, null);

        if (cursor != null) {

            // The object is created before any row is known. An empty table therefore yields a
            // credential whose fields are all null, not a null result.
            nPayCredential = new NPayCredential();

            if (cursor.moveToFirst()) {
                do {
                    nPayCredential.setMsisdn(cursor.getString(0));
                    nPayCredential.setMobile_account_token(cursor.getString(1));
                    nPayCredential.setId_customer(cursor.getString(2));
                    nPayCredential.setUuid(cursor.getString(3));
                    nPayCredential.setCountry_code(cursor.getString(4));
                    nPayCredential.setId_carrier(cursor.getString(5));
                    nPayCredential.setRegister(cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        sampleDB.close();
        return nPayCredential;
    }

    private ArrayList<NPayItemCheckout> getAllItemPurchases(Context context){

        ArrayList<NPayItemCheckout> arrayListItemPurchases = null;
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);

        // Larger subtotals come first, so higher-value purchases are replayed first.
        String script = "SELECT * FROM tbl_npay_purchases ORDER BY subtotal DESC";

        Cursor cursor = sampleDB.rawQuery(script, null);

        // With no rows the result stays null.
        if (cursor != null && cursor.getCount() != 0) {

            arrayListItemPurchases = new ArrayList<>();

            if (cursor.moveToFirst()) {
                do {

                    NPayItemCheckout item = new NPayItemCheckout();

                    item.setId_item        (cursor.getString(0));
                    item.setId_tx          (cursor.getString(1));
                    item.setDescription    (cursor.getString(2));
                    item.setItem_name      (cursor.getString(3));
                    item.setId_rate        (cursor.getString(4));
                    item.setLanguage_code  (cursor.getString(5));
                    item.setSku            (cursor.getString(6));
                    item.setItem_type      (cursor.getString(7));
                    item.setSdk_key        (cursor.getString(8));
                    item.setId_customer    (cursor.getString(9));
                    item.setMsisdn         (cursor.getString(10));
                    item.setMobile_account_token(cursor.getString(11));
                    item.setUuid           (cursor.getString(12));
                    item.setProfile        (cursor.getString(13));
                    item.setSubtotal       (cursor.getInt(14));

                    arrayListItemPurchases.add(item);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        sampleDB.close();
        return arrayListItemPurchases;
    }
}
