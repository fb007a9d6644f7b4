/*
 * Records microphone audio and saves it as a WAV file. Start opens an AudioRecord and a worker
 * thread that appends raw 16-bit samples to an in-memory buffer while isRecording is true. Stop
 * clears the flag, waits for the thread, frees the recorder, and writes a 44-byte header plus the
 * buffered samples to a new file. The result is RESULT_OK on success or RESULT_CANCELED if the
 * write fails, and then the activity finishes.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records from the microphone into a WAV file (16-bit mono PCM) in external storage
 * /WiCall_App/wavs, where RecordedListActivity lists them. Stop saves and returns RESULT_OK.
 */
public class RecordActivity extends Activity {
    /**
     * Samples per second. With 16-bit mono audio, one second is 16000 bytes of data.
     */
    static final int SAMPLE_RATE = 8000;
    private static final String AUDIO_RECORDER_FOLDER = "/WiCall_App/wavs";
    private AudioRecord recorder;
    private Thread recordingThread;
    private volatile boolean isRecording = false;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    Button startButton, stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        startButton = (Button) findViewById(R.id.btnStartRecording);
        stopButton = (Button) findViewById(R.id.btnStopRecording);
        stopButton.setEnabled(false);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startRecording();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    void startRecording() {
        // The smallest buffer the device allows for this format. The same size is used for the
        // recorder and for each read.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder.startRecording();
        // Set before the thread starts so its first loop check passes. The field is volatile so
        // the worker sees stopRecording's false.
        isRecording = true;
        AppLog.logString("Recording started");
        recordingThread = new Thread(new Runnable() {
            public void run() {
                byte[] data = new byte[bufferSize];
                while (isRecording) {
                    int read = recorder.read(data, 0, bufferSize);
                    // read returns a negative error code or 0 when nothing was read; only positive
                    // counts are stored.
                    if (read > 0)
                        pcm.write(data, 0, read);
                }
            }
        }, "AudioRecorder Thread");
        recordingThread.start();
        // Start is disabled so a second recorder and thread can't be opened over the first.
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    void stopRecording() {
        // Ends the loop; the thread finishes its current read and exits.
        isRecording = false;
        try {
            // Waiting for the thread stops reads against a stopped recorder. The join also makes
            // all of pcm's writes visible here before it is read.
            recordingThread.join();
        } catch (InterruptedException e) {
            AppLog.logString("Interrupted while stopping: " + e.getMessage());
        }
        recorder.stop();
        recorder.release();
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + AUDIO_RECORDER_FOLDER);
        folder.mkdirs();
        // The name is the current time in milliseconds, e.g. 1700000000000.wav.
        File file = new File(folder, System.currentTimeMillis() + ".wav");
        try {
            // The whole recording has been held in memory until this point.
            writeWav(file, pcm.toByteArray());
            AppLog.logString("Saved " + file.getPath());
            setResult(RESULT_OK);
        } catch (IOException e) {
            AppLog.logString("Could not save " + file.getPath() + ": " + e.getMessage());
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    static void writeWav(File file, byte[] samples) throws IOException {
        // The WAV header is 44 bytes, little-endian, as the RIFF format requires.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        // One second of audio gives 36 + 16000 = 16036.
        header.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVE".getBytes());
        // The fmt chunk has size 16 and PCM format 1, with 1 channel, 8000 Hz, and a byte rate of
        // 8000 × 2 = 16000. Block align is 2 bytes and each sample is 16 bits.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        // The data chunk length is the raw sample byte count.
        header.put("data".getBytes()).putInt(samples.length);
        // try-with-resources closes the stream even if a write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(samples);
        }
    }
}
