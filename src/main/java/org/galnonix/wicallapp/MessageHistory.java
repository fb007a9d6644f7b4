/*
 * Shows the stored chat history with one contact, named by the CHATTER extra, as a list, and keeps
 * it current from message broadcasts while it is open. onCreate registers four broadcast
 * receivers, loads that contact's rows from MSGDBHelper, then initControls builds the adapter,
 * fills it from those rows and wires the click, long-click and button listeners. Tapping an
 * attachment row opens a viewer chosen by file extension, and a long press starts an action mode
 * whose callback offers share, copy, email or forward. Sending checks trial limits kept in shared
 * preferences, stores the text, encrypts the contact name into a SIP address and hands the message
 * to pjsua; a later status broadcast re-enables sending. onBackPressed unregisters the receivers
 * and finishes the activity.
 */
package org.galnonix.wicallapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.filepicker.view.FilePickerDialog;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FilenameUtils;
import org.galnonix.wicallapp.adapter.MessageAdapter;
import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.MSGDBHelper;
import org.galnonix.wicallapp.model.MessageModel;

/**
 * Activity for one conversation. onCreate fills chatter, msgdb, msgnumrows and array_list in that
 * order before initControls reads them, and the broadcast receivers and listeners read the same
 * fields later.
 */
public class MessageHistory extends ActionBarActivity {

    /**
     * Extra key under which a MESSAGE_RECEIVED_ACTION broadcast carries its comma-separated status
     * text, read by the receiver in registerrecv.
     */
    public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
    /**
     * Name of the private SharedPreferences file opened in onCreate; Username, MAC and RATE are
     * keys inside it.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Username = "userKey";
    /**
     * The send handler treats a stored value under this key whose last two characters are "99" as
     * the full version.
     */
    public static final String MAC = "userMac";
    /**
     * Holds "Y" once the rate dialog's Rate button has been pressed; the send handler then applies
     * the higher trial limit.
     */
    public static final String RATE = "userRated";

    /**
     * Text of the last tapped row whose tag is not "textview" and whose extension matches no known
     * viewer.
     */
    String selected_item;
    Intent shareIntent;
    private ListView messagesContainer;
    private Button sendBtn;
    private Button attachBtn;
    private Button cameraBtn;
    private EditText messageET;
    private BroadcastReceiver imreceiver;
    private BroadcastReceiver disconnectrecv;
    private BroadcastReceiver reconnectrecv;
    /**
     * True when MSGDBHelper.getNumRows reports stored messages for chatter; onCreate and
     * loadDummyHistory both skip loading history when it is false.
     */
    boolean msgnumrows;
    MSGDBHelper msgdb;
    /**
     * Rows for chatter from the database, filled only when msgnumrows is true and read only under
     * the same condition in loadDummyHistory.
     */
    ArrayList<MessageModel> array_list;
    private CopyOnWriteArrayList<DeviceModel> contact_array_list;
    /**
     * Contact name from the CHATTER extra. It keys every database call, filters the incoming
     * broadcasts and is encrypted into the SIP user part when sending.
     */
    private String chatter;
    private ContactList contactlist;

    private ShareActionProvider mShareActionProvider;
    private ActionMode mActionMode;

    private MessageAdapter adapter;
    /**
     * Built by loadDummyHistory from array_list and then fed row by row into adapter.
     */
    private ArrayList<MessageData> chatHistory;

    private BroadcastReceiver receiver;
    /**
     * Send-status broadcast; its MESSAGE_EXTRA text looks like "MESSAGE STATUS,200" when the
     * receiver in registerrecv acts on it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";
    /**
     * Broadcast for a newly stored incoming message; its "chatter" extra decides whether this
     * screen shows it.
     */
    public static final String MESSAGE_IM_ACTION = "com.vaani.IM_RECEIVED_ACTION";
    public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";
    /**
     * Reachability broadcasts; UNREACHABLE disables the send button for the matching contact,
     * while the REACHABLE receiver only reads its extra.
     */
    public static final String MESSAGE_REACHABLE = "com.vaani.REACHABLE";
    public static final String MESSAGE_UNREACHABLE = "com.vaani.UNREACHABLE";


