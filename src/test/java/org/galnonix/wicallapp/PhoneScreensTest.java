/*
 * Tests the phone-number screens against a FarDevice standing in for the VoIP provider, with the
 * network country set to gb so the dialer starts at +44. The covered screens are
 * HomePageActivity's dialer and InCallScreen, Make_Call_Activity for a contact,
 * IncomingCallActivity and CallingActivity, and NotActivated. Each test drives buttons through
 * press and then reads the provider's next request line or replies to it. Lines sent to the app's
 * own SIP port play incoming requests. The SIP stack is destroyed after every test and
 * MainActivity's static load flag cleared, so each test starts it afresh.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.galnonix.wicallapp.model.DBHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The phone-number screens, with the VoIP provider played on 127.0.0.3, where
 * /etc/hosts maps sip.voip.example, www.voip.example and www.connectivity-check.example.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    /**
     * Recreated before each test and closed after it.
     */
    private FarDevice provider;
    private Context context;

    @Before
    public void providerIsUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Device.onLoopbackWifi("http://127.0.0.1:9");
        // With the country ISO at gb the dialer opens with "+44" and "United Kingdom(+44) >", as
        // the first test asserts.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        provider = new FarDevice("127.0.0.3", 5060);
    }

    @After
    public void stopSip() {
        provider.close();
        // The stack and the static flag are reset together, so the next test does not find the
        // flag still set while the stack is gone.
        pjsua.pjsuaDestroy();
        MainActivity.ispjsua_loaded = false;
    }

    private InCallScreen dialer(HomePageActivity home) {
        // The call screen is whatever fragment sits in content_frame; the cast fails if another
        // fragment is shown there.
        return (InCallScreen) home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicks the views with the given ids in order; a repeated id is clicked again, which is how
     * two backspaces are sent.
     */
    private static void press(Activity a, int... keys) {
        for (int key : keys)
            a.findViewById(key).performClick();
    }

    /**
     * Reads the country label as shown, including its trailing " >".
     */
    private static String country(Activity a) {
        return ((TextView) a.findViewById(R.id.country_text)).getText().toString();
    }

    @Test
    public void theDialerCallsANumberThroughTheProviderAndLogsIt() throws Exception {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        EditText digits = (EditText) home.findViewById(R.id.digits);
        assertEquals("+44", digits.getText().toString());
        assertEquals("United Kingdom(+44) >", country(home));

        press(home, R.id.country_text);
        ListView countries = (ListView) home.findViewById(R.id.list_view);
        // The picker lists 248 countries. Position 103 is India, and choosing it replaces the
        // digits with "+91".
        assertEquals(248, countries.getAdapter().getCount());
        countries.performItemClick(null, 103, 103);
        assertEquals("+91", digits.getText().toString());
        assertEquals("India(+91) >", country(home));

        // Two backspaces shrink "+91" to "+", then 4420799 is typed, giving "+4420799".
        press(home, R.id.back_btn, R.id.back_btn, R.id.four, R.id.four, R.id.two, R.id.zero, R.id.seven, R.id.nine, R.id.nine);
        assertEquals("+4420799", digits.getText().toString());
        press(home, R.id.dial_call);
        String invite = provider.take();
        // The INVITE carries the number without its plus, 4420799, at the provider's host, from
        // the anonymous user at 127.0.0.1.
        assertEquals("INVITE " + FarDevice.id(invite) + " sip:anonymous@127.0.0.1 sip:4420799@sip.voip.example", invite);
        InCallScreen screen = dialer(home);
        assertTrue(screen.dialog_incall.isShowing());
        // The call is logged as row 1 with the dialed digits as its name and the status Outgoing.
        // try-with-resources closes the cursor.
        try (Cursor log = new DBHelper(home).getData(1)) {
            assertTrue(log.moveToFirst());
            assertEquals("4420799", log.getString(log.getColumnIndex("name")));
            assertEquals("Outgoing", log.getString(log.getColumnIndex("status")));
        }
        // 180 sets the call-time text to Ringing. The following 200 starts the timer, whose text
        // begins "0:0:" in the first seconds.
        provider.send("180 " + FarDevice.id(invite) + " Ringing");
        Device.waitFor("ringing", () -> screen.call_time.getText().toString().equals("Ringing"));
        provider.send("200 " + FarDevice.id(invite) + " OK");
        Device.waitFor("the call timer", () -> screen.call_time.getText().toString().startsWith("0:0:"));
        screen.dialog_incall.findViewById(R.id.hangup_active_call).performClick();
        // Hanging up sends BYE for the same call id and finishes the home activity.
        assertTrue(provider.take().startsWith("BYE " + FarDevice.id(invite)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void typedDigitsNameTheirCountry() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // From "+44" two backspaces leave "+", which names no country.
        press(home, R.id.back_btn, R.id.back_btn);
        assertEquals("Unknown Country >", country(home));
        press(home, R.id.one);
        assertEquals("United States(+1) >", country(home));
        // "+1201" still resolves to the United States through its "+1" prefix.
        press(home, R.id.two, R.id.zero, R.id.one);
        assertEquals("United States(+1) >", country(home));
        ((EditText) home.findViewById(R.id.digits)).setText("+");
        press(home, R.id.nine, R.id.seven, R.id.one);
        // After resetting to "+", typing 971 gives "+971", the United Arab Emirates.
        assertEquals("United Arab Emirates(+971) >", country(home));
        press(home, R.id.back_btn);
        // One backspace to "+97" matches no country.
        assertEquals("Unknown Country >", country(home));
        // Three more backspaces go from "+97" to "", and dialing an empty number leaves the field
        // empty.
        press(home, R.id.back_btn, R.id.back_btn, R.id.back_btn, R.id.dial_call);
        assertEquals("", ((EditText) home.findViewById(R.id.digits)).getText().toString());
    }

    private Intent contactCall() {
        // The rate JSON gives 0.02 per 60-second block and a local figure of 1.6 INR. The screen
        // shows these as "$0.02/60 sec" and "Approx: 1.6 INR/60 sec".
        return new Intent(context, Make_Call_Activity.class).putExtra("DISPLAY_NUMBER", "+44 20 7946")
                .putExtra("DISPLAY_NAME", "Ann").putExtra("JSON_STRING",
                        "[{\"usercredit\":\"5\",\"actualrate\":\"0.02\",\"billingblock\":\"60\",\"localcurrency\":\"1.6 INR\",\"contact\":\"1\"}]");
    }

    /** Calls the contact by VoIP and lets the provider answer. */
    private String answeredCall(Make_Call_Activity call) throws Exception {
        // Calling by VoIP sends an INVITE. The provider answers 200 under its id, and the method
        // returns once the call timer shows "0:0:".
        press(call, R.id.make_call_vaani);
        String id = FarDevice.id(provider.take());
        provider.send("200 " + id + " OK");
        Device.waitFor("the call timer", () -> call.call_time.getText().toString().startsWith("0:0:"));
        return id;
    }

    @Test
    public void aContactIsCalledByVoipOrCreditOrCellWithItsRates() throws Exception {
        Make_Call_Activity call = Robolectric.buildActivity(Make_Call_Activity.class, contactCall()).setup().get();
        assertEquals("$0.02/60 sec", ((TextView) call.findViewById(R.id.dollarRate)).getText().toString());
        assertEquals("Approx: 1.6 INR/60 sec", ((TextView) call.findViewById(R.id.localRate)).getText().toString());
        assertEquals(android.view.View.GONE, call.findViewById(R.id.vaanijoinButtondiv).getVisibility());

        press(call, R.id.make_call_vaani);
        assertTrue(provider.take().endsWith(" sip:anonymous@127.0.0.1 sip:9555544207946@www.voip.example"));
        press(call, R.id.make_call_vaanicredit);
        assertTrue(provider.take().endsWith(" sip:anonymous@127.0.0.1 sip:44207946@www.voip.example"));
        press(call, R.id.make_call_vaanicell);
        // The cell route hands the number to the system dialer exactly as displayed, spaces
        // included.
        assertEquals("tel:+44 20 7946", shadowOf(call).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aContactCallEndsInNormalAudioAndLeavingItStopsTheTimer() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Make_Call_Activity ended = Robolectric.buildActivity(Make_Call_Activity.class, contactCall()).setup().get();
        String id = answeredCall(ended);
        // The BYE goes to the app's own SIP port; the app must answer 200 for that id, finish the
        // screen and restore normal audio mode.
        provider.send("BYE " + id + " - -", new java.net.InetSocketAddress(Device.SELF, 5060));
        assertEquals("200 " + id + " OK", provider.take());
        Device.waitFor("the end of the call", ended::isFinishing);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        ActivityController<Make_Call_Activity> controller = Robolectric.buildActivity(Make_Call_Activity.class, contactCall()).setup();
        Make_Call_Activity left = controller.get();
        answeredCall(left);
        // Leaving through the home menu item and then destroying must stop the call timer.
        shadowOf(left).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();
        // A marker text is set after destroy. Idling two seconds of main-looper time would
        // overwrite it if the timer still ran.
        left.call_time.setText("left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("left", left.call_time.getText().toString());
    }

    @Test
    public void theProvidersCallRingsOnTheDialerIsAnsweredAndHungUpBackToTheDialer() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The INVITE comes from the provider's number to the local user, aimed at the app's SIP
        // port, and must lead to IncomingCallActivity carrying that number.
        provider.send("INVITE c7 sip:4420799@sip.voip.example sip:me@127.0.0.1", new java.net.InetSocketAddress(Device.SELF, 5060));
        Intent[] ring = new Intent[1];
        Device.waitFor("the ring screen", () -> (ring[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(IncomingCallActivity.class.getName(), ring[0].getComponent().getClassName());
        assertEquals("4420799", ring[0].getStringExtra(IncomingCallActivity.MESSAGE_NUMBER));
        long receivers = Device.receiversFor(InCallScreen.MESSAGE_RECEIVED_ACTION);
        // The extra pause and resume check that resuming does not register the
        // MESSAGE_RECEIVED_ACTION receiver twice: the count rises by exactly one.
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ring[0]).setup().pause().resume().get();
        assertEquals(receivers + 1, Device.receiversFor(InCallScreen.MESSAGE_RECEIVED_ACTION));
        // The ring screen answers 180 and, once taken, 200 under the provider's call id c7.
        assertEquals("180 c7 Ringing", provider.take());
        press(incoming, R.id.take_call);
        assertEquals("200 c7 OK", provider.take());
        Intent calling = shadowOf(incoming).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
        CallingActivity call = Robolectric.buildActivity(CallingActivity.class, calling).setup().pause().resume().get();
        // CallingActivity, also resumed twice, adds exactly one more receiver, two over the
        // starting count.
        assertEquals(receivers + 2, Device.receiversFor(InCallScreen.MESSAGE_RECEIVED_ACTION));
        press(call, R.id.hangup_active_call);
        assertTrue(provider.take().startsWith("BYE c7"));
        // Hanging up sends BYE for c7 and returns to HomePageActivity.
        assertEquals(HomePageActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInactiveAccountVerifiesAfterItsCountdownOrSignsOut() throws Exception {
        // TIME is "1"; the verify button stays disabled until the test idles the main looper for
        // 61 seconds.
        Intent i = new Intent(context, NotActivated.class).putExtra("USERNAME", "4420799").putExtra("TIME", "1");
        NotActivated screen = Robolectric.buildActivity(NotActivated.class, i).setup().get();
        Button verify = (Button) screen.findViewById(R.id.btnVerify);
        assertFalse(verify.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verify.isEnabled());
        verify.performClick();
        // Verifying sends a request whose target is the given username at the provider's host.
        assertTrue(provider.take().endsWith(" sip:4420799@sip.voip.example"));
        press(screen, R.id.btnlogout);
        // Signing out sets result code 2999 and a MESSAGE extra of "Signout".
        assertEquals(2999, shadowOf(screen).getResultCode());
        assertEquals("Signout", shadowOf(screen).getResultIntent().getStringExtra("MESSAGE"));
    }
}
