/*
 * Screen for an account that is not yet activated: it shows the user name from the intent and
 * counts down the minutes given in the TIME extra, enabling the verify button only when the
 * countdown ends. Verify places a SIP call to the user name. The same button with other text, or
 * the logout button, ends the activity with result code 2999 and a Signout message.
 */
package org.galnonix.wicallapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NotActivated extends ActionBarActivity {
    private Button mverify;
    private Button mlogout;
    private TextView musername;
    private TextView mtimer;
    private MyCounter timer;
    private String username;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_activated);

        musername = (TextView) findViewById(R.id.label4);
        mtimer = (TextView) findViewById(R.id.label9);
        mverify = (Button) findViewById(R.id.btnVerify);
        mlogout = (Button) findViewById(R.id.btnlogout);
        // The button stays dimmed and disabled until MyCounter.onFinish runs.
        mverify.setAlpha(0.5f);
        mverify.setEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            musername.setText(extras.getString("USERNAME"));
            username = extras.getString("USERNAME");
            // TIME is required: it is parsed below as an integer number of minutes, so a missing
            // or non-numeric value throws there.
            time = extras.getString("TIME");
        }
        mverify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(mverify.getText().equals("Verify")) {
                    make_call(username);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("MESSAGE", "Signout");
                    setResult(2999, intent);
                    finish();
                }
            }
        });
        mlogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Cancelling keeps onFinish from touching the button after the activity finishes.
                timer.cancel();
                Intent intent = new Intent();
                intent.putExtra("MESSAGE", "Signout");
                setResult(2999, intent);
                finish();
            }
        });

        // The verify button is enabled once the countdown (in minutes) runs out.
        timer = new MyCounter(Integer.parseInt(time)*60 * 1000, 1000);
        timer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.not_activated, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back presses are swallowed, so this screen can only be left through its buttons.
     */
    @Override
    public void onBackPressed() {

    }
    public class MyCounter extends CountDownTimer {

        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mverify.setAlpha(1.0f);
            mverify.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole minutes and seconds left without padding; for example, 125000 ms shows
            // "2:5".
            mtimer.setText((millisUntilFinished / 60000) + ":" + ((millisUntilFinished % 60000) / 1000));
        }
    }
    public void make_call(String subs_num){
        // The SIP stack is started before dialing the user name at a fixed SIP domain.
        HomePageActivity.startSip(this);
        pjsua.pjsuaMakecall("sip:" + subs_num + "@sip.voip.example");
    }
}
