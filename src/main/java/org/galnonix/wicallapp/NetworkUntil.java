/*
 * Returns one of three phrases from the active network. It reports not connected when there is
 * none or it isn't connected, Wifi for TYPE_WIFI, and mobile data otherwise.
 */
package org.galnonix.wicallapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells in words which network the device is on.
 */
public class NetworkUntil {
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null || !active.isConnected())
            return "Not connected to Internet";
        if (active.getType() == ConnectivityManager.TYPE_WIFI)
            return "Wifi enabled";
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as mobile data.
        return "Mobile data enabled";
    }
}
