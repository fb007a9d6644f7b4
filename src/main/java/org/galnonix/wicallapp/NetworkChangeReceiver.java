/*
 * On every broadcast, passes the context to NetworkUntil.getConnectivityStatusString and leaves
 * the intent unused.
 */
package org.galnonix.wicallapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkUntil.getConnectivityStatusString(context);
    }
}
