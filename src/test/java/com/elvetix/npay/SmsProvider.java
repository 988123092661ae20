package com.elvetix.npay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's SMS store for tests: messages arrive through receive, each a second after the last,
 * and watchers of content://sms are told.
 */
public class SmsProvider extends ContentProvider {

    private final List<Object[]> rows = new ArrayList<>();
    private long lastDate;

    public void receive(String address, String body) {
        lastDate = Math.max(lastDate, System.currentTimeMillis()) + 1000;
        rows.add(new Object[]{address, body, 1, lastDate});
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"address", "body", "type", "date"});
        for (Object[] row : rows) {
            if ((Long) row[3] >= Long.parseLong(selectionArgs[0])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
