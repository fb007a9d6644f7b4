/*
 * Shows a picked file's name and a preview before sending. The preview is drawn by showPreview,
 * which subclasses override for videos and mp3s. Send hands the same path back to the caller;
 * Cancel returns with no data.
 */
package org.galnonix.wicallapp;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Preview of a picked image before it is sent. Send returns RESULT_OK with extra key (the
 * path); Cancel returns RESULT_CANCELED. Extras in: key (the path), chatter.
 */
public class Image_dialog_end extends ActionBarActivity {
    /**
     * Thumbnail side in pixels; image previews are cropped and scaled to 240 by 240.
     */
    static final int PREVIEW_SIZE = 240;
    String value, chatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_media);
        Bundle b = getIntent().getExtras();
        value = b.getString("key");
        chatter = b.getString("chatter");
        setTitle("Send to " + chatter);
        ((TextView) findViewById(R.id.file_name)).setText(new File(value).getName());
        showPreview((ImageView) findViewById(R.id.preview));
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller reads the path back from "key", the same string that came in.
                setResult(RESULT_OK, new Intent().putExtra("key", value));
                finish();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Hook for the preview. Image_dialog_Send_Video draws a video thumbnail and
     * Image_dialog_send_audio an mp3 icon instead.
     */
    void showPreview(ImageView preview) {
        // extractThumbnail centre-crops and scales, so a 1000 by 500 photo shows its middle 500 by
        // 500 area at 240 by 240.
        preview.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(value), PREVIEW_SIZE, PREVIEW_SIZE));
    }
}
