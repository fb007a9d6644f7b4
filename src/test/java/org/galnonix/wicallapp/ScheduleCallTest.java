/*
 * Tests ScheduleCall's time and recording checks and its upload to the server. Before each test, a
 * 64-byte greeting.wav is written, so the screen lists one recording. schedule() stores the server
 * URL, builds the screen, optionally taps the first recording, fills destination 4420799 and the
 * date and time, and presses Submit. Each test then reads the latest alert or toast. The upload
 * test also reads what a local WebServer wrote to a temporary file.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;

import org.galnonix.wicallapp.server.WebServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** Scheduling a recorded call: the time rules, and the upload to the server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void aRecordingExists() throws Exception {
        File wavs = new File(Environment.getExternalStorageDirectory(), "WiCall_App/wavs");
        wavs.mkdirs();
        // The bytes are all zero. Only the file's presence and its name, greeting.wav, matter to
        // the tests.
        Files.write(new File(wavs, "greeting.wav").toPath(), new byte[64]);
    }

    private static ScheduleCall schedule(Calendar when, String server) {
        return schedule(when, server, true);
    }

    private static ScheduleCall schedule(Calendar when, String server, boolean pickRecording) {
        // The server URL goes into MyPREFERENCES under SERVER before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(ListViewsFragment.MyPREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ListViewsFragment.SERVER, server).commit();
        ScheduleCall screen = Robolectric.buildActivity(ScheduleCall.class).setup().get();
        ListView recordings = (ListView) screen.findViewById(R.id.list_wav_files);
        // Without this tap no recording is chosen, which the third refusal case needs.
        if (pickRecording)
            recordings.performItemClick(null, 0, 0);
        ((EditText) screen.findViewById(R.id.inputDestinationsched)).setText("4420799");
        ((DatePicker) screen.findViewById(R.id.mdatePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) screen.findViewById(R.id.mtimePicker);
        // Only the hour and minute are set, so seconds play no part in the times that are checked.
        time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(when.get(Calendar.MINUTE));
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPastTimeATimeUnderSixMinutesAheadAndNoRecordingAreRefused() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -2);
        // Two minutes back must be refused as a past time.
        schedule(past, "http://127.0.0.1:9");
        assertEquals("Please select future time.", latestAlert());

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 3);
        // Three minutes ahead is in the future but less than six minutes ahead, so it gets the gap
        // message.
        schedule(soon, "http://127.0.0.1:9");
        assertEquals("There should be a minimum gap of 6 mins between current time and specified time.", latestAlert());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        // Three hours ahead passes both time checks, so the only thing left to refuse is the
        // missing recording.
        schedule(later, "http://127.0.0.1:9", false);
        assertEquals("Please select a recording.", latestAlert());
    }

    @Test
    public void aCallAtNoonTomorrowIsConfirmedAndUploaded() throws Exception {
        File data = tmp.newFile("server.txt");
        // Port 0 lets the system pick a free port, which is read back for the server URL. The
        // server writes what it receives to server.txt.
        HttpServer server = WebServer.start(new InetSocketAddress(Device.SELF, 0), data);
        try {
            Calendar noon = Calendar.getInstance();
            noon.add(Calendar.DAY_OF_MONTH, 1);
            // Half past twelve tomorrow is always more than six minutes ahead, whatever the
            // current time.
            noon.set(Calendar.HOUR_OF_DAY, 12);
            noon.set(Calendar.MINUTE, 30);
            ScheduleCall screen = schedule(noon, "http://" + Device.SELF + ":" + server.getAddress().getPort());
            assertTrue(latestAlert(), latestAlert().startsWith("Destination: 4420799,filename:greeting.wav,scheduled at "));
            // The negative button drops the first confirmation. The destination is then changed to
            // 4420800 and submitted again, and the positive button confirms that one.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ((EditText) screen.findViewById(R.id.inputDestinationsched)).setText("4420800");
            screen.findViewById(R.id.btnSubmit).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

            // Waits until the server file starts with "schedule.php ", the sign that the upload
            // was written.
            Device.waitFor("the upload", () -> read(data).startsWith("schedule.php "));
            String upload = read(data);
            // The timestamp is in seconds and cut to the minute. For example, 1000059999 ms
            // becomes 1000059999 / 60000 = 16667, and 16667 * 60 = 1000020. The cancelled
            // destination 4420799 must not appear.
            assertTrue(upload, upload.contains("destination=4420800") && upload.contains("filename=greeting.wav")
                    && upload.contains("timestamp=" + noon.getTimeInMillis() / 60000 * 60) && !upload.contains("destination=4420799"));
            // The server must also have stored the recording under its own name in the temporary
            // folder.
            assertTrue(new File(tmp.getRoot(), "greeting.wav").exists());
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void aFailedUploadIsShown() throws Exception {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        // No server from this test listens at this address, so confirming the job must end in the
        // failure toast.
        schedule(later, "http://127.0.0.1:9");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor("the failure", () -> "The call could not be scheduled. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Wraps the checked read error in an IllegalStateException, so callers need no throws clause.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
