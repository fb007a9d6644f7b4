/*
 * Plays a local video whose URI string arrives in the "key" extra, and offers sharing, opening in
 * another app and rotation from the action bar. onCreate stores that string in value, turns its
 * path into a file path for the VideoView and starts playback at once with a MediaController
 * attached. The share provider and the open-elsewhere action both reuse value as the video URI,
 * while rotation changes only the view and not the file.
 */
package org.galnonix.wicallapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Plays a video and lets it be shared, opened in another app or rotated.
 */
public class Image_dialog_video extends ActionBarActivity implements NetworkStatusReceiver.NetworkStateReceiverListener{

    VideoView image;
    private ShareActionProvider mShareActionProvider;
    /**
     * value holds the raw URI string from the "key" extra and is read again by the menu code;
     * chatter is only logged.
     */
    String chatter = null,value ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().getRootView();
        setContentView(R.layout.activity_image_dialog_video);
        Bundle b = getIntent().getExtras();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (b != null) {
            value = b.getString("key");
            chatter = b.getString("chatter");
            Log.d("wicall", "Image_Dialog chaater value is " + chatter);
        }
        image = (VideoView)findViewById(R.id.goProDialogVideo);
        Uri imageUri = Uri.parse(value);


        File myFile = new File(imageUri.getPath());
        // The extension is lowercased, so clip.MP4 gives mp4; it is used only in the log line
        // below.
        final String fileExtension = FilenameUtils.getExtension(myFile.toString()).toLowerCase();


        Log.d("wicall","Video is "+ fileExtension);
        image.setVideoPath(myFile.toString());
        // The MediaController supplies on-screen play, pause and seek controls for the VideoView.
        MediaController mediaController = new MediaController(this);
        image.setMediaController(mediaController);
        image.requestFocus();
        image.start();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.imageview_actionbar, menu);;
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(item);

        // Share the displayed video
        Intent sharingIntent;
        sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.parse(value);

        sharingIntent.setType("video/*");
        // The shared stream is the same URI string the activity was given, not the derived file
        // path.
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
        mShareActionProvider.setShareIntent(sharingIntent);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.gallery:
                Intent liveib = new Intent();
                liveib.setAction(Intent.ACTION_VIEW);
                Uri namefile = Uri.parse(value);
                liveib.setDataAndType(namefile, "video/*");
                startActivity(liveib);
                return true;
            case android.R.id.home:
                finish();
                return true;


            case R.id.rotate_left:
                // Rotation accumulates without wrapping: from 0, two left presses give -180, and a
                // right press then gives -90.
                image.setRotation(image.getRotation() - 90);
                return true;


            case R.id.rotate_right:
                image.setRotation(image.getRotation() + 90);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onNetworkAvailable() {

    }

    @Override
    public void onNetworkUnavailable() {

    }
}
