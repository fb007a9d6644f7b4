package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.galnonix.wicallapp.model.MSGDBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * From the start: a far device on 127.0.0.2 is found, renamed, called, calls
 * back, chats, is dropped when its registration times out, and Wi-Fi goes with the list empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Kept in a field because enc needs this fragment's encryptData and ivBytes.
     */
    private ListViewsFragment list;

    @Test
    public void findCallAnswerChatAndDropANearbyDevice() throws Exception {
        // Set before anything is built. Together with the timeout below, they shorten registration
        // timing so the final drop fits within waitFor's ten seconds.
        System.setProperty("wicall.sip.reregister", "1500");
        System.setProperty("wicall.sip.timeout", "700");
        SharedPreferences prefs = Device.onLoopbackWifi("http://127.0.0.1:9");
        prefs.edit().putString(ListViewsFragment.FIRSTRUN, "1").commit();
        // Closing the far device's socket at the end also ends its receiving thread, which exits
        // once receive fails.
        try (FarDevice far = new FarDevice(Device.PEER, 5060)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            list = (ListViewsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
            ListView devices = (ListView) activity.findViewById(R.id.list_view);

            // found: the announcement registers the device with it
            far.announce("PeerPhone");
            // The row alone is not enough. getacc() must also reach 1 before the test starts
            // calling.
            Device.waitFor("the device row", () -> devices.getAdapter().getCount() == 1 && ListViewsFragment.your_array_list.get(0).getacc() == 1);
            assertEquals("PeerPhone", ListViewsFragment.your_array_list.get(0).getname());
            // The same address announcing a new name renames row 0 instead of adding a second row.
            far.announce("PeerRenamed");
            Device.waitFor("the new name", () -> ListViewsFragment.your_array_list.get(0).getname().equals("PeerRenamed"));

            // call it: ringing, connected, mute, DTMF, hang up
            row(devices).findViewById(R.id.call_button).performClick();
            // The in-call dialog shows straight after the click, before the far device has replied
            // at all.
            assertTrue(list.dialog_incall.isShowing());
            String invite = far.take();
            // The expected INVITE carries this device's encrypted SIP URI at the peer's address
            // twice.
            String me = "sip:" + enc(list.mydevicename) + "@" + Device.PEER;
            assertEquals("INVITE " + FarDevice.id(invite) + " " + me + " " + me, invite);
            // Each reply reuses the request's id, the second field, so it answers that request.
            far.send("180 " + FarDevice.id(invite) + " Ringing");
            Device.waitFor("ringing", () -> list.call_time.getText().toString().equals("Ringing"));
            far.send("200 " + FarDevice.id(invite) + " OK");
            // The pattern 0:0:0 followed by one digit only matches during the first ten seconds of
            // the timer.
            Device.waitFor("the call timer", () -> list.call_time.getText().toString().matches("0:0:0\\d"));
            ImageButton mute = (ImageButton) list.dialog_incall.findViewById(R.id.mute_call);
            mute.performClick();
            // One press switches the mute button to the unmute drawable, compared by resource id.
            assertEquals(R.drawable.unmute, shadowOf(mute.getDrawable()).getCreatedFromResId());
            ImageButton speaker = (ImageButton) list.dialog_incall.findViewById(R.id.speaker);
            speaker.performClick();
            assertEquals(R.drawable.unspeaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
            list.dialog_incall.findViewById(R.id.dtmf_pad).performClick();
            assertTrue(list.dialog_dtmf.isShowing());
            list.dialog_dtmf.findViewById(R.id.five_dtmf).performClick();
            // A DTMF request carries the call's id and two dashes, and the pressed digit on the
            // next line.
            assertEquals("DTMF " + FarDevice.id(invite) + " - -\n5", far.take());
            list.dialog_dtmf.findViewById(R.id.dtmf_pad_back).performClick();
            list.dialog_incall.findViewById(R.id.hangup_active_call).performClick();
            assertTrue(far.take().startsWith("BYE " + FarDevice.id(invite)));
            Device.waitFor("the call pad to close", () -> !list.dialog_incall.isShowing());

            // the trial ends an unrated call at 20 s with the rate dialog
            row(devices).findViewById(R.id.call_button).performClick();
            String second = far.take();
            far.send("180 " + FarDevice.id(second) + " Ringing");
            Device.waitFor("ringing", () -> list.call_time.getText().toString().equals("Ringing"));
            far.send("200 " + FarDevice.id(second) + " OK");
            Device.waitFor("the call timer", () -> list.call_time.getText().toString().startsWith("0:0:"));
            // Moving startTime back 21 s makes the next timer tick see the call as past the 20 s
            // unrated trial limit.
            list.startTime -= 21000; // the call has lasted 21 s
            // Advancing the looper's clock by one second lets the timer tick run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(far.take().startsWith("BYE " + FarDevice.id(second)));
            assertTrue(shadowOf(list.ratebuydialog).getMessage().toString().startsWith("Talk time in trial version is limited to 20 seconds."));
            list.ratebuydialog.dismiss();

            // once rated, the limit is 60 s
            prefs.edit().putString(ListViewsFragment.RATE, "Y").commit();
            row(devices).findViewById(R.id.call_button).performClick();
            String rated = far.take();
            far.send("180 " + FarDevice.id(rated) + " Ringing");
            Device.waitFor("ringing", () -> list.call_time.getText().toString().equals("Ringing"));
            far.send("200 " + FarDevice.id(rated) + " OK");
            Device.waitFor("the call timer", () -> list.call_time.getText().toString().startsWith("0:0:"));
            // 30 s in is under the 60 s limit for a rated user, so the call pad must stay open.
            list.startTime = System.currentTimeMillis() - 30000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(list.dialog_incall.isShowing());
            // Set just under 60 s. The test expects the tick within the next half second to end
            // the call and show the buy dialog.
            list.startTime = System.currentTimeMillis() - 59300;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(far.take().startsWith("BYE " + FarDevice.id(rated)));
            assertTrue(shadowOf(list.buydialog).getMessage().toString().startsWith("Talk time in trial version is limited to 60 seconds."));
            list.buydialog.dismiss();
            // Reset so that later steps are not run as a rated user.
            prefs.edit().putString(ListViewsFragment.RATE, "N").commit();

            // a call from the device: its decrypted name, answered, then ended by the far end
            far.send("INVITE c900 sip:" + enc("PeerRenamed") + "@" + Device.SELF);
            // The app answers 180 Ringing with the INVITE's id before the user does anything.
            assertEquals("180 c900 Ringing", far.take());
            Device.waitFor("the incoming call screen", () -> list.dialog_incoming_call.isShowing());
            // The incoming screen shows the caller's name decrypted.
            assertEquals("PeerRenamed", ((TextView) list.dialog_incoming_call.findViewById(R.id.call_num)).getText().toString());
            list.dialog_incoming_call.findViewById(R.id.take_call).performClick();
            assertEquals("200 c900 OK", far.take());
            assertTrue(list.dialog_incall.isShowing());
            far.send("BYE c900 -");
            // The app acknowledges the far end's BYE with 200 under the same id before closing the
            // pad.
            assertEquals("200 c900 OK", far.take());
            Device.waitFor("the call pad to close", () -> !list.dialog_incall.isShowing());

            // settings from the gear button: do not disturb answers busy
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // The gear button is taken to be the last view added to the activity's content frame.
            content.getChildAt(content.getChildCount() - 1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View settings = list.dialog_settings.findViewById(R.id.devicename).getRootView();
            // The settings dialog must be at least 300 dp wide, converted here with the screen
            // density.
            assertTrue(settings.getWidth() >= 300 * activity.getResources().getDisplayMetrics().density);
            ((Switch) list.dialog_settings.findViewById(R.id.m_switch_dnd)).setChecked(true);
            assertEquals("on", prefs.getString(ListViewsFragment.DND, ""));
            far.send("INVITE c901 sip:" + enc("PeerRenamed") + "@" + Device.SELF);
            // With do not disturb on, an incoming INVITE gets 486 Busy Here under its own id.
            assertEquals("486 c901 Busy Here", far.take());
            ((Switch) list.dialog_settings.findViewById(R.id.m_switch_dnd)).setChecked(false);

            // chat: the message button opens the chat; a sent message is delivered
            row(devices).findViewById(R.id.message_button).performClick();
            // Robolectric only records the started intent, so the chat is built from it by hand.
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
            ActivityController<MessageActivity> chatController = Robolectric.buildActivity(MessageActivity.class, chat).setup();
            MessageActivity chatActivity = chatController.get();
            ((EditText) chatActivity.findViewById(R.id.messageEdit)).setText("hello there");
            chatActivity.findViewById(R.id.chatSendButton).performClick();
            String im = far.take();
            // A MESSAGE carries the id, this device's URI, the peer's URI, and then the text after
            // a newline.
            assertEquals("MESSAGE " + FarDevice.id(im) + " sip:" + enc(list.mydevicename) + "@" + Device.PEER
                    + " sip:" + enc("PeerRenamed") + "@" + Device.PEER + "\nhello there", im);
            far.send("200 " + FarDevice.id(im) + " OK");
            // The send button becomes clickable again once the 200 OK for the message has been
            // handled.
            Device.waitFor("the delivery status", () -> chatActivity.findViewById(R.id.chatSendButton).isClickable());

            // a received message, with a comma, shows live in the open chat and is stored
            ListView messages = (ListView) chatActivity.findViewById(R.id.messagesContainer);
            // The comma checks that text with commas survives both display and storage intact.
            far.send("MESSAGE m77 sip:" + enc("PeerRenamed") + "@" + Device.SELF + "\nhi, how are you");
            assertEquals("200 m77 OK", far.take());
            // Two rows: the message sent above and this one.
            Device.waitFor("the message in the chat", () -> messages.getAdapter().getCount() == 2);
            assertEquals("hi, how are you", ((MessageData) messages.getAdapter().getItem(1)).getMessage());
            assertEquals("hi, how are you", new MSGDBHelper(activity).getLastRow("PeerRenamed").getTextDevice());
            // With the chat destroyed, the next message has no open chat to show in.
            chatController.pause().stop().destroy();

            // with the chat closed, a message counts as unread on the device row
            far.send("MESSAGE m78 sip:" + enc("PeerRenamed") + "@" + Device.SELF + "\nare you there");
            // The app's 200 reply is taken only to clear it from the queue.
            far.take();
            Device.waitFor("the unread count", () -> ((TextView) row(devices).findViewById(R.id.unread_count)).getText().toString().equals("1"));

            // rename this device: the list is rebuilt and the new name is announced
            list.create_dialog();
            ((EditText) list.dialog_settings.findViewById(R.id.devicename)).setText("MyPhone");
            // Apply stores the new name and empties the device list.
            list.dialog_settings.findViewById(R.id.btnApply).performClick();
            assertEquals("MyPhone", prefs.getString(ListViewsFragment.Username, ""));
            // The far device is listed again only after its next announcement.
            assertEquals(0, devices.getAdapter().getCount());
            // "see nearby devices" off frees the discovery port once the next datagram arrives
            ((Switch) list.dialog_settings.findViewById(R.id.m_switch_nearby)).setChecked(false);
            assertEquals("off", prefs.getString(ListViewsFragment.Recv, ""));
            // The existing comment above says the port is freed once the next datagram arrives.
            // This announcement is that datagram, and it also relists the device.
            far.announce("PeerRenamed");
            Device.waitFor("the device again", () -> devices.getAdapter().getCount() == 1);
            try (DatagramSocket discovery = bindWhenFree()) {
                String name = FarDevice.announcement(discovery);
                if (!name.equals("MyPhone")) // the round under way when it was renamed
                    name = FarDevice.announcement(discovery);
                assertEquals("MyPhone", name);
            }
            ((Switch) list.dialog_settings.findViewById(R.id.m_switch_nearby)).setChecked(true);

            // a device that stops answering its registration is dropped
            Device.waitFor("the registration", () -> ListViewsFragment.your_array_list.get(0).getacc() > 0);
            // From now on the far device ignores REGISTER, and with the shortened timeout the app
            // drops its row.
            far.answersRegistrations = false;
            Device.waitFor("the device to be dropped", () -> devices.getAdapter().getCount() == 0);

            // then Wi-Fi goes: the empty list lays out and the user is told
            Device.offWifi();
            // Sent by hand because offWifi only changes what ConnectivityManager reports.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Device not connected to wifi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    private static View row(ListView devices) {
        // Builds a fresh view for row 0 each time, with no recycled view, so it reflects the
        // adapter's current data.
        return devices.getAdapter().getView(0, null, devices);
    }

    private String enc(String name) throws Exception {
        // Encrypts the UTF-8 name with the fragment's encryptData, a fixed key and its ivBytes,
        // then encodes it in Base64. trim drops the trailing newline that Base64.DEFAULT adds.
        return Base64.encodeToString(list.encryptData(name.getBytes("UTF-8"), "somekey".getBytes("UTF-8"), list.ivBytes), Base64.DEFAULT).trim();
    }

    private static DatagramSocket bindWhenFree() throws Exception {
        // Retries every 20 ms. After 202 failed attempts, about four seconds, the BindException is
        // rethrown.
        for (int i = 0; ; i++) {
            try {
                return new DatagramSocket(new InetSocketAddress(Device.PEER, 6090));
            } catch (java.net.BindException e) {
                if (i > 200)
                    throw e;
                Thread.sleep(20);
            }
        }
    }
}
