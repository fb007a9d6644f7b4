package org.galnonix.wicallapp;

import android.widget.ImageView;

/**
 * Preview of a picked mp3 before it is sent (see Image_dialog_end).
 */
public class Image_dialog_send_audio extends Image_dialog_end {
    @Override
    void showPreview(ImageView preview) {
        preview.setImageResource(R.drawable.mp3);
    }
}
