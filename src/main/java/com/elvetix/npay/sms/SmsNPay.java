package com.elvetix.npay.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the device's SMS store and reports each new received or sent message once to each
 * running listener, until stopSmsNPayService is called for the same context.
 */
public final class SmsNPay {

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final int TYPE_INBOX = 1;
    private static final int TYPE_SENT = 2;
    private static final Map<Context, ContentObserver> observers = new HashMap<>();

    private SmsNPay() {
    }

    public static void initializeSmsNPayService(final Context context, final SmsListener smsListener) {
        stopSmsNPayService(context);
        final SmsStorage storage = new SmsPreferencesStorage(context);
        if (storage.isFirstSmsIntercepted()) {
            storage.updateLastSmsIntercepted((int) (System.currentTimeMillis() / 1000));
        }
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // This watcher's own last date, so that another watcher's reading hides no message from it.
            private int lastSms = storage.getLastSmsIntercepted();

            @Override
            public void onChange(boolean selfChange) {
                lastSms = readNewSms(context, lastSms, storage, smsListener);
            }
        };
        context.getContentResolver().registerContentObserver(SMS_URI, true, observer);
        observers.put(context, observer);
    }

    public static void stopSmsNPayService(Context context) {
        ContentObserver observer = observers.remove(context);
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private static int readNewSms(Context context, int lastSms, SmsStorage storage, SmsListener smsListener) {
        long since = (lastSms + 1) * 1000L;
        Cursor cursor = context.getContentResolver().query(SMS_URI, new String[]{"address", "body", "type", "date"},
                "date >= ?", new String[]{String.valueOf(since)}, "date ASC");
        if (cursor == null) {
            return lastSms;
        }
        try {
            while (cursor.moveToNext()) {
                lastSms = (int) (cursor.getLong(3) / 1000);
                storage.updateLastSmsIntercepted(lastSms);
                Sms sms = new Sms(cursor.getString(0), cursor.getString(1));
                if (cursor.getInt(2) == TYPE_INBOX) {
                    smsListener.onSmsReceived(sms);
                } else if (cursor.getInt(2) == TYPE_SENT) {
                    smsListener.onSmsSent(sms);
                }
            }
        } finally {
            cursor.close();
        }
        return lastSms;
    }
}
