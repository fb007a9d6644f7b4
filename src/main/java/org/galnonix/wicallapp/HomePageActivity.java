package org.galnonix.wicallapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

/**
 * Hosts the dialer (InCallScreen) with its country drawer. Calls through the VoIP provider
 * need the SIP library: it is started here unless the device list runs it already.
 */
public class HomePageActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        startSip(this);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.content_frame, InCallScreen.newInstance()).commit();
    }

    /** Starts the SIP library once, its events broadcast as MESSAGE_RECEIVED_ACTION. */
    static void startSip(Context context) {
        if (MainActivity.ispjsua_loaded)
            return;
        try {
            System.loadLibrary("pjsua");
        } catch (UnsatisfiedLinkError e) {
            Log.e("pjsua", "UnsatisfiedLinkError: " + e.getMessage());
            return;
        }
        pjsua.setCallbackObject(new Broadcaster(context.getApplicationContext()));
        if (pjsua.pjsuaStart() == 0)
            MainActivity.ispjsua_loaded = true;
    }

    static class Broadcaster extends PjsuaAppCallback {
        private final Context mContext;

        Broadcaster(Context context) {
            mContext = context;
        }

        @Override
        public void onStarted(String event) {
            mContext.sendBroadcast(new Intent(InCallScreen.MESSAGE_RECEIVED_ACTION).putExtra(InCallScreen.MESSAGE_EXTRA, event), CONST.EVENTS);
        }
    }
}
