/*
 * Maps a dial-pad character to a ToneGenerator DTMF tone and plays it for 150 ms on the DTMF
 * stream, with one generator kept per instance.
 */
package org.galnonix.wicallapp;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the DTMF tone of a key of the dial pad.
 */
public class ToneGen {
    private static final int DURATION_MS = 150;
    /**
     * Volume 80 on ToneGenerator's 0 to 100 scale.
     */
    private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    public void genTone(char key) {
        int tone = toneOf(key);
        // Keys with no tone map to -1 and play nothing.
        if (tone >= 0)
            generator.startTone(tone, DURATION_MS);
    }

    static int toneOf(char key) {
        switch (key) {
            case '0': return ToneGenerator.TONE_DTMF_0;
            case '1': return ToneGenerator.TONE_DTMF_1;
            case '2': return ToneGenerator.TONE_DTMF_2;
            case '3': return ToneGenerator.TONE_DTMF_3;
            case '4': return ToneGenerator.TONE_DTMF_4;
            case '5': return ToneGenerator.TONE_DTMF_5;
            case '6': return ToneGenerator.TONE_DTMF_6;
            case '7': return ToneGenerator.TONE_DTMF_7;
            case '8': return ToneGenerator.TONE_DTMF_8;
            case '9': return ToneGenerator.TONE_DTMF_9;
            // The star and hash keys map to the TONE_DTMF_S and TONE_DTMF_P tones.
            case '*': return ToneGenerator.TONE_DTMF_S;
            case '#': return ToneGenerator.TONE_DTMF_P;
            case 'a': return ToneGenerator.TONE_DTMF_B;
            case 'b': return ToneGenerator.TONE_DTMF_C;
            // Any other character, including letters beyond those above, returns -1.
            default: return -1;
        }
    }
}
