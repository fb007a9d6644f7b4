package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.galnonix.wicallapp.model.MSGDBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J7 and J9: a peer posts a file to port 7266; it is stored and shows in the message history. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveAndHistoryTest {

    @Test
    public void aPostedFileIsStoredNotifiedAndShownInTheHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.onLoopbackWifi("http://127.0.0.1:9").edit().putString(ListViewsFragment.FIRSTRUN, "1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(200, postFile("PeerPhone", "photo.png", "PNGDATA"));
        String stored = new MSGDBHelper(context).getLastRow("PeerPhone").getTextDevice();
        File saved = new File(stored.substring("file://".length()));
        assertEquals("photo.png", saved.getName());
        assertEquals("PNGDATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        MainActivity.mDrawerList.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView names = (ListView) activity.findViewById(R.id.other_frame).findViewById(R.id.list_view);
        assertEquals("PeerPhone", names.getAdapter().getItem(0));
        names.performItemClick(null, 0, 0);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageHistory.class.getName(), history.getComponent().getClassName());
        MessageHistory chat = Robolectric.buildActivity(MessageHistory.class, history).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(stored, ((MessageData) messages.getAdapter().getItem(0)).getMessage());
        assertEquals(View.GONE, chat.findViewById(R.id.chatSendButton).getVisibility());
        messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);
        assertEquals(Image_dialog.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        MainActivity.mDrawerList.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.other_frame).getVisibility());
    }

    /** Posts as MessageActivity does: multipart with file, name, number and ipv6addr. */
    static int postFile(String name, String fileName, String content) throws Exception {
        String b = "----wicalltest";
        StringBuilder body = new StringBuilder();
        for (String[] f : new String[][] { { "name", name }, { "number", "x" }, { "ipv6addr", Device.PEER } })
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(content).append("\r\n--").append(b).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Device.SELF + ":" + FileReceiver.PORT).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }
}
