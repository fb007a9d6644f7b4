/*
 * Tracks whether the active network is a connected or connecting WIFI network and tells registered
 * listeners when that flag flips. Each broadcast re-reads the state through checkStateChanged,
 * which updates mConnected and the last seen type name, and only a change triggers
 * notifyStateToAll. A newly added listener is told the current state at once.
 */
package org.galnonix.wicallapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusReceiver extends BroadcastReceiver {
    private ConnectivityManager mManager;
    private boolean mConnected;
    private String networktypename = "";
    Context mContext;

    private List<NetworkStateReceiverListener> mListeners;


    public NetworkStatusReceiver(Context context) {
        mListeners = new ArrayList<>();
        mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.i("wicallrohit","NetworkStatusReceiver");
        // Seeds mConnected from the current network, so the first broadcast notifies listeners
        // only on a real change.
        checkStateChanged();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkUntil.getConnectivityStatusString(context);
        // After the NetworkUntil call, broadcasts without extras are ignored.
        if (intent == null || intent.getExtras() == null)
            return;
        if (checkStateChanged()) {
            Log.i("wicallrohit","NCR Notify all");
            notifyStateToAll();
        }
    }

    private boolean checkStateChanged() {
        Log.i("wicallrohit","check state changed");
        boolean prev = mConnected;
        NetworkInfo activeNetwork = mManager.getActiveNetworkInfo();
        if(activeNetwork != null){

            // The name is kept from the last non-null network, so with no active network the
            // previous name stays.
            networktypename = activeNetwork.getTypeName();
        }
        // Counts as connected only for an active network that is connected or connecting and whose
        // type name is exactly WIFI, so a connected mobile network yields false.
        mConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting() && ((activeNetwork.getTypeName()).equals("WIFI"));
        return prev != mConnected;
    }

    private void notifyStateToAll() {
        for (NetworkStateReceiverListener listener : mListeners)
            notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (listener == null)
            return;

        // Only this branch reports availability; every other state ends in onNetworkUnavailable.
        if(mConnected && networktypename.equals("WIFI")){
            Log.i("wicallrohit","networkstatusrever onnetworkavailable");
            listener.onNetworkAvailable();
        }
        else if(mConnected && networktypename.equals("MOBILE")){
            Log.i("wicallrohit","networkstatusrever onnetwork unavailable "+networktypename + mConnected);
            listener.onNetworkUnavailable();
        }
        else {
            Log.i("wicallrohit","networkstatusrever onnetwork unavailable ");
            listener.onNetworkUnavailable();
        }
    }

    public void addListener(NetworkStateReceiverListener l) {
        mListeners.add(l);
        notifyState(l);
    }

    public void removeListener(NetworkStateReceiverListener l) {
        mListeners.remove(l);
    }

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}
