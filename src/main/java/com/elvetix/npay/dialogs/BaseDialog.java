/*
 * Static helpers, inherited by the dialog builders, that read and write the app-private SQLite
 * database "npay.sqlite". Each method opens the database, runs one statement and closes it before
 * returning, so no connection is kept between calls. The stored credentials come from a single row
 * of tbl_npay_credentials. Purchases are 15-column rows in tbl_npay_purchases: addItemPurchase
 * writes them, getItemPurchases reads them back by item id, and isPurchaseTableFull counts them
 * against a fixed limit.
 */
package com.elvetix.npay.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvetix.npay.models.checkout.NPayItemCheckout;
import com.elvetix.npay.models.credentials.NPayCredential;

class BaseDialog {
    /**
     * Row limit checked by isPurchaseTableFull, which reports full only when the count equals this
     * value exactly.
     */
    private static final int TOTAL_ROWS_PURCHASES = 3;

    /**
     * Returns null only when rawQuery gives no cursor. Otherwise it returns an NPayCredential,
     * whose fields stay unset when the table is empty. Columns are read by position, so the SELECT
     * list order must match the setter indices 0 to 6.
     */
    protected static NPayCredential getCredentials(Context context){
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        String query = "SELECT msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register " +
                "FROM tbl_npay_credentials " +
                "LIMIT 1";

        NPayCredential credentialsNPay = null;
        Cursor c = sampleDB.rawQuery(query, null);

        if (c != null){
            credentialsNPay = new NPayCredential();
            // LIMIT 1 means this loop runs at most once.
            if (c.moveToFirst()) {
                do {
                    credentialsNPay.setMsisdn(c.getString(0));
                    credentialsNPay.setMobile_account_token(c.getString(1));
                    credentialsNPay.setId_customer(c.getString(2));
                    credentialsNPay.setUuid(c.getString(3));
                    credentialsNPay.setCountry_code(c.getString(4));
                    credentialsNPay.setId_carrier(c.getString(5));
                    credentialsNPay.setRegister(c.getString(6));
                } while (c.moveToNext());
            }
            c.close();
        }
        sampleDB.close();

        return credentialsNPay;
    }

    /**
     * Returns null when no row has this id_item. SELECT * is read by index, so the table's column
     * order must match indices 0 to 14, the same order addItemPurchase binds. If several rows
     * match, each pass overwrites every field, and the last row's values are returned.
     */
    protected static NPayItemCheckout getItemPurchases(Context context, String idItem){
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        String query = "SELECT * " +
                "FROM tbl_npay_purchases " +
                "WHERE id_item = ?";

        NPayItemCheckout nPayItemCheckout = null;
        // String.valueOf on a null idItem binds the text "null", so it matches only a row stored
        // with that literal text.
        Cursor c = sampleDB.rawQuery(query, new String[]{String.valueOf(idItem)});

        // The count check makes an empty result return null instead of an empty NPayItemCheckout.
        if (c != null && c.getCount() != 0){
            nPayItemCheckout = new NPayItemCheckout();
            if (c.moveToFirst()) {
                do {
                    nPayItemCheckout.setId_item(c.getString(0));
                    nPayItemCheckout.setId_tx(c.getString(1));
                    nPayItemCheckout.setDescription(c.getString(2));
                    nPayItemCheckout.setItem_name(c.getString(3));
                    nPayItemCheckout.setId_rate(c.getString(4));
                    nPayItemCheckout.setLanguage_code(c.getString(5));
                    nPayItemCheckout.setSku(c.getString(6));
                    nPayItemCheckout.setItem_type(c.getString(7));
                    nPayItemCheckout.setSdk_key(c.getString(8));
                    nPayItemCheckout.setId_customer(c.getString(9));
                    nPayItemCheckout.setMsisdn(c.getString(10));
                    nPayItemCheckout.setMobile_account_token(c.getString(11));
                    nPayItemCheckout.setUuid(c.getString(12));
                    nPayItemCheckout.setProfile(c.getString(13));
                    // Only the last column is read as an int; the other fourteen are read as
                    // strings.
                    nPayItemCheckout.setSubtotal(c.getInt(14));

                } while (c.moveToNext());
            }
        }

        c.close();
        sampleDB.close();

        return nPayItemCheckout;
    }

    /**
     * Reads the single row that COUNT(*) returns. The result is true only when the count equals
     * TOTAL_ROWS_PURCHASES: a count of 2 gives false and a count of 3 gives true.
     */
    public static boolean isPurchaseTableFull(Context context){
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        String query = "SELECT Count(*) FROM tbl_npay_purchases";

        int total = 0;
        Cursor c = sampleDB.rawQuery(query, null);

        if (c != null && c.moveToFirst()) {
            do {
                total = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        sampleDB.close();

        boolean isFull;

        if (total == TOTAL_ROWS_PURCHASES) {
            isFull = true;
        }  else {
            isFull = false;
        }
        return isFull;
    }

    protected static void addItemPurchase(Context context, NPayItemCheckout nPayItemCheckout){
        // Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same private file as the
        // other helpers.
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite",0, null);

        // Every value is stored as its text form, as in a quoted literal
        String newEntry = "INSERT INTO tbl_npay_purchases VALUES (? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)";

        // The 15 values bind by position to the table's columns, in the order getItemPurchases
        // reads them back. A null field is stored as the text "null", and a subtotal of 150 is
        // stored as "150".
        sampleDB.execSQL(newEntry, new Object[]{
                String.valueOf(nPayItemCheckout.getId_item()),
                String.valueOf(nPayItemCheckout.getId_tx()),
                String.valueOf(nPayItemCheckout.getDescription()),
                String.valueOf(nPayItemCheckout.getItem_name()),
                String.valueOf(nPayItemCheckout.getId_rate()),
                String.valueOf(nPayItemCheckout.getLanguage_code()),
                String.valueOf(nPayItemCheckout.getSku()),
                String.valueOf(nPayItemCheckout.getItem_type()),
                String.valueOf(nPayItemCheckout.getSdk_key()),
                String.valueOf(nPayItemCheckout.getId_customer()),
                String.valueOf(nPayItemCheckout.getMsisdn()),
                String.valueOf(nPayItemCheckout.getMobile_account_token()),
                String.valueOf(nPayItemCheckout.getUuid()),
                String.valueOf(nPayItemCheckout.getProfile()),
                String.valueOf(nPayItemCheckout.getSubtotal())});
        sampleDB.close();
    }
}