    private String tmp_phone = "SM-G950F";
    /**
     * Turned into UTF-8 bytes by the send handler and passed to encryptData as the key material.
     */
    String key="somekey";
    /**
     * Ciphertext of the contact name from the most recent send, Base64-encoded into base64Text
     * before building the SIP address.
     */
    byte[] cipherData;
    byte[] keyBytes;
    String plainText;
    String base64Text;
    /**
     * Host part of the SIP address built in the send handler.
     */
    private String ip;
    /**
     * Parts of the last status text, split on commas by the registerrecv receiver.
     */
    String msg_list[];
    String msg_array[];
    /**
     * Shown while a send is pending and dismissed by the registerrecv receiver when a status
     * broadcast arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Both flags are only ever set to true, in the send handler, so once set they stay set for the
     * life of this activity instance.
     */
    boolean fullversion = false;
    boolean ratedversion = false;
    SharedPreferences sharedpreferences;
    /**
     * Built once in onCreate by init_buying_dialog and init_ratingbuying_dialog, and shown by the
     * send handler when a trial limit is reached.
     */
    AlertDialog buydialog;
    AlertDialog ratebuydialog;
    private NetworkStatusReceiver networkStateReceiver;
    /**
     * Account id passed to pjsua.pjsuaSendIM with each sent message.
     */
    private int acc_id;

    /**
     * Shown from onRequestPermissionsResult when request 112 is granted, provided it has been
     * created.
     */
    FilePickerDialog dialog;
    /**
     * Request code for the file chooser launched by showChooser.
     */
    private static final int REQUEST_CODE = 6384; // onActivityResult request
    // code
    private static final int REQUEST_CODE_SEND_MEDIA = 6385;


    /* interface to handle long click  */

    private interface ActionCallback extends ActionMode.Callback {
        /**
         * Lets the long-click listener hand over the pressed row view before the action mode
         * starts, since ActionMode.Callback itself has no way to receive it.
         */
        void setClickedView(View v);
    }

    /**
     * Single callback reused for every long-press action mode. onCreateActionMode and
     * onActionItemClicked read mClickedView, so setClickedView must be called before
     * startSupportActionMode.
     */
    private ActionCallback mActionModeCallback = new ActionCallback() {

        private View mClickedView;

        @Override
        public void setClickedView(View v) {
            mClickedView = v;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Inflates the share, copy, email and forward items; their visibility is then trimmed
            // according to the row's tag.
            mode.getMenuInflater().inflate( R.menu.text_context_menu, menu );

            MenuItem item = menu.findItem(R.id.share);
            MenuItem copy = menu.findItem(R.id.copy);
            MenuItem email = menu.findItem(R.id.email);
            MenuItem forward = menu.findItem(R.id.forward);
            // The txtMessage tag holds either the marker "textview" for a plain message or the
            // attachment's URI or path, and every branch below dispatches on it.
            TextView v = (TextView)mClickedView.findViewById(R.id.txtMessage);
            Log.i("wicallrohit", "I am in on create action mode" + v.getText()+ " "+v.getTag());
            if(v.getTag().toString().startsWith("file://")) {
                email.setVisible(false);
                copy.setVisible(false);
            } else {
                forward.setVisible(false);
            }
            forward.setVisible(false);
            // Only the extension of this path matters and it is lowercased first, so a tag ending
            // in "clip.MP4" yields "mp4" and takes the video branch.
            File fileimg = new File(v.getTag().toString());
            if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp4") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("avi")|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("flv")||FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("wma")) {
                Log.i("wicallrohit","video uri is "+v.getTag().toString());
                // get the share video action provider

                mShareActionProvider = (ShareActionProvider) MenuItemCompat
                        .getActionProvider(item);


                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                Uri screenshotUri =   Uri.parse(v.getTag().toString());

                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                mShareActionProvider.setShareIntent(sharingIntent);
            } else {
                // Every image extension is shared with type image/jpeg, so a png row is also
                // offered as image/jpeg.
                if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("gif") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("bmp") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("png") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("tiff") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpg") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpeg")) {
                    mShareActionProvider = (ShareActionProvider) MenuItemCompat
                            .getActionProvider(item);


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    Uri screenshotUri = Uri.parse(v.getTag().toString());

                    sharingIntent.setType("image/jpeg");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                    mShareActionProvider.setShareIntent(sharingIntent);

                } else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pdf")) {

                    mShareActionProvider = (ShareActionProvider) MenuItemCompat
                            .getActionProvider(item);


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    Uri screenshotUri = Uri.parse(v.getTag().toString());

