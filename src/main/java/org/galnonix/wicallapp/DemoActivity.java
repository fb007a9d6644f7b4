/*
 * Shows the usage screen with a single button whose label depends on PrefManager's first-launch
 * flag; pressing it clears that flag and closes the activity.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * How to use WiCall. Closing it marks the first launch as done.
 */
public class DemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        final PrefManager prefManager = new PrefManager(this);
        Button done = (Button) findViewById(R.id.demo_done);
        // On the first launch the button reads "Get started"; on every later visit it reads
        // "Close".
        done.setText(prefManager.isFirstTimeLaunch() ? "Get started" : "Close");
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is cleared before finish(), so the next time this screen opens it
                // already takes the "Close" branch.
                prefManager.setFirstTimeLaunch(false);
                finish();
            }
        });
    }
}
