package org.galnonix.wicallapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.MSGDBHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Files sent from a chat to the peer's running receiver on 127.0.0.2:7266 (the
 * app's FileReceiver at both ends of the link), and file messages opened in a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private FileReceiver peer;
    private Context context;

    @Before
    public void peerIsListedAndServesFiles() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Device.onLoopbackWifi("http://127.0.0.1:9");
        // This device's name is fixed so that messages the peer stores are found under MyPhone.
        context.getSharedPreferences(ListViewsFragment.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ListViewsFragment.Username, "MyPhone").putString(ListViewsFragment.MAC, "02:00:00:00:00:00:88").commit();
        // The contact list is static, so it is replaced here to give every test the same single
        // peer whatever earlier tests left.
        ListViewsFragment.contactlist = new ContactList(context);
        ListViewsFragment.contactlist.setArrayList(new CopyOnWriteArrayList<DeviceModel>(
                new DeviceModel[] { new DeviceModel(0, "PeerPhone", Device.PEER, 1) }));
        // The receiving end uses the same context as the sender, which is why its saved rows and
        // notifications are visible to the test.
        peer = new FileReceiver(context, Device.PEER);
        peer.start();
    }

    @After
    public void stopPeer() {
        // Stopped after each test so the next setup starts its own receiver.
        peer.stop();
    }

    private MessageActivity chat(String fileToSend) {
        // CHATTER names the peer and CHATTERIP gives its address. Tests that are not forwarding a
        // file pass an empty FILETOSEND.
        Intent i = new Intent(context, MessageActivity.class).putExtra("CHATTER", "PeerPhone")
                .putExtra("CHATTERIP", Device.PEER).putExtra("FILETOSEND", fileToSend);
        return Robolectric.buildActivity(MessageActivity.class, i).setup().get();
    }

    private static File file(String name, int bytes) throws Exception {
        return write(new File(Environment.getExternalStorageDirectory(), name), bytes);
    }

    private static File write(File f, int bytes) throws Exception {
        byte[] content = new byte[bytes];
        // Seeding Random with the size makes the content reproducible. Files of equal size
        // therefore get identical bytes.
        new Random(bytes).nextBytes(content);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * Once the chat shows the file as sent, the peer has saved it with the same bytes, stored it
     * as a message from this device, and notified.
     */
    private void arrivedAtThePeer(MessageActivity chat, File sent) throws Exception {
        ListView shown = (ListView) chat.findViewById(R.id.messagesContainer);
        Device.waitFor(sent.getName() + " in the chat", () -> shown.getAdapter().getCount() > 0 && ((MessageData) shown.getAdapter()
                .getItem(shown.getAdapter().getCount() - 1)).getMessage().equals("file://" + sent.getPath()));
        File saved = new File(new MSGDBHelper(context).getLastRow("MyPhone").getTextDevice().substring("file://".length()));
        assertEquals(sent.getName(), saved.getName());
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(saved.toPath()));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification posted in this process.
        assertEquals("File received from MyPhone", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Attach, pick the file, and press Send on its preview screen, which must be the one given. */
    private static void attachAndSend(MessageActivity chat, File file, Class<?> previewScreen) {
        chat.findViewById(R.id.attachButton).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picker's result hands back a file: URI for the chosen file.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(previewScreen.getName(), preview.getComponent().getClassName());
        // The cast holds for every preview class passed in, so each must be an Image_dialog_end.
        Image_dialog_end dialog = (Image_dialog_end) Robolectric.buildActivity((Class<? extends Activity>) previewScreen, preview).setup().get();
        dialog.findViewById(R.id.send_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Delivering the preview's OK result to the chat is what starts the send.
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
    }

    @Test
    public void pickedFilesArePreviewedThenPostedToThePeer() throws Exception {
        File photo = file("photo.jpg", 300);
        MessageActivity chat = chat("");
        attachAndSend(chat, photo, Image_dialog_end.class);
        arrivedAtThePeer(chat, photo);
        // The sender's own copy of the message is stored under PeerPhone as getTextMe.
        assertEquals("file://" + photo.getPath(), new MSGDBHelper(context).getLastRow("PeerPhone").getTextMe());

        File song = file("song.mp3", 30);
        // An mp3 is expected to open the audio preview instead of the image one.
        attachAndSend(chat, song, Image_dialog_send_audio.class);
        arrivedAtThePeer(chat, song);
    }

    @Test
    public void aFileOver18MBIsRefused() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a file of 19 × 1048576 = 19922944 bytes without writing data, which
            // is over the 18 MB limit.
            f.setLength(19L * 1048576L);
        }
        attachAndSend(chat(""), big, Image_dialog_Send_Video.class);
        assertEquals("File to be sent cannot be more than 18MB",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is stored under MyPhone, so no part of the file reached the peer.
        assertFalse(new MSGDBHelper(context).getNumRows("MyPhone"));
    }

    @Test
    public void cameraPhotoIsPostedToThePeer() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity, so the chat will start the camera
        // intent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers the provider below under the MediaStore authority so that media store calls
        // reach it.
        Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
        MessageActivity chat = chat("");
        File media = ImageSaver.getAlbumStorageDir("media");
        // Replacing the album directory with a plain file makes storing the photo fail. The chat
        // then shows a toast and starts nothing.
        assertTrue(media.delete() && media.createNewFile());
        chat.findViewById(R.id.cameraButton).performClick();
        assertEquals("The photo can't be stored.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        // Deleting the plain file lets the next attempt create the directory.
        assertTrue(media.delete());
        chat.findViewById(R.id.cameraButton).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes 100 bytes into the file the app created for the camera, as a camera would after
        // taking a photo.
        File shot = write(ImageSaver.getAlbumStorageDir("media").listFiles()[0], 100);
        // A camera result may carry no data, so the chat must rely on the file it prepared.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        arrivedAtThePeer(chat, shot);
    }

    @Test
    public void aForwardedFileIsPostedWhenTheChatOpens() throws Exception {
        File doc = file("notes.pdf", 50);
        // The path given in FILETOSEND is sent as soon as the chat is set up, with no user action.
        arrivedAtThePeer(chat("file://" + doc.getPath()), doc);
    }

    @Test
    public void fileMessagesOpenInTheirViewersAndTextCanBeCopiedAndMailed() throws Exception {
        File photo = file("a.png", 10), clip = file("b.mp4", 10), song = file("c.mp3", 10), doc = file("d.pdf", 10);
        MSGDBHelper db = new MSGDBHelper(context);
        // Each file goes into the database as a message from PeerPhone, at positions 0 to 3.
        for (File f : new File[] { photo, clip, song, doc })
            db.insertMsg("PeerPhone", "now", "file://" + f.getPath(), "00:00:00", "2S", "N");
        // The ampersand, hash and spaces exercise the escaping checked for the mail link.
        db.insertMsg("PeerPhone", "now", "see you at 6 & bring tea #2", "00:00:00", "2S", "N");
        db.insertMsg("PeerPhone", "now", "file://" + file("e.txt", 10).getPath(), "00:00:00", "2S", "N");
        // With checks on, starting an activity that nothing resolves throws, which is what makes
        // the pdf case show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MessageActivity chat = chat("");
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        // Viewer classes in row order for png, mp4 and mp3.
        Class<?>[] viewers = { Image_dialog.class, Image_dialog_video.class, Image_dialog_audio.class };
        for (int i = 0; i < viewers.length; i++) {
            messages.performItemClick(messages.getAdapter().getView(i, null, messages), i, i);
            Intent open = shadowOf(chat).getNextStartedActivity();
            assertEquals(viewers[i].getName(), open.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity((Class<? extends Activity>) viewers[i], open).setup().get());
        }
        messages.performItemClick(messages.getAdapter().getView(3, null, messages), 3, 3);
        assertEquals("No Application available to view pdf", ShadowToast.getTextOfLatestToast());
        // Row 5 is rendered into the view built for row 0. A non-media file must leave the
        // thumbnail's tag set to its path and its drawable cleared, with no leftover image.
        ImageView other = (ImageView) messages.getAdapter().getView(5, messages.getAdapter().getView(0, null, messages), messages).findViewById(R.id.thumbnail);
        assertEquals("file://" + new File(Environment.getExternalStorageDirectory(), "e.txt").getPath(), other.getTag());
        assertEquals(null, other.getDrawable());

        // A long-press on the text row opens the action mode, read by reflection because the chat
        // keeps it private.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getAdapter().getView(4, null, messages), 4, 4);
        android.support.v7.view.ActionMode actions = ReflectionHelpers.getField(chat, "mActionMode");
        actions.getMenu().performIdentifierAction(R.id.copy, 0);
        assertEquals("see you at 6 & bring tea #2", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // Checks are turned off so the mail intent is recorded even though no mail app is
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        actions.getMenu().performIdentifierAction(R.id.email, 0);
        // In the mailto body, spaces become %20, the ampersand becomes %26 and the hash becomes
        // %23.
        assertEquals("mailto:?body=see%20you%20at%206%20%26%20bring%20tea%20%232", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    /** The device's media store, as far as the camera intent asks it to scan the output file. */
    public static class MediaStoreOnDevice extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining provider methods do nothing and return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
