/*
 * Shows the call pad while a call is active and returns to the home page either when the hang-up
 * button ends the call or when a broadcast reports a disconnect. onCreate inflates the layout,
 * wires the hang-up button, and reads the call id and subscriber number from the launching intent.
 * onResume registers a receiver for the received-message action, limited to senders holding the
 * CONST.EVENTS permission, and onPause unregisters it. As a result, disconnect broadcasts are
 * handled only while this screen is in the foreground.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

public class CallingActivity extends Activity {

    ImageButton hangup_button;

    ImageButton answer_button;

    ImageButton reject_button;

    int call_id;

    public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";

    public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";

    public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";

    String[] msg_list;

    String Subs_num = null;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.answer_call_pad);

        hangup_button = (ImageButton) findViewById(R.id.hangup_active_call);

        addListenerOnButton();

        Bundle extras = getIntent().getExtras();

        // With no extras at all, call_id stays 0 and Subs_num stays null. With extras present but
        // no CALL_ID entry, call_id falls back to 200.
        if (extras != null) {
            call_id = getIntent().getIntExtra("CALL_ID", 200);
            Subs_num = extras.getString(MESSAGE_NUMBER);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is built on each resume. It is unregistered in onPause, so the field must
        // still hold the registered instance then.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getExtras is used without a null check, so every matching broadcast must carry a
                // MESSAGE_EXTRA string.
                String message = intent.getExtras().getString(MESSAGE_EXTRA);
                msg_list = message.split(",");

                // The message is split on commas and only the first field is compared. For
                // "CALL_IS_DISCONNECTED_UAS,x" the home page opens and this screen finishes; any
                // other first field is ignored.
                if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAS")) {
                    Intent i = new Intent(getApplicationContext(), HomePageActivity.class);
                    startActivity(i);
                    finish();
                }


            }
        };

        registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
    }

    public void addListenerOnButton() {


        hangup_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The call is ended first, then the subscriber number is handed to the home page.
                // finish removes this screen so that back does not return to a call that has
                // ended.
                pjsua.pjsuaHangupcall();

                Intent i = new Intent(getApplicationContext(), HomePageActivity.class);
                i.putExtra(MESSAGE_NUMBER, Subs_num);
                startActivity(i);
                finish();
            }

        });

    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so each resume and pause cycle adds and removes
        // exactly one receiver.
        unregisterReceiver(receiver);
        super.onPause();
    }

}
