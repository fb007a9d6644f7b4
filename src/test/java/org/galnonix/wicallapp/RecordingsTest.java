/*
 * Tests the recordings screens against the wavs folder under external storage. The first test goes
 * from the list's New button through RecordActivity's start and stop, and checks that one file
 * with a WAV header was written. It passes the result back to the list, then plays, stops and
 * selects the file, and reads its path and name from the result intent. The second test writes a
 * WAV with writeWav. It checks that a cancelled recording clears the selection across pause, stop,
 * restart and resume, then plays, stops and deletes the file until both the list and the folder
 * are empty.
 */
package org.galnonix.wicallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Recordings: record a WAV, list it, and play, select or delete one. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private File wavs;

    @Before
    public void mediaPlays() throws Exception {
        // Runs before each test, and wavs points at the folder that both screens use for
        // recordings.
        Device.onLoopbackWifi("http://127.0.0.1:9");
        wavs = new File(Environment.getExternalStorageDirectory(), "WiCall_App/wavs");
    }

    /** Taps the first recording and lets its sound load. */
    private static RecordedListActivity pickFirst(RecordedListActivity screen) {
        ListView files = (ListView) screen.findViewById(R.id.list_files);
        files.performItemClick(null, 0, 0);
        // The tap only starts loading the sound. Telling the shadowed sound pool that the chosen
        // path has loaded is what must enable Select, as asserted next.
        shadowOf(screen.sp).notifyPathLoaded(screen.recordedFiletoplay, true);
        assertTrue(screen.findViewById(R.id.btnSelect).isEnabled());
        return screen;
    }

    @Test
    public void aNewRecordingIsSavedAsWavListedPlayedAndSelected() throws Exception {
        RecordedListActivity list = Robolectric.buildActivity(RecordedListActivity.class).setup().get();
        list.findViewById(R.id.btnNew).performClick();
        Intent record = shadowOf(list).getNextStartedActivity();
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        recorder.findViewById(R.id.btnStartRecording).performClick();
        assertTrue(recorder.findViewById(R.id.btnStopRecording).isEnabled());
        recorder.findViewById(R.id.btnStopRecording).performClick();
        // Stopping the recording must finish RecordActivity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        File[] saved = wavs.listFiles();
        assertEquals(1, saved.length);
        byte[] wav = Files.readAllBytes(saved[0].toPath());
        // A WAV file starts with RIFF in bytes 0 to 3 and WAVE in bytes 8 to 11; the chunk size in
        // bytes 4 to 7 is not checked.
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(wav, 8, 4, StandardCharsets.US_ASCII));

        // Handing the recorder's result back to the list must make it show the new file as its
        // first item.
        shadowOf(list).receiveResult(record, Activity.RESULT_OK, null);
        assertEquals(saved[0].getName(), ((ListView) list.findViewById(R.id.list_files)).getAdapter().getItem(0));

        pickFirst(list).findViewById(R.id.btnPlay).performClick();
        list.findViewById(R.id.btnStop).performClick();
        list.findViewById(R.id.btnSelect).performClick();
        // NAME_KEY carries the full path of the recording and WAVE_KEY only its file name.
        assertEquals(saved[0].getPath(), shadowOf(list).getResultIntent().getStringExtra(RecordedListActivity.NAME_KEY));
        assertEquals(saved[0].getName(), shadowOf(list).getResultIntent().getStringExtra(RecordedListActivity.WAVE_KEY));
    }

    @Test
    public void aRecordingIsPlayedStoppedAndDeleted() throws Exception {
        wavs.mkdirs();
        // The folder is created first, and 800 zero bytes of audio give the list one playable
        // file.
        RecordActivity.writeWav(new File(wavs, "hello.wav"), new byte[800]);
        ActivityController<RecordedListActivity> controller = Robolectric.buildActivity(RecordedListActivity.class).setup();
        RecordedListActivity screen = pickFirst(controller.get());
        // back from the recorder, the selection is gone and so is Select
        screen.findViewById(R.id.btnNew).performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        // The result arrives while the list is stopped, as when the recorder covered it. After
        // restart and resume, Select must no longer be enabled.
        controller.pause().stop();
        shadowOf(screen).receiveResult(record, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertFalse(screen.findViewById(R.id.btnSelect).isEnabled());

        pickFirst(screen).findViewById(R.id.btnPlay).performClick();
        // While a sound plays, Stop is shown, and after Stop, Play is shown again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnStop).getVisibility());
        screen.findViewById(R.id.btnStop).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnPlay).getVisibility());
        screen.findViewById(R.id.btnDelete).performClick();
        assertFalse(new File(wavs, "hello.wav").exists());
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_files)).getAdapter().getCount());
        // Comparing the folder's listing with an empty list proves that the delete removed the
        // only file.
        assertEquals(Arrays.asList(), Arrays.asList(wavs.list()));
    }
}
