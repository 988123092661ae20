package com.elvetix.npay.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when Wi-Fi is on and joined to a network.
     */
    public static boolean checkWifiOnAndConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getNetworkId() != -1;
    }
}
