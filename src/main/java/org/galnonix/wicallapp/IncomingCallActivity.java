/*
 * Shows an incoming SIP call and lets the user answer or hang up through pjsua. onCreate reads the
 * call id and caller number from the launching intent and at once sends status 180 for that call.
 * Answering sends 200 and hands the same id and number to CallingActivity, while hanging up ends
 * the call and closes the screen. While the activity is resumed, a broadcast receiver watches for
 * a disconnect event and returns to HomePageActivity.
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

public class IncomingCallActivity extends Activity {
	ImageButton answer_button,hangup_button,reject_button;
	int call_id;
	String Subs_num=null;
	
    public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
    public static final String MESSAGE_RECEIVED_ACTION ="com.vaani.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_NUMBER="com.vaani.MESSAGE_NUMBER";
    private BroadcastReceiver receiver;
    String[] msg_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recv_incoming_call);
		
		hangup_button = (ImageButton) findViewById(R.id.end_call);
		answer_button = (ImageButton) findViewById(R.id.take_call);
		
		addListenerOnButton();
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // call_id falls back to 200 when the intent carries no CALL_ID extra, and the answer
            // button reuses it.
            call_id=getIntent().getIntExtra("CALL_ID",200);
            Subs_num = extras.getString(MESSAGE_NUMBER);
            // Signal ringing to the caller
            pjsua.pjsuaCallAnswer(call_id, 180);
     }
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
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
		
		
        // A new receiver is created and registered on every resume and unregistered in onPause.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getExtras().getString(MESSAGE_EXTRA);
                // Messages are comma separated with the event name first, so
                // "CALL_IS_DISCONNECTED_UAS,..." closes this screen and anything else is ignored.
                msg_list=message.split(",");
                if(msg_list[0].equals("CALL_IS_DISCONNECTED_UAS"))
                { 
                	Intent i = new Intent(getApplicationContext(), HomePageActivity.class);
    				startActivity(i);
                	finish();
                }               
            }
        };

        // Only broadcasters holding the CONST.EVENTS permission reach this receiver, and the null
        // handler makes onReceive run on the main thread.
        registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
		}
	public void addListenerOnButton(){
		answer_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				pjsua.pjsuaCallAnswer(call_id, 200);
				Intent i = new Intent(getApplicationContext(), CallingActivity.class);
				i.putExtra(MESSAGE_NUMBER, Subs_num);
				i.putExtra("CALL_ID", call_id);
				startActivity(i);
				finish();
			}
			
		});
		
		hangup_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				pjsua.pjsuaHangupcall();
                finish();				
			}
			
		});
		}
	@Override
	protected void onPause() {
	// Pairs with the registration in onResume; each resume makes a new receiver, so skipping this
	// would leave the old one registered.
	unregisterReceiver(receiver);
	super.onPause();
	}
}
