/*
 * Sends a file from this app's own chat to this same device and follows it into the message
 * history. MessageActivity sends photo.png under the device name PeerPhone, and the test waits
 * until MSGDBHelper holds a row for PeerPhone. It then checks the saved copy's name and bytes.
 * Next it opens the history pane from the drawer and nulls a static field of CallHistoryFragment
 * before recreating MainActivity, then opens MessageHistory through the intent the list starts.
 * That screen must show the one stored row, hide its send button, open Image_dialog on a tap, and
 * drop one MESSAGE_IM_ACTION receiver when Home is pressed.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.MSGDBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A file reaches the receiver that MainActivity starts on port 7266 and shows in the
 * message history. The sending copy is played by the app's own chat, its device named PeerPhone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveAndHistoryTest {

    @Test
    public void aReceivedFileIsStoredAndShownInTheHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences are written before MainActivity is built, and the Username set here,
        // PeerPhone, is the name the received rows are later looked up by.
        Device.onLoopbackWifi("http://127.0.0.1:9").edit().putString(ListViewsFragment.FIRSTRUN, "1")
                .putString(ListViewsFragment.Username, "PeerPhone").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Files.write(photo.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        // The contact list holds only MyPhone at Device.SELF, so the chat opened next addresses
        // this same device.
        ListViewsFragment.contactlist.setArrayList(new CopyOnWriteArrayList<DeviceModel>(
                new DeviceModel[] { new DeviceModel(0, "MyPhone", Device.SELF, 1) }));
        Robolectric.buildActivity(MessageActivity.class, new Intent(context, MessageActivity.class).putExtra("CHATTER", "MyPhone")
                .putExtra("CHATTERIP", Device.SELF).putExtra("FILETOSEND", "file://" + photo.getPath())).setup();
        MSGDBHelper db = new MSGDBHelper(context);
        // Blocks until getNumRows reports a row for PeerPhone; the label names what was awaited.
        Device.waitFor("the file", () -> db.getNumRows("PeerPhone"));
        String stored = db.getLastRow("PeerPhone").getTextDevice();
        File saved = new File(stored.substring("file://".length()));
        assertEquals("photo.png", saved.getName());
        assertEquals("PNGDATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // Drawer position 1 opens the history pane, and idling the main looper lets the work it
        // posted run before the recreate.
        MainActivity.mDrawerList.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // after the process was gone, Android builds Message history again without newInstance
        ReflectionHelpers.setStaticField(CallHistoryFragment.class, "mContext", null);
        // recreate() rebuilds the activity from its saved state, so the pane comes back with
        // mContext null, as after the process was gone.
        activity = controller.recreate().get();
        ListView names = (ListView) activity.findViewById(R.id.other_frame).findViewById(R.id.list_view);
        // getPosition gives PeerPhone's row in the names list, and -1 if the name is absent.
        int peer = ((ArrayAdapter<String>) names.getAdapter()).getPosition("PeerPhone");
        names.performItemClick(null, peer, peer);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageHistory.class.getName(), history.getComponent().getClassName());
        MessageHistory chat = Robolectric.buildActivity(MessageHistory.class, history).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(stored, ((MessageData) messages.getAdapter().getItem(0)).getMessage());
        assertEquals(View.GONE, chat.findViewById(R.id.chatSendButton).getVisibility());
        messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);
        assertEquals(Image_dialog.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // The receivers for MESSAGE_IM_ACTION are counted before Home is pressed, so leaving the
        // history must unregister exactly one of them.
        long listening = Device.receiversFor(MessageHistory.MESSAGE_IM_ACTION);
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertEquals(listening - 1, Device.receiversFor(MessageHistory.MESSAGE_IM_ACTION));

        // Drawer position 0 leaves the history, and the other frame must then be gone.
        MainActivity.mDrawerList.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.other_frame).getVisibility());
    }
}
