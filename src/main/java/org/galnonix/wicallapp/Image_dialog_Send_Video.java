package org.galnonix.wicallapp;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Preview of a picked video before it is sent (see Image_dialog_end).
 */
public class Image_dialog_Send_Video extends Image_dialog_end {
    @Override
    void showPreview(ImageView preview) {
        preview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(value, MediaStore.Video.Thumbnails.MINI_KIND));
    }
}
