package com.elvetix.npay.sms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the date, in seconds, of the last SMS handled in the app's preferences.
 */
class SmsPreferencesStorage implements SmsStorage {

    private static final String LAST_SMS = "npay_last_sms_intercepted";
    private final SharedPreferences preferences;

    SmsPreferencesStorage(Context context) {
        preferences = context.getSharedPreferences("npay_sms", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isFirstSmsIntercepted() {
        return !preferences.contains(LAST_SMS);
    }

    @Override
    public void updateLastSmsIntercepted(int date) {
        preferences.edit().putInt(LAST_SMS, date).apply();
    }

    @Override
    public int getLastSmsIntercepted() {
        return preferences.getInt(LAST_SMS, 0);
    }
}
