/*
 * Plays the mp3 whose URI or path is in "key", shows its file name under an mp3 icon and the
 * chatter as title. Playback starts in onCreate and the player is released in onDestroy.
 */
package org.galnonix.wicallapp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Plays a received or sent mp3. Extras: key (file URI or path), chatter.
 */
public class Image_dialog_audio extends ActionBarActivity {
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);
        Bundle b = getIntent().getExtras();
        setTitle(b.getString("chatter"));
        File file = new File(Uri.parse(b.getString("key")).getPath());
        ((TextView) findViewById(R.id.file_name)).setText(file.getName());
        ((ImageView) findViewById(R.id.image_view)).setImageResource(R.drawable.mp3);
        // MediaPlayer.create returns null when the file can't be prepared, and then nothing is
        // played.
        player = MediaPlayer.create(this, Uri.fromFile(file));
        if (player != null)
            player.start();
    }

    @Override
    protected void onDestroy() {
        // The player is freed only here, so playback carries on while the activity is merely
        // paused.
        if (player != null)
            player.release();
        super.onDestroy();
    }
}
