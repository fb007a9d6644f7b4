package org.galnonix.wicallapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the device under test on Wi-Fi at 127.0.0.1, its settings pointed at this
 * machine, and waiting for work of other threads to reach the main looper.
 */
final class Device {
    /**
     * Two loopback addresses let the app and the far device each bind the same port numbers, such
     * as 5060, on one machine.
     */
    static final String SELF = "127.0.0.1";
    static final String PEER = "127.0.0.2";

    /** Wi-Fi connected at 127.0.0.1, discovery announced to the peer, the server on loopback; media plays. */
    static SharedPreferences onLoopbackWifi(String serverUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a 150 ms duration and no preparation delay, so players the
        // app creates can prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // A JVM-wide property. It stays set for any later test in the same JVM.
        System.setProperty("wicall.sip.bind", SELF);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so that getTypeName() on this info returns "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active-network and per-type queries both return the same connected info.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(SELF));
        shadowOf(info).setSSID("loopback");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // commit writes synchronously, so the values are visible as soon as this method returns.
        SharedPreferences prefs = app.getSharedPreferences(ListViewsFragment.MyPREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(ListViewsFragment.BROADCAST, PEER).putString(ListViewsFragment.SERVER, serverUrl).commit();
        return prefs;
    }

    /** Wi-Fi lost: no active network. */
    static void offWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only changes what ConnectivityManager reports. The caller still has to send the
        // connectivity broadcast itself, as DeviceListTest does.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** How many receivers are registered for the action. */
    static long receiversFor(String action) {
        // Counts registrations whose filter has the action, so a receiver registered twice counts
        // twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(action)).count();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task already due on the main looper, so callbacks posted by socket
            // threads can change the condition before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The condition is tested before the deadline, so a condition that turns true on the
            // last pass still returns normally.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            // The 20 ms pause gives other threads time to post work.
            Thread.sleep(20);
        }
    }
}
