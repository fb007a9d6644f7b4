/*
 * Runs MainActivity under Robolectric against a local WebServer whose request log is a temporary
 * file, and walks one whole session in a single test. The session goes from the empty device list
 * and three-row drawer, through the signup dialog and the dialog that starts DemoActivity, to
 * teardown. Teardown must remove a broadcast receiver, end both discovery threads and upload
 * usage. The test reads the server's file to check what was sent, and polls with Device.waitFor
 * wherever the result arrives later.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.galnonix.wicallapp.server.WebServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start, its drawer, the first-run signup, and the usage upload on close. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned inside the test and stopped after it; stop(0) gives open exchanges no grace period.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void startsWithEmptyDeviceListDrawerAndSignupThenUploadsUsageOnClose() throws Exception {
        File data = tmp.newFile("server.txt");
        // Port 0 lets the system pick a free port. The base URL handed to Device.onLoopbackWifi is
        // built from the port actually bound, so the app talks to this server and not to a fixed
        // address.
        server = WebServer.start(new InetSocketAddress(Device.SELF, 0), data);
        SharedPreferences prefs = Device.onLoopbackWifi("http://" + Device.SELF + ":" + server.getAddress().getPort());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ListView devices = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(0, devices.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
        // The drawer list is a static field of MainActivity, read after setup; row 1 of its three
        // rows must read "Message history".
        assertEquals(3, MainActivity.mDrawerList.getAdapter().getCount());
        assertEquals("Message history", MainActivity.mDrawerList.getAdapter().getItem(1).toString());

        AlertDialog signup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WiCall Signup", shadowOf(signup).getMessage().toString());
        // The first click comes before any text is entered, to prove an empty e-mail does not
        // dismiss the signup.
        signup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("an empty e-mail keeps the dialog open", signup.isShowing());

        ((EditText) signup.findViewById(R.id.dialogEditText)).setText("me@example.org");
        signup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(signup.isShowing());
        // The signup answer is not ready when the click returns, so the test polls until the
        // FIRSTRUN key appears before checking the stored e-mail.
        Device.waitFor("the signup answer", () -> prefs.contains(ListViewsFragment.FIRSTRUN));
        assertEquals("me@example.org", prefs.getString(ListViewsFragment.EMAILID, ""));
        // The request log must begin with the add.php request, which means signup is the first
        // thing the server records.
        assertTrue(read(data).startsWith("add.php ") && read(data).contains("email=me@example.org"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Looking for other WiCallers on"));

        // After signup the latest dialog is a different one. Its positive button leads to
        // DemoActivity only once the main looper is idled and its posted work runs.
        AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
        view.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DemoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Both threads and the receiver count are captured before teardown so they can be checked
        // against afterwards.
        Thread announcing = ListViewsFragment.transthread, listening = ListViewsFragment.recvthread;
        long receivers = Device.receiversFor(ListViewsFragment.MESSAGE_RECEIVED_ACTION);
        controller.pause().stop().destroy();
        // Destroying the activity must unregister exactly one receiver for
        // MESSAGE_RECEIVED_ACTION.
        assertEquals(receivers - 1, Device.receiversFor(ListViewsFragment.MESSAGE_RECEIVED_ACTION));
        // A one-byte datagram to the local host is sent after destroy and before the threads are
        // joined.
        try (DatagramSocket wake = new DatagramSocket()) {
            wake.send(new DatagramPacket(new byte[] { 'x' }, 1, InetAddress.getByName(Device.SELF), 6090));
        }
        // Each join waits at most five seconds, and the next assertion fails if either thread is
        // still running.
        announcing.join(5000);
        listening.join(5000);
        assertFalse(announcing.isAlive() || listening.isAlive());
        Device.waitFor("the usage upload", () -> read(data).contains("update.php "));
        // Cutting the log at the first update.php keeps the add.php line, which also carries the
        // e-mail, from satisfying the checks on the usage upload.
        String update = read(data).substring(read(data).indexOf("update.php "));
        assertTrue(update, update.contains("email=me@example.org") && update.contains("voicecalls=0"));
    }

    /**
     * Wraps any read failure in an unchecked exception, so the assertions and the waitFor
     * conditions can call it directly.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
