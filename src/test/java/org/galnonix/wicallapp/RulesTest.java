/*
 * Tests smaller rules that the app's screens rest on, each against one class on its own. They
 * cover the row limits of the call and message stores, the texts that the two JSON adapters put in
 * their rows, and when NetworkStatusReceiver tells its listeners. They also cover PrefManager's
 * first-launch flag, which DemoActivity clears, FileReceiver's answers to bad requests,
 * CheckInternet, and the 10- and 20-message trial limits of MessageActivity.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.galnonix.wicallapp.model.DBHelper;
import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.MSGDBHelper;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the jobs rest on: stores, list rows, network state, first launch, trial limits. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /* The stores' triggers run before each insert: they trim to 20 rows, then the new row is added. */

    @Test
    public void theCallLogDropsItsOldestCallsBeyondTwenty() {
        DBHelper log = new DBHelper(context);
        for (int i = 1; i <= 25; i++)
            log.insertContact("number" + i, "t" + i, "Outgoing");
        // For 25 inserts, inserts 1 to 21 grow the table to 21 rows. Each later insert first cuts
        // it back to 20 and then adds one, so 21 rows remain, with ids 5 to 25.
        assertEquals(21, log.numberOfRows());
        assertEquals(21, log.getAllCalls().size());
        // Id 4 must be gone and id 5 kept, which shows that the oldest rows are cut first. Both
        // cursors are closed by the try block.
        try (Cursor oldest = log.getData(4); Cursor kept = log.getData(5)) {
            assertFalse(oldest.moveToFirst());
            assertTrue(kept.moveToFirst());
        }
    }

    @Test
    public void oldMessagesAreDroppedAndUnreadOnesCountedUntilRead() {
        MSGDBHelper db = new MSGDBHelper(context);
        // B's single row is written first, so it would be the oldest row if trimming counted
        // across all names.
        db.insertMsg("B", "t", "older", "00:00:00", "2S", "Y");
        for (int i = 1; i <= 22; i++)
            db.insertMsg("A", "t", "in " + i, "00:00:00", "2S", "N");
        // This insert passes its arguments in a different order, so "out" is stored as the row's
        // own text and not the device text; its last argument is Y, like B's row.
        db.insertMsg("A", "00:00:00", "2S", "t", "out", "Y");
        // A gets 23 rows and keeps 21 ("in 3" to "in 22" plus "out"). The 20 kept rows with N are
        // the ones counted as unread.
        assertEquals(21, db.getTotalRows("A"));
        assertEquals(20, db.getUnreadableRows("A"));
        assertEquals("in 3", db.getAllMsgs("A").get(0).getTextDevice());
        assertEquals("out", db.getLastRow("A").getTextMe());
        db.updateReadable("A");
        assertEquals(0, db.getUnreadableRows("A"));
        // B's row survives the trimming of A's rows, so the limit applies to each name separately.
        assertEquals("older", db.getLastRow("B").getTextDevice());
        assertFalse(db.getNumRows("C"));
    }

    @Test
    public void callRecordRowsNameStatusAndDuration() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The third element, 7, is not an object, and its row must show the no-data text.
        JSONAdapter calls = new JSONAdapter(host, new JSONArray("[{\"calledstation\":\"4420\",\"sessiontime\":\"3725\","
                + "\"terminatecauseid\":\"2\",\"sessionbill\":\"-0\"},{\"calledstation\":\"1\",\"sessiontime\":\"59\","
                + "\"terminatecauseid\":\"9\",\"sessionbill\":\"0.4\"}, 7]"));
        View busy = calls.getView(0, null, null);
        // A sessiontime of 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown without zero
        // padding as 1:2:5. A bill of -0 shows as $0.
        assertEquals("Call Duration: 1:2:5", text(busy, R.id.txt));
        assertEquals("Call Status: BUSY", text(busy, R.id.img1));
        assertEquals("Amount Spent: $0", text(busy, R.id.txt1));
        // The first record shows BUSY for terminatecauseid 2, and the second shows INCOMPLETE for
        // 9.
        assertEquals("Call Status: INCOMPLETE", text(calls.getView(1, null, null), R.id.img1));
        assertEquals("No Call Data Available for Display", text(calls.getView(2, null, null), R.id.img));

        JSONSchedAdapter jobs = new JSONSchedAdapter(host, new JSONArray("[{\"destination\":\"4420\",\"filename\":\"a.wav\","
                + "\"lcltime\":\"1-2-2027 9:5\",\"status\":\"f\",\"job_id\":\"17\"},{\"destination\":\"4420\",\"filename\":\"a.wav\","
                + "\"lcltime\":\"1-2-2027 9:5\",\"status\":\"q\",\"job_id\":\"18\"}]"));
        // Status f reads "completed at" and status q reads "scheduled at". The two texts also
        // differ in the space after "filename:".
        assertEquals("4420 filename: a.wav completed at: 1-2-2027 9:5", text(jobs.getView(0, null, null), R.id.txt));
        assertEquals("4420 filename:a.wav scheduled at: 1-2-2027 9:5", text(jobs.getView(1, null, null), R.id.txt));
        // Each job row shows its job_id in its own field.
        assertEquals("18", text(jobs.getView(1, null, null), R.id.jobidtxt));
    }

    @Test
    public void networkListenersHearOnlyChangesOfWifi() throws Exception {
        Device.onLoopbackWifi("http://127.0.0.1:9");
        NetworkStatusReceiver receiver = new NetworkStatusReceiver(context);
        List<String> heard = new ArrayList<String>();
        receiver.addListener(new NetworkStatusReceiver.NetworkStateReceiverListener() {
            public void onNetworkAvailable() {
                heard.add("up");
            }

            public void onNetworkUnavailable() {
                heard.add("down");
            }
        });
        // networkType 1 is ConnectivityManager.TYPE_WIFI.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", 1);
        receiver.onReceive(context, change);
        Device.offWifi();
        // The first intent found Wi-Fi up and the listener heard "up". After offWifi, an intent
        // without the extra makes it hear "down".
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(context, change);
        // Two more intents while Wi-Fi stays off find no change, so the listener hears nothing
        // further.
        receiver.onReceive(context, change);
        assertEquals(java.util.Arrays.asList("up", "down"), heard);
        assertEquals("Not connected to Internet", NetworkUntil.getConnectivityStatusString(context));
    }

    @Test
    public void theFirstLaunchLastsUntilTheHowToIsClosed() {
        // The test starts from fresh preferences, so this is the first launch until DemoActivity's
        // done button clears the flag.
        assertTrue(new PrefManager(context).isFirstTimeLaunch());
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.demo_done).performClick();
        assertFalse(new PrefManager(context).isFirstTimeLaunch());
        assertTrue(demo.isFinishing());
    }

    @Test
    public void theFileReceiverRefusesAGetAndAPostWithoutAFile() throws Exception {
        // The receiver is bound to Device.PEER on FileReceiver.PORT, and the finally block stops
        // it even when an assertion fails.
        FileReceiver receiver = new FileReceiver(RuntimeEnvironment.getApplication(), Device.PEER);
        receiver.start();
        try {
            URL url = new URL("http://" + Device.PEER + ":" + FileReceiver.PORT);
            // A plain GET must be answered with 405.
            assertEquals(405, ((HttpURLConnection) url.openConnection()).getResponseCode());
            HttpURLConnection post = (HttpURLConnection) url.openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write("name=PeerPhone".getBytes(StandardCharsets.UTF_8));
            // A POST that carries only the form field name and no file must be answered with 400.
            assertEquals(400, post.getResponseCode());
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void theProviderHostAnswersPings() {
        assertTrue(new CheckInternet().isAvailable());
    }

    @Test
    public void trialChatsStopAtTenMessagesOrTwentyOnceRated() throws Exception {
        Device.onLoopbackWifi("http://127.0.0.1:9").edit().putString(ListViewsFragment.MAC, "02:00:00:00:00:00:88")
                .putString(ListViewsFragment.RATE, "N").commit();
        // A fresh ContactList replaces the static one before the only contact, PeerPhone, is set.
        ListViewsFragment.contactlist = new ContactList(context);
        ListViewsFragment.contactlist.setArrayList(new CopyOnWriteArrayList<DeviceModel>(
                new DeviceModel[] { new DeviceModel(0, "PeerPhone", Device.PEER, 1) }));
        MSGDBHelper db = new MSGDBHelper(context);
        // Ten stored messages with RATE N put the chat at its first limit before the screen opens.
        for (int i = 0; i < 10; i++)
            db.insertMsg("PeerPhone", "t", "m" + i, "00:00:00", "2S", "Y");
        Intent chat = new Intent(context, MessageActivity.class).putExtra("CHATTER", "PeerPhone")
                .putExtra("CHATTERIP", Device.PEER).putExtra("FILETOSEND", "");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
        ((EditText) screen.findViewById(R.id.messageEdit)).setText("one more");
        screen.findViewById(R.id.chatSendButton).performClick();
        assertTrue(latestAlert().startsWith("Messaging is limited to 10 messages."));
        // The refused send adds no row, so the count stays 10.
        assertEquals(10, db.getTotalRows("PeerPhone"));

        // After the alert's positive button and an idle main looper, the same text can be sent and
        // becomes row 11.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.chatSendButton).performClick();
        assertEquals(11, db.getTotalRows("PeerPhone"));
        for (int i = 0; i < 8; i++)
            db.insertMsg("PeerPhone", "t", "n" + i, "00:00:00", "2S", "Y");
        screen.findViewById(R.id.chatSendButton).performClick();
        assertTrue(latestAlert().startsWith("Trial Version is limited to 20 messages."));
        // Eight more rows make 19, and the refused send leaves the count at 19.
        assertEquals(19, db.getTotalRows("PeerPhone"));
    }

    /**
     * Reads the message of the most recent AlertDialog.
     */
    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
