/*
 * Drives NewsActivity against a FarDevice on the peer address, exchanging text messages that look
 * like SIP requests and responses. After the far end announces itself the screen shows a single
 * device row. From that row the test checks a refused outgoing call, an incoming call taken on
 * Incoming_Call_Activity, a stored incoming message and a chat sent through MessageActivity. Every
 * step waits on the far end's next line (take) or polls with Device.waitFor, because the replies
 * arrive after the action that caused them. The test ends by checking that stopping twice and
 * destroying release the wake lock, one connectivity receiver and both discovery threads.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.galnonix.wicallapp.model.MSGDBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The standalone device screen finds a device, calls it (refused: busy), takes its call on
 * Incoming_Call_Activity, and opens a chat that sends through its own device list.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Test
    public void findCallTakeACallAndChatFromTheStandaloneScreen() throws Exception {
        Device.onLoopbackWifi("http://127.0.0.1:9");
        // try-with-resources closes the far device even when an assertion fails partway.
        try (FarDevice far = new FarDevice(Device.PEER, 5060)) {
            ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class).setup();
            NewsActivity news = screen.get();
            ListView devices = (ListView) news.findViewById(R.id.device_listview);
            assertEquals("robolectric's WiCall", ((TextView) news.findViewById(R.id.textView1)).getText().toString());

            far.announce("PeerPhone");
            // The row must exist and also have its acc flag at 1, so the test waits for both
            // rather than just for the count.
            Device.waitFor("the device row", () -> devices.getAdapter().getCount() == 1 && NewsActivity.getList().get(0).getacc() == 1);

            // a refused call ends with the far end's reason
            View row = devices.getAdapter().getView(0, null, devices);
            // The call button sends an INVITE; the far end answers 486 with that INVITE's id, and
            // the test waits for a dialog whose message is the reason text.
            row.findViewById(R.id.call_button).performClick();
            String invite = far.take();
            far.send("486 " + FarDevice.id(invite) + " Busy Here");
            Device.waitFor("the reason", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Busy Here".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

            // a call from the device opens Incoming_Call_Activity with its decrypted name
            String caller = Base64.encodeToString(news.encryptData("PeerPhone".getBytes("UTF-8"), "somekey".getBytes("UTF-8"), news.ivBytes), Base64.DEFAULT).trim();
            far.send("INVITE c5 sip:" + caller + "@" + Device.SELF);
            // The screen must ring back under the same call id before the incoming-call screen is
            // checked.
            assertEquals("180 c5 Ringing", far.take());
            Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Incoming_Call_Activity.class.getName(), incoming.getComponent().getClassName());
            // CALLER_ID holds the decrypted name, not the encoded string sent on the wire.
            assertEquals("PeerPhone", incoming.getStringExtra("CALLER_ID"));
            Incoming_Call_Activity answer = Robolectric.buildActivity(Incoming_Call_Activity.class, incoming).setup().get();
            // Taking the call sends 200 OK for c5 and puts the audio manager into in-call mode.
            answer.dialog.findViewById(R.id.take_call).performClick();
            assertEquals("200 c5 OK", far.take());
            assertEquals(AudioManager.MODE_IN_CALL, ((AudioManager) news.getSystemService(Context.AUDIO_SERVICE)).getMode());
            // The far end hangs up; the phone must confirm with its own 200 OK, and only then does
            // the test wait for the call screen to finish.
            far.send("BYE c5 -");
            assertEquals("200 c5 OK", far.take());
            Device.waitFor("the call screen to close", answer::isFinishing);

            // a message from a device whose name does not decrypt is kept under the name as sent
            far.send("MESSAGE m1 sip:AAAAAAAAAAAAAAAAAAAAAA==@" + Device.PEER + " sip:me@" + Device.SELF + "\nhello");
            assertEquals("200 m1 OK", far.take());
            MSGDBHelper msgs = new MSGDBHelper(news);
            // Storing the message happens after the 200 reply, so the test polls the message
            // database under the sender string exactly as sent.
            Device.waitFor("the message", () -> msgs.getNumRows("AAAAAAAAAAAAAAAAAAAAAA=="));
            assertEquals("hello", msgs.getLastRow("AAAAAAAAAAAAAAAAAAAAAA==").getTextDevice());

            // the chat takes this screen's device list
            row.findViewById(R.id.message_button).performClick();
            // The chat intent's FILETOSEND extra is empty, as no file is being sent.
            Intent chat = shadowOf(news).getNextStartedActivity();
            assertEquals("", chat.getStringExtra("FILETOSEND"));
            ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, chat);
            // The calling activity is set before setup, so MessageActivity already sees
            // NewsActivity as its caller when it starts.
            shadowOf(controller.get()).setCallingActivity(new ComponentName(news, NewsActivity.class));
            MessageActivity chatActivity = controller.setup().get();
            ((EditText) chatActivity.findViewById(R.id.messageEdit)).setText("hi");
            chatActivity.findViewById(R.id.chatSendButton).performClick();
            // The typed "hi" must reach the far end as a MESSAGE request.
            assertTrue(far.take().startsWith("MESSAGE "));

            // stopped twice, the screen holds one wake lock; at its end it lets go of it, of the
            // network and of its discovery threads
            screen.pause().stop();
            // The lock is taken after the first stop. The second round of restart, resume, pause
            // and stop must not leave it held once the screen is destroyed.
            PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
            long watching = Device.receiversFor(ConnectivityManager.CONNECTIVITY_ACTION);
            screen.restart().resume().pause().stop().destroy();
            assertFalse(held.isHeld());
            // Destroy must unregister exactly one CONNECTIVITY_ACTION receiver.
            assertEquals(watching - 1, Device.receiversFor(ConnectivityManager.CONNECTIVITY_ACTION));
            // A fresh announcement is sent after destroy. Each discovery thread then gets up to
            // five seconds to end, and both must have ended.
            far.announce("PeerPhone");
            news.transthread.join(5000);
            news.recvthread.join(5000);
            assertFalse(news.transthread.isAlive() || news.recvthread.isAlive());
        }
    }
}
