package org.galnonix.wicallapp;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app under external storage: received and sent documents, and photos.
 */
public class ImageSaver {
    static final String APP_FOLDER = "WiCall_App";

    public static File getDocStorageDir(String name) {
        return folder(name);
    }

    public static File getAlbumStorageDir(String name) {
        return folder("Pictures/" + name);
    }

    private static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + name);
        dir.mkdirs();
        return dir;
    }
}
