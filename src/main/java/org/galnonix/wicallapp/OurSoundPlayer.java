package org.galnonix.wicallapp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class OurSoundPlayer {
    private static SoundPool soundPool;
    private static HashMap soundPoolMap;
    public static final int S1 = R.raw.beep;

    public static void initSounds(Context context) {
        // Allows up to two sounds at once on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap(3);
        // Keys the loaded sound ID by its raw resource ID.
        soundPoolMap.put(R.raw.beep, soundPool.load(context,
                R.raw.beep, 1));
    }
    public static void playSound(Context context, int soundID) {
        // Plays the beep through a new MediaPlayer on every call, whatever soundID is passed, and
        // releases the player when the beep ends.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.beep);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });

        mp.start();

    }

}
