/*
 * Loads the stored user credential from the app-private SQLite file npay.sqlite into an
 * NPayUserCredential. The database is opened, queried and closed within each call.
 */
package com.elvetix.npay.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvetix.npay.models.credentials.NPayUserCredential;

public class CredentialManager {

    public static NPayUserCredential getUserCredentials(Context mContext) {
        SQLiteDatabase sampleDB = null;
        // openOrCreateDatabase creates the file if it is absent, but tbl_npay_credentials must
        // already exist or rawQuery throws SQLiteException.
        sampleDB = mContext.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        String query1 = "SELECT mobile_account_token, id_customer, country_code, id_carrier FROM tbl_npay_credentials LIMIT 1";
        NPayUserCredential credentials = null;
        Cursor c = sampleDB.rawQuery(query1, null);

        // An empty table still yields a non-null cursor, so the caller gets an NPayUserCredential
        // with no fields set, not null. LIMIT 1 makes the loop run at most once, and column
        // indexes 0 to 3 follow the SELECT order.
        if (c != null) {
            credentials = new NPayUserCredential();
            if (c.moveToFirst()) {
                do {
                    credentials.setMobile_account_token(c.getString(0));
                    credentials.setId_customer(c.getString(1));
                    credentials.setCountry_code(c.getString(2));
                    credentials.setId_carrier(c.getString(3));
                }
                while (c.moveToNext());
            }
            c.close();
        }

        sampleDB.close();
        return credentials;
    }
}