                    // The document branches differ only in the MIME type placed on the share
                    // intent; the tag is always sent as EXTRA_STREAM.
                    sharingIntent.setType("application/pdf");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                    mShareActionProvider.setShareIntent(sharingIntent);

                } else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("doc") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("docx")) {

                    mShareActionProvider = (ShareActionProvider) MenuItemCompat
                            .getActionProvider(item);


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    Uri screenshotUri = Uri.parse(v.getTag().toString());

                    sharingIntent.setType("application/msword");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                    mShareActionProvider.setShareIntent(sharingIntent);

                } else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xls") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xlsx")) {

                    mShareActionProvider = (ShareActionProvider) MenuItemCompat
                            .getActionProvider(item);


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    Uri screenshotUri = Uri.parse(v.getTag().toString());

                    sharingIntent.setType("application/vnd.ms-excel");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                    mShareActionProvider.setShareIntent(sharingIntent);

                } else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("ppt") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pptx")) {

                    mShareActionProvider = (ShareActionProvider) MenuItemCompat
                            .getActionProvider(item);


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    Uri screenshotUri = Uri.parse(v.getTag().toString());

                    sharingIntent.setType("application/vnd.ms-powerpoint");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                    mShareActionProvider.setShareIntent(sharingIntent);

                } else if(v.getTag()=="textview") {
                    mShareActionProvider = (ShareActionProvider) MenuItemCompat
                            .getActionProvider(item);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, v.getText().toString());

                    mShareActionProvider.setShareIntent(shareIntent);
                }

            }

            // Returning true lets the action mode start with this menu.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            mode.setTitle(
                    "CheckBox is Checked");
            // False tells the framework that the menu was not changed here.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Copy puts the row's visible text on the clipboard and does not return, so it falls
            // through the later checks and ends at return false.
            if(item.getItemId() == R.id.copy) {
                TextView v = (TextView)mClickedView.findViewById(R.id.txtMessage);

                Log.d("wicallrohit","copy item clicked and textt "+ v.getText()+" "+v.getTag());
                setClipboard(getApplicationContext(), v.getText().toString());
            }

            if(item.getItemId() == R.id.email) {
                TextView v = (TextView)mClickedView.findViewById(R.id.txtMessage);

                Log.d("wicall","copy item clicked and textt "+ v.getText());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The text is URI-encoded so spaces, ampersands and line breaks survive inside the
                // mailto body.
                Uri data = Uri.parse("mailto:?body=" + Uri.encode(v.getText().toString()));
                intent.setData(data);
                startActivity(intent);
                return true;
            }

            // Forward lists contact names from ListViewsFragment.your_array_list and reopens this
            // activity for the chosen contact with the row's tag as FILETOSEND.
            if(item.getItemId() == R.id.forward) {
                final TextView v = (TextView)mClickedView.findViewById(R.id.txtMessage);

                Log.d("wicall","copy item clicked and textt "+ v.getText());
                final Dialog dialog = new Dialog(MessageHistory.this);
                dialog.setContentView(R.layout.forward_message_dialog);
                dialog.setTitle("Select Contact...");
                final ListView contactList = (ListView) dialog.findViewById(R.id.friend_contact_list);
                Button cancelbutton = (Button) dialog.findViewById(R.id.cancel_contact_dialog);
                cancelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Names are added in list order, so a position in this dialog corresponds to the
                // same position in your_array_list.
                List<String> contact_list = new ArrayList<String>();
                for(DeviceModel dml : ListViewsFragment.your_array_list) {
                    Log.i("wicallrohit","List item value is "+dml.getname());
                    contact_list.add((dml.getname()));
                }

                final ArrayAdapter<String> forwardlistadapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.list_white_text, contact_list);


                contactList.setAdapter(forwardlistadapter);
                contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        int itemPosition     = position;
                        String  itemValue    = (String) contactList.getItemAtPosition(position);
                        Toast.makeText(getApplicationContext(),
                                "Position :"+itemPosition+"  ListItem : " +itemValue , Toast.LENGTH_LONG)
                                .show();
                        for(DeviceModel dml : ListViewsFragment.your_array_list) {

                            if(dml.getname()==itemValue) {
                                // The new MessageHistory receives the contact's name, IP and the
                                // file tag, and onBackPressed then unregisters this instance's
                                // receivers and finishes it.
                                Intent i = new Intent(getApplicationContext(), MessageHistory.class);

                                i.putExtra("CHATTER", dml.getname());
                                i.putExtra("CHATTERIP", dml.getip());
                                i.putExtra("FILETOSEND", v.getTag().toString());
                                startActivityForResult(i, 2999);
                                onBackPressed();
                            }

                        }
                    }
                });
                // The dialog cannot be dismissed by back or outside touch; its Cancel button is
                // what dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            }
            // Every item except email reports the click as unhandled.
            return false;
        }
    };

    /**
     * Order matters here: receivers are registered first, chatter is read before setTitle and the
     * database calls that key on it, and msgnumrows and array_list are set before initControls
     * because loadDummyHistory reads both. Broadcasts are delivered on the main thread, so no
     * receiver can run before onCreate returns and the adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact_array_list = new CopyOnWriteArrayList<DeviceModel>();
        registerrecv();
        registerimrecv();
        registerdisconnectrecv();
        registerreconnectrecv();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatter = getIntent().getStringExtra("CHATTER");

        }
        // getting action bar reference
        ActionBar actionBar = getSupportActionBar();
        // enabling support for back button navigation
        actionBar.setDisplayHomeAsUpEnabled(true);

        // just to add custom layout
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_image, null);
        actionBar.setCustomView(v);
        TextView view = (TextView)findViewById(R.id.TextView2);


        // The title is the contact name; the action bar also shows the custom actionbar_image view
        // set just above.
        setTitle(chatter);
        setContentView(R.layout.activity_message);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        msgdb = new MSGDBHelper(this);
        msgdb.getWritableDatabase();
        msgnumrows = msgdb.getNumRows(chatter);
        if(msgnumrows) {

            array_list = new ArrayList<MessageModel>();
            array_list = msgdb.getAllMsgs((chatter));

        }

        // initControls needs setContentView done and history loaded; the two dialogs are built
        // afterwards because only the send handler shows them.
        initControls();
        init_ratingbuying_dialog();
        init_buying_dialog();
        // onBackPressed unregisters this receiver only when the field is non-null.
        registerReceiver(networkStateReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * The up arrow goes through onBackPressed so the receivers are unregistered just as on a
     * hardware back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Looks up the views, hides the text field and the send, attach and camera buttons so the
     * screen only browses history, fills the list and attaches listeners. Listeners on the hidden
     * buttons stay attached but cannot be pressed while the buttons are GONE.
     */
    private void initControls() {
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageET = (EditText) findViewById(R.id.messageEdit);
        sendBtn = (Button) findViewById(R.id.chatSendButton);
        attachBtn = (Button) findViewById(R.id.attachButton);
        cameraBtn = (Button) findViewById(R.id.cameraButton);

        messageET.setVisibility(View.GONE);
        sendBtn.setVisibility(View.GONE);
        attachBtn.setVisibility(View.GONE);
        cameraBtn.setVisibility(View.GONE);

        // Needed for the long-click listener below to receive presses.
        messagesContainer.setLongClickable(true);



        TextView meLabel = (TextView) findViewById(R.id.meLbl);
        TextView companionLabel = (TextView) findViewById(R.id.friendLabel);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        companionLabel.setText(chatter);

        // Must run after messagesContainer is looked up, since it sets the adapter on that list.
        loadDummyHistory();

        messagesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
            {

                messagesContainer.getItemAtPosition(arg2);
                TextView v = (TextView)arg1.findViewById(R.id.txtMessage);

                Log.d("wicall","Thumbnail pressed "+ v.getTag());
                // Rows tagged "textview" are plain messages and ignore taps; any other tag is
                // parsed as a URI and the extension of its path chooses the viewer.
                if(v.getTag()!="textview") {
                    Uri fileuri = Uri.parse(v.getTag().toString());
                    File fileimg = new File(fileuri.getPath());
                    if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp4") || FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("mov") || FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("avi")|| FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("mov")|| FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("flv")|| FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("wma")) {

                        // Videos and images open in this app's own viewer activities, with the raw
                        // tag under "key" and the contact under "chatter".
                        Intent intent = new Intent(MessageHistory.this, Image_dialog_video.class);
                        Bundle b = new Bundle();
                        b.putString("key", v.getTag().toString());
                        b.putString("chatter",chatter);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        if(FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("gif") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("bmp") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("png") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("tiff") || FilenameUtils.getExtension (fileimg.toString()).toLowerCase().equals("jpg") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpeg")) {
                            Intent intent = new Intent(MessageHistory.this, Image_dialog.class);
                            Bundle b = new Bundle();
                            b.putString("key", v.getTag().toString());
                            b.putString("chatter",chatter);
                            intent.putExtras(b);
                            startActivity(intent);
                        } else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pdf")) {
                            Log.i("wicallrohit","pdf file picked");

                            // Documents go to any installed app for their MIME type; when none
                            // exists, startActivity throws ActivityNotFoundException and a toast
                            // is shown instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Uri.fromFile(fileimg);
                            intent.setDataAndType(uri, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MessageHistory.this, "No Application available to view pdf", Toast.LENGTH_LONG).show();
                            }


                        }  else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("doc") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("docx")) {
                            Log.i("wicallrohit","doc file picked");

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Uri.fromFile(fileimg);
                            intent.setDataAndType(uri, "application/msword");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MessageHistory.this, "No Application available to view doc files", Toast.LENGTH_LONG).show();
                            }

                        } else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xls") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xlsx")) {
                            Log.i("wicallrohit","doc file picked");

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Uri.fromFile(fileimg);
                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MessageHistory.this, "No Application available to view excel files", Toast.LENGTH_LONG).show();
                            }



                        } else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("ppt") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pptx")) {
                            Log.i("wicallrohit","doc file picked");

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Uri.fromFile(fileimg);
                            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MessageHistory.this, "No Application available to view ppt files", Toast.LENGTH_LONG).show();
                            }




                        } else {
                            // Any other extension only records the row's text.
                            selected_item=v.getText().toString();
                        }
                    }
                }





            }
        });

        /* Long Click method for ListView */

        messagesContainer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Both branches start the same action mode, and onCreateActionMode makes the tag-based
            // menu choice. Returning true consumes the press so the item click listener does not
            // also fire.
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                Log.i("wicallrohit","long click arg1 gettag"+arg1.getId());
                TextView v = (TextView)arg1.findViewById(R.id.txtMessage);
                if(v.getTag()=="textview") {
                    Log.i("wicallrohit", "Text value is" + v.getText());
                    mActionModeCallback.setClickedView(arg1);
                    mActionMode = startSupportActionMode(mActionModeCallback);

                }
                else {
                    Log.i("wicallrohit", "Long Press Tag value  is" + v.getTag()+" and "+v.getText());
                    mActionModeCallback.setClickedView(arg1);
                    mActionMode = startSupportActionMode(mActionModeCallback);
                }
                return true;
            }
        });

        /* Attach button listener */

        attachBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                    // Opens the system content chooser; see showChooser.
                    showChooser();


            }
        });


        /* Camera button listener */
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The camera app is told to write the photo into the file from getFile, and
                // resolveActivity guards the launch so nothing happens when no app can capture
                // images.
                Intent callCameraApplicationIntent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                //generate file URI
                camerafile = Uri.fromFile(getFile());

                // name the file and set into the Intent object
                callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, camerafile);

                // check if there is an application to handle the intent before launching it


                if (callCameraApplicationIntent.resolveActivity(getPackageManager()) != null)
                    startActivityForResult(callCameraApplicationIntent, PICTURE_RESULT);

            }
        });


        /* Send button listener */

        sendBtn.setOnClickListener(new View.OnClickListener() {

            // Checks trial limits, stores and sends the text, and shows it as the user's own
            // message while waiting for a status broadcast.
            @Override
            public void onClick(View arg0) {

                // Limits by stored rows for chatter: with neither flag set, 10 rows stops sending
                // with the rate dialog; once rated, 19 rows stops it with the buy dialog, so 18
                // rows still sends. The full version skips both checks.
                if(sharedpreferences.getString(MAC, "").substring(sharedpreferences.getString(MAC, "").length()-2).equals("99")) {
                    fullversion = true;
                }
                if(sharedpreferences.getString(RATE,"").equals("Y")) {
                    ratedversion = true;
                }
                if(fullversion ==false && msgdb.getTotalRows(chatter)>=10 && ratedversion==false) {
                    ratebuydialog.show();
                    return;
                }
                if(fullversion ==false && msgdb.getTotalRows(chatter)>=19 && ratedversion==true) {
                    buydialog.show();
                    return;
                }


                // Empty text returns here, after the limit checks, before anything is stored or
                // sent.
                String messageText = messageET.getText().toString();
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }

                // Disabled until a MESSAGE STATUS broadcast arrives; the registerrecv receiver
                // re-enables only sendBtn, and only on status 200.
                sendBtn.setClickable(false);
                attachBtn.setClickable(false);
                progressDialog = ProgressDialog.show(MessageHistory.this, "", "Sending...");
                // Local echo shown straight away as the user's own message; every sent message
                // gets the id 122.
                MessageData chatMessage = new MessageData();
                chatMessage.setId(122);//dummy
                chatMessage.setMessage(messageText);
                chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
                chatMessage.setMe(true);
                // Stored before the network send, so the row exists even if the send later fails.
                msgdb.insertMsg(chatter,"00:00:00","2S",DateFormat.getDateTimeInstance().format(new Date()),messageText,"Y");
                try {
                    // encryptData truncates these bytes to 32 or pads them with zero bytes, so any
                    // key length is accepted.
                    keyBytes = key.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try {
                    // Only the contact name is encrypted, not the message text; the ciphertext
                    // becomes the SIP user part. If encryption throws, cipherData keeps whatever
                    // it held before.
                    cipherData = encryptData( (chatter).getBytes("UTF-8"), keyBytes,ivBytes );
                } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                    e.printStackTrace();
                }

                // Flag 0 is Base64.DEFAULT, which ends the output with a newline that trim then
                // removes; 16 bytes of ciphertext give 24 characters plus that newline.
                byte[] encryptedText = Base64.encode(cipherData, 0);
                try {
                    base64Text = new String(encryptedText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                base64Text = base64Text.trim();
                // Produces "sip:<base64>@<ip>", with ip supplying the host.
                String to_uri = "sip:" + base64Text + "@"+ip;

                // Handed to pjsua with acc_id; the outcome arrives later as a
                // MESSAGE_RECEIVED_ACTION broadcast handled in registerrecv.
                pjsua.pjsuaSendIM(acc_id,to_uri,messageText);


                messageET.setText("");

                displayMessage(chatMessage);
            }
        });
    }

    /**
     * Appends to the adapter, refreshes the list and scrolls to the newest row; adapter must
     * already exist, which loadDummyHistory ensures.
     */
    public void displayMessage(MessageData message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    /**
     * Selecting the last index keeps the newest message in view; with 5 rows it selects position
     * 4.
     */
    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }


    /**
     * Creates the adapter over an empty list first so displayMessage can add to it, then loads
     * history only when msgnumrows is true.
     */
    private void loadDummyHistory(){

        adapter = new MessageAdapter(MessageHistory.this, new ArrayList<MessageData>());
        messagesContainer.setAdapter(adapter);
        if(msgnumrows) {
            chatHistory = new ArrayList<MessageData>();
            int id = 1;
            for (MessageModel dmmsg : array_list) {
                MessageData msg = new MessageData();
                msg.setId(id);
                // Rows whose textMe field equals "2S" display as from the contact, using the
                // device text and time; all other rows display as the user's own. Ids run 1, 2, 3
                // in load order.
                if (dmmsg.getTextMe().equals("2S") ) {
                    msg.setMe(false);
                    msg.setMessage(dmmsg.getTextDevice());
                    msg.setDate(dmmsg.getTimeDevice());
                } else {
                    msg.setMe(true);
                    msg.setMessage(dmmsg.getTextMe());
                    msg.setDate(dmmsg.getTimeMe());
                }
                chatHistory.add(msg);
                id++;
            }

            // Each message goes through displayMessage, so the list ends scrolled to the last
            // history row.
            for (int i = 0; i < chatHistory.size(); i++) {
                MessageData message = chatHistory.get(i);
                displayMessage(message);
            }
        }
    }

    /**
     * Sixteen bytes, one full AES block, so encryptData copies all of them into its IV buffer.
     */
    byte[] ivBytes = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

    /**
     * AES in CBC mode with PKCS7 padding. The key is forced to 32 bytes, giving AES-256: longer
     * keys are cut to their first 32 bytes, shorter ones are copied to the front and the rest
     * stays zero, so a 7-byte key fills bytes 0 to 6. The iv must be at most 16 bytes, or
     * arraycopy throws. Output is the next multiple of 16 above the input length: 10 bytes in
     * gives 16 out, 16 in gives 32.
     */
    byte[] encryptData(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        final int FBENCRYPT_BLOCK_SIZE = 16;
        final int FBENCRYPT_KEY_SIZE = 32;
        byte[] cKey = new byte[FBENCRYPT_KEY_SIZE];
        Arrays.fill(cKey, (byte) 0);
        int num = FBENCRYPT_KEY_SIZE;
        if (key.length < FBENCRYPT_KEY_SIZE)
            num = key.length;

        System.arraycopy(key, 0, cKey, 0, num);
        byte[] cIv = new byte[FBENCRYPT_BLOCK_SIZE];
        Arrays.fill(cIv, (byte) 0);
        if (iv != null)
            System.arraycopy(iv, 0, cIv, 0, iv.length);
        Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec skeySpec = new SecretKeySpec(cKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(cIv);
        aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] byteCipherText = aesCipher.doFinal(data);

        return byteCipherText;
    }



    /**
     * Shapes the key and iv exactly as encryptData does, so ciphertext made there with the same
     * key and iv comes back as the original bytes; a wrong key or altered data can raise
     * BadPaddingException when doFinal strips the padding.
     */
    byte[] decryptData(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        final int FBENCRYPT_BLOCK_SIZE = 16;
        final int FBENCRYPT_KEY_SIZE = 32;
        byte[] cKey = new byte[FBENCRYPT_KEY_SIZE];
        Arrays.fill(cKey, (byte) 0);
        int num = FBENCRYPT_KEY_SIZE;
        if (key.length < FBENCRYPT_KEY_SIZE)
            num = key.length;

        System.arraycopy(key, 0, cKey, 0, num);
        byte[] cIv = new byte[FBENCRYPT_BLOCK_SIZE];
        Arrays.fill(cIv, (byte) 0);
        if (iv != null)
            System.arraycopy(iv, 0, cIv, 0, iv.length);
        Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec skeySpec = new SecretKeySpec(cKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(cIv);
        aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] byteCipherText = aesCipher.doFinal(data);


        return byteCipherText;
    }


    /**
     * Action mode callback that reads txtMessage from the activity's own view tree rather than
     * from a clicked row, and whose copy action takes its text from the mode's tag.
     */
    class ActionBarCallBack implements ActionMode.Callback{
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate( R.menu.text_context_menu, menu );

            MenuItem item = menu.findItem(R.id.share);
            TextView v = (TextView)findViewById(R.id.txtMessage);
            Log.i("wicallrohit","I am in on create action mode"+v.getText());
            mShareActionProvider = (ShareActionProvider)MenuItemCompat
                    .getActionProvider(item);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,v.getText().toString());

            mShareActionProvider.setShareIntent(shareIntent);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            mode.setTitle(
                    "CheckBox is Checked");
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.d("wicallrohit","on action item clicked"+ mode.getTag().toString());
            if(item.getItemId() == R.id.copy) {
                Log.d("wicallrohit","copy item clicked and textt is "+ mode.getTag());
                setClipboard(getApplicationContext(), mode.getTag().toString());
            }
            return false;
        }
    }
    /**
     * Handles send status. "MESSAGE STATUS,200" splits into "MESSAGE STATUS" and "200": the
     * progress dialog is dismissed either way, 200 re-enables sending and any other code shows a
     * failure alert. Passing CONST.EVENTS as the broadcast permission limits delivery to senders
     * holding that permission.
     */
    void registerrecv() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getExtras().getString(MESSAGE_EXTRA);
                msg_list = message.split(",");
                if(msg_list[0].equals("MESSAGE STATUS")) {

                    progressDialog.dismiss();
                    if (msg_list[1].equals("200")) {

                        sendBtn.setClickable(true);
                    } else {
                        ShowAlert infoerror = new ShowAlert();
                        infoerror.show("Message send failure." + chatter + " seems to be not connected to WiCall.", MessageHistory.this);
                    }

                }



            }
        };

        registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
    }


    /**
     * Shows only broadcasts for the open contact. The message text is not read from the intent but
     * from the last stored row for chatter, shown with a random id between 1000 and 9998, after
     * which every row for chatter is marked read.
     */
    void registerimrecv() {

        imreceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {


                String recv_chatter = intent.getStringExtra("chatter");
                if (recv_chatter.equals(chatter)) {
                    MessageModel mdl = new MessageModel();
                    mdl = msgdb.getLastRow(chatter);
                    int rand = getRandomInteger(9999, 1000);
                    MessageData msg = new MessageData();
                    msg.setId(rand);
                    msg.setMe(false);
                    msg.setMessage(mdl.getTextDevice());
                    msg.setDate(mdl.getTimeDevice());
                    displayMessage(msg);
                    /* Update that all have been read */
                    msgdb.updateReadable(chatter);
                }

            }
        };

        registerReceiver(imreceiver, new IntentFilter(MESSAGE_IM_ACTION), CONST.EVENTS, null);

    }


    /**
     * Disables sending when a broadcast reports the open contact unreachable; unrelated contacts
     * are ignored.
     */
    void registerdisconnectrecv() {

        disconnectrecv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {


                String recv_chatter = intent.getStringExtra("chatter");
                if (recv_chatter.equals(chatter)) {
                    sendBtn.setClickable(false);


                }

            }

        };

        registerReceiver(disconnectrecv, new IntentFilter(MESSAGE_UNREACHABLE), CONST.EVENTS, null);
    }


    /**
     * Registered under the same permission as the other receivers so onBackPressed can release all
     * four together.
     */
    void registerreconnectrecv() {

        reconnectrecv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {


                intent.getStringExtra("chatter");

            }

        };

        registerReceiver(reconnectrecv, new IntentFilter(MESSAGE_REACHABLE), CONST.EVENTS, null);
    }



    /**
     * Result lies in [minimum, maximum), because Math.random is below 1 and the cast truncates:
     * for 9999 and 1000, 0.5 gives 4499 + 1000 = 5499, and 9998 is the largest reachable value.
     */
    public static int getRandomInteger(int maximum, int minimum){
        return ((int) (Math.random()*(maximum - minimum))) + minimum;
    }


    /**
     * Unregisters each receiver registered in onCreate. Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered, so this path must run at most once per
     * instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        unregisterReceiver(imreceiver);
        unregisterReceiver(receiver);
        unregisterReceiver(disconnectrecv);
        unregisterReceiver(reconnectrecv);
        if(networkStateReceiver!=null) {
            unregisterReceiver(networkStateReceiver);
        }
        /* Finish the activity */
        finish();
    }

    /**
     * Reports false unconditionally.
     */
    public Boolean isAvailable() {

        return false;
    }


    /**
     * The Rate button stores RATE as "Y" before opening the store listing, so the next send uses
     * the 19-row limit whether or not a rating is left. When no app handles the first URI, the
     * http listing is opened instead.
     */
    public void init_ratingbuying_dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageHistory.this);
        alertDialogBuilder.setTitle("Trial version");
        alertDialogBuilder
                .setMessage("Messaging is limited to 10 messages."+
                        "Rate WiCall to increase the limit to 20 messages."+
                        "Buy WiCall for unlimited messages.")
                .setCancelable(false)
                .setPositiveButton("Rate",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(RATE, "Y");
                        editor.commit();
                        dialog.cancel();
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        ratebuydialog = alertDialogBuilder.create();
    }



    /**
     * Shown once the rated limit is reached; its only button closes it, and it cannot be dismissed
     * with back.
     */
    public void init_buying_dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageHistory.this);
        alertDialogBuilder.setTitle("Trial version");
        alertDialogBuilder
                .setMessage("Trial Version is limited to 20 messages."+
                        "Buy WiCall using Settings option for unlimited messages.")
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        buydialog = alertDialogBuilder.create();
    }



    /**
     * Below API 11 the text goes through the older android.text.ClipboardManager; newer devices
     * get a plain-text ClipData labelled "Copied Text".
     */
    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }


    /**
     * Request code for the camera capture launched by the camera button.
     */
    static final int PICTURE_RESULT = 6386;

    /**
     * URI of the file getFile created for the camera to write into, kept for when the capture
     * returns.
     */
    private Uri camerafile;




    /**
     * Wraps the FileUtils GET_CONTENT intent in a chooser and expects the result under
     * REQUEST_CODE; if no activity can handle it, the exception is caught and nothing happens.
     */
    private void showChooser() {
        // Use the GET_CONTENT intent from the utility class
        Intent target = FileUtils.createGetContentIntent();
        // Create the chooser Intent
        Intent intent = Intent.createChooser(target, getString(R.string.chooser_title));
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Only request 112 is handled: a grant shows the file picker dialog if it exists, while a
     * denial or an empty result array shows a toast. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        switch (requestCode) {

            case 112: {

                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (dialog != null) {   //Show dialog if the read permission has been granted.
                        dialog.show();
                    }
                } else {
                    //Permission has not been granted. Notify the user.
                    Toast.makeText(MessageHistory.this, "Permission is Required for getting list of files", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Creates a unique .jpg in the "media" album directory. The prefix is "JPEG_" plus a
     * yyyyMMdd_HHmmss timestamp and "_", and createTempFile adds random digits before ".jpg", so
     * two captures in the same second still get different names. mkdir creates only the last
     * directory level, so its parent must already exist.
     */
    private File getFile(){

        File folder = ImageSaver.getAlbumStorageDir("media");

        if(!folder.exists()){
            folder.mkdir();//if directory doesn't exists, it creates a directory
        }

        //make image filename by date and timestamp
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";


        File image_file = null;

        try {
            //create temporary image file in your folder that we have just created
            image_file = File.createTempFile(imageFileName,".jpg",folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        image_file.getAbsolutePath();

        //return image file to save image
        return image_file;
    }
}
