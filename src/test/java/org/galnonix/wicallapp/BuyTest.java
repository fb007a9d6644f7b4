/*
 * Drives the buy flow on a Robolectric MainActivity. The test opens the third drawer entry,
 * presses the offer's buy button, runs the PurchaseActivity that MainActivity starts, and hands
 * that screen's result back to MainActivity. The first round must leave the offer unchanged. Then
 * Store's static paid flag is set, and the test expects the full-version text, a hidden button, a
 * stored MAC ending in 99 and the fullversion flag.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.galnonix.wicallapp.billing.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Buy from the drawer. The store stand-in answers unpaid; a paid answer is set here only. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Test
    public void buyStaysOnTrialWhenUnpaidAndUnlocksWhenPaid() throws Exception {
        SharedPreferences prefs = Device.onLoopbackWifi("http://127.0.0.1:9");
        // Stored with commit before the activity is built, so MainActivity finds it during setup.
        prefs.edit().putString(ListViewsFragment.FIRSTRUN, "1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position and id 2 pick the third drawer entry. The looper is idled next so that work
        // posted by the click runs before the offer views are looked up.
        MainActivity.mDrawerList.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView offer = (TextView) activity.findViewById(R.id.simpleTextView);
        // Kept so the unpaid round can be checked to leave the offer text exactly as it was.
        String trialText = offer.getText().toString();

        assertTrue(!"Success".equals(buy(activity)));
        assertTrue(prefs.getString(ListViewsFragment.MAC, "").endsWith("88"));
        assertEquals(trialText, offer.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());

        // Flips the static field that decides the purchase answer, so the next call to buy() gets
        // a paid result.
        ReflectionHelpers.setStaticField(Store.class, "paid", true);
        assertEquals("Success", buy(activity));
        assertTrue(prefs.getString(ListViewsFragment.MAC, "").endsWith("99"));
        assertEquals("Enjoy Full Version Features", offer.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button1).getVisibility());
        assertTrue(ListViewsFragment.fullversion);
    }

    /** Presses Buy, runs the purchase screen and hands its answer back; returns its MESSAGE. */
    private static String buy(MainActivity activity) {
        activity.findViewById(R.id.button1).performClick();
        // The click does not open the screen by itself; Robolectric only records the intent, and
        // the test builds PurchaseActivity from it below.
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        Intent answer = shadowOf(screen).getResultIntent();
        // Robolectric does not pass results between separately built activities. The purchase
        // screen's code and intent are therefore delivered to MainActivity's onActivityResult by
        // hand.
        shadowOf(activity).receiveResult(purchase, shadowOf(screen).getResultCode(), answer);
        return answer.getStringExtra("MESSAGE");
    }
}
