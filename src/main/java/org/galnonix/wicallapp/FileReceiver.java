package org.galnonix.wicallapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.galnonix.wicallapp.model.MSGDBHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Takes the files that other devices POST to port 7266 (multipart: file, name, number,
 * ipv6addr): saves each under the Docs folder, stores it in msgs.db as a message from name,
 * notifies, and tells the device list and an open chat.
 */
public class FileReceiver extends NanoHTTPD {
    public static final int PORT = 7266;
    private final Context mContext;

    /**
     * Binds only to the given address, so uploads must reach the server over that interface.
     */
    public FileReceiver(Context context, String address) {
        super(address, PORT);
        mContext = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Any method other than POST is refused with 405 before the body is read.
        if (session.getMethod() != Method.POST)
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "POST a file");
        Map<String, String> files = new HashMap<String, String>();
        try {
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            // A body that can't be parsed answers 400 with the exception text as the reply.
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        Map<String, String> params = session.getParms();
        // If "name" arrived as a part with its own Content-Type, NanoHTTPD left it in files as a
        // temp-file path and partText reads it back. Otherwise the name is taken from the plain
        // form fields.
        String name = files.containsKey("name") ? partText(files.get("name")) : params.get("name");
        String upload = files.get("file");
        // A missing name or file part gives 400. A name whose part file couldn't be read also
        // arrives here as null.
        if (name == null || upload == null)
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "file and name are required");
        // For the file part, NanoHTTPD puts the client's file name in params under the same key.
        // getName() keeps only the last path element, so "a/b/report.pdf" is saved as
        // Docs/report.pdf.
        File saved = new File(ImageSaver.getDocStorageDir("Docs"), new File(params.get("file")).getName());
        try {
            // The upload is copied out of NanoHTTPD's temp file. REPLACE_EXISTING makes a second
            // file with the same name overwrite the first.
            Files.copy(new File(upload).toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // If the copy fails, the reply is 500 and the method returns before the database,
            // notification and broadcasts are touched.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
        new MSGDBHelper(mContext).insertMsg(name, DateFormat.getDateTimeInstance().format(new Date()),
                "file://" + saved.getPath(), "00:00:00", "2S", "N");
        notifyFile(name);
        // Both broadcasts carry the sender as "chatter" and require CONST.EVENTS, so only
        // receivers holding that permission get them.
        mContext.sendBroadcast(new Intent(ListViewsFragment.MESSAGE_FILE_ACTION).putExtra("chatter", name), CONST.EVENTS);
        mContext.sendBroadcast(new Intent(ListViewsFragment.MESSAGE_IM_ACTION).putExtra("chatter", name), CONST.EVENTS);
        return newFixedLengthResponse("OK");
    }

    /** A text field that NanoHTTPD kept as a part file: the app's sender gives each field a Content-Type. */
    private static String partText(String path) {
        try {
            // Decodes the whole part file as UTF-8. A field sent as "Asha" comes back as that
            // exact string.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private void notifyFile(String name) {
        // Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses a single PendingIntent.
        PendingIntent open = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification id is always 1, so each new file's notice replaces the previous one
        // instead of stacking.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.vaani_icon)
                .setContentTitle("WiCall")
                .setContentText("File received from " + name)
                .setAutoCancel(true)
                .setContentIntent(open);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }
}
