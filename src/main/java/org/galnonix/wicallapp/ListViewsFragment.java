/*
 * Runs a local Wi-Fi calling and messaging screen. Two background threads broadcast this device's
 * name over UDP port 6090 every 3 seconds and listen on the same port. Each sender that passes the
 * filters becomes a row in the shared device list, plus a SIP account registered through the
 * native pjsua bridge. Native events arrive as comma-separated strings in MESSAGE_RECEIVED_ACTION
 * broadcasts. One receiver parses them to drive the full-screen incoming, in-call and DTMF
 * dialogs, audio routing, notifications and the message store. SIP user names are the device name
 * AES-encrypted and Base64-encoded with a shared key, so a callee can decrypt the caller's name
 * from the URI. onCreateView must run before the rest, because it loads the library, builds the
 * dialogs and sets the preference, key and list fields that the other methods read.
 */
package org.galnonix.wicallapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.simplealertdialog.SimpleAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.galnonix.wicallapp.adapter.DefaultAdapter;
import org.galnonix.wicallapp.font.FontelloTextView;
import org.galnonix.wicallapp.font.RobotoTextView;
import org.galnonix.wicallapp.fragment.VideoPlayerFragment;
import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.DrawerItem;
import org.galnonix.wicallapp.model.MSGDBHelper;
import org.galnonix.wicallapp.view.FloatingActionButton;

/**
 * Fragment that owns discovery, call control and settings. It listens for network changes through
 * NetworkStatusReceiver, for call and message row clicks from DefaultAdapter, and for
 * SimpleAlertDialog buttons. Much of its state is static, so it is shared with other screens and
 * survives a new instance of the fragment.
 */
public class ListViewsFragment extends Fragment implements NetworkStatusReceiver.NetworkStateReceiverListener,OnCustomClickListener,OnMessageClickListener,SimpleAlertDialog.OnClickListener{
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private List<String> mLeftMenus;
    public static final String LEFT_MENU_OPTION_1 = "Left Menu Option 1";
    public static final String LEFT_MENU_OPTION_2 = "Left Menu Option 2";
    public static final String LEFT_MENU_OPTION = "com.csform.android.uiapptemplate.LeftMenusActivity";
    private List<DrawerItem> mDrawerItems;
    private View view;
    /**
     * Handler for messages from the native side. MyHandler keeps only a weak reference back to
     * this fragment, so pending messages do not keep a destroyed fragment alive.
     */
    private MyHandler ui_handler = new MyHandler(this);
    /**
     * Static, so init_lib builds the native callback only once per process and hands the same
     * object to pjsua on every later load.
     */
    private static MyCallback callback;
    /**
     * Set only by newInstance. It is read by the background threads, Notify and updateStatus. If
     * it is null, the receive thread built in onCreateView exits without listening.
     */
    private static Context mContext;
    /**
     * Id given to the next discovered DeviceModel. It goes up on each add and is reset to the list
     * size after a timed-out peer is removed, so ids stay 0 to n-1.
     */
    int index = 0;
    ToneGen tonegen = null;
    ImageButton answer_incoming_call, hangup_incoming_call, dtmf_pad, dtmf_pad_back, end_active_call, mute_active_call,activate_speaker,one_dtmf,two_dtmf,three_dtmf,four_dtmf,five_dtmf,six_dtmf,seven_dtmf,eight_dtmf,nine_dtmf,star_dtmf,zero_dtmf,pound_dtmf,answer_button,hangup_button;
    /**
     * Toggle states mirrored by the button images. reset_buttons_and_audio_mode puts mute and
     * speaker back to false after every call ends.
     */
    boolean mute_enabled=false,speaker_enabled=false,dtmf_enabled=false;
    /**
     * Turned on only in CALL_IS_CONNECTED_UAC when the stored MAC value ends in "99", and never
     * cleared in this class. timerRunnable reads it to decide whether to enforce the trial talk
     * limit.
     */
    public static boolean fullversion = false;
    /**
     * Mirrors the DND preference. Incoming-call handling reads the preference itself, not this
     * flag.
     */
    public static boolean settings_dnd;
    Handler timerHandler;
    /**
     * caller_id holds the decoded name of the last incoming caller or message sender. The receiver
     * writes it and the answer button reads it. remoteip and finalText carry one received datagram
     * from the receive thread to its UI-thread runnable.
     */
    String caller_id,Subs_num=null,display_number,display_name,contact_name,remoteip,mac,finalText,ipAddress;
    /**
     * Starts as the device model, then is replaced by the stored Username or by the settings
     * dialog. It is the plain discovery payload and the name passed to pjsuaRegister.
     */
    String mydevicename = Build.MODEL;
    /**
     * Native call id from the last CALL_IS_INCOMING or CALL_IS_EARLY_UAC event. Answer, mute and
     * every DTMF key act on this id.
     */
    int call_id;
    PowerManager.WakeLock wakeLock;
    Boolean wakelockon = false;
    PowerManager powerManager;
    /**
     * Static event receiver set by registerrecv. It is cleared in onDestroyView, or unregistered
     * when an error dialog's OK is pressed.
     */
    public static BroadcastReceiver receiver;
    private BroadcastReceiver filereceiver;
    AlertDialog buydialog;
    AlertDialog ratebuydialog;
    ProgressDialog progressDialog;
    private NetworkStatusReceiver networkStateReceiver;
    Switch sw_dnd,sw_nearbydev,sw_showme;
    /**
     * Static so other classes can refresh the device list. It is built in onCreateView over
     * your_array_list.
     */
    public static BaseAdapter adapter;
    private ListView mListView;
    private List<String> mListViews;
    /**
     * Discovered peers. A CopyOnWriteArrayList lets the loops here remove entries while iterating,
     * because each iterator walks a snapshot. Each entry's account id starts at -1 until an
     * ACC_INFO event fills it.
     */
    public static CopyOnWriteArrayList<DeviceModel> your_array_list;
    public static ContactList contactlist;
    /**
     * Static thread handles. onNetworkAvailable starts a new thread only when the matching running
     * flag is false and the handle is null. Stopping interrupts the thread and clears both.
     */
    public static Thread recvthread,transthread;
    public static boolean trans_thread_running=false;
    public static boolean recv_thread_running=false;
    public static AudioManager am;
    TextView call_time,head_view;
    String json_string;
    Dialog dialog_incall,dialog_settings,dialog_dtmf,dialog_incoming_call;
    /**
     * Assigned in onCreateView before the threads start. The broadcaster rereads BROADCAST from it
     * on every send.
     */
    public static SharedPreferences sharedpreferences;
    Button dialog_close;
    public static Button settings_apply;
    EditText settings_name;
    View vaaniButtondiv,vaanijoinButtondiv,vaanicellButtondiv,vaanicreditButtondiv;
    View rootView;
    TextView answer_callerid,incoming_callerid,callerid,text1,text2;
    /**
     * msg_list holds the current event string split on every comma. Field 0 names the event and
     * the meaning of later fields depends on it.
     */
    String[] msg_array,msg_list;
    /**
     * mydeviceencrypted is this device's SIP user part: the Base64 ciphertext of mydevicename
     * without its trailing newline. It is rebuilt in onCreateView and on settings Apply.
     */
    String base64Text,plainText,mydeviceencrypted;
    byte[] cipherData;
    /**
     * UTF-8 bytes of key, set in onCreateView. encryptData reads key.length, so this must be set
     * before any encryption.
     */
    byte[] keyBytes;
    /**
     * Must hold the same value on every peer, because caller and sender names are decrypted with
     * it. If decryption fails, the Base64 text stays as the name.
     */
    String key = "somekey";
    /**
     * Request code matched by the SimpleAlertDialog button callbacks below.
     */
    private int REQUEST_CODE_VIEW = 7999;
    ImageView img;
    ListView list;
    Intent intent;
    DatagramSocket socket;
    RobotoTextView vaanibutton,vaanijoinbutton,vaanicreditbutton,vaanicellbutton,called_number,called_name,localrate,dollarrate;
    FontelloTextView addvaaniuser,makecallvaani,makecallcell,makecallcredit;
    public static TextView buytext;
    MSGDBHelper msgdb;
    /**
     * Pause flags that the threads check before each send or receive. When true, the work is
     * skipped but the thread stays alive. volatile makes changes from the UI thread visible to the
     * loops.
     */
    volatile boolean recvinterrupted=false,transinterrupted=false;
    Boolean user_info_received = false;
    /**
     * Name of the single private preferences file. The counter keys below hold decimal strings
     * that updatestats parses and rewrites.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Username = "userKey";
    public static final String Recv = "userRecv";
    public static final String Trans = "userTrans";
    public static final String DND = "userDnd";
    public static final String MAC = "userMac";
    public static final String FIRSTRUN = "firstRun";
    public static final String EMAILID = "emailid";
    public static final String RATE = "userRated";
    public static final String DEVICEID = "deviceid";
    /**
     * Usage counters. updatestats bumps them, and onDestroyView posts them to the server.
     */
    public static final String VOICECALLS = "voicecalls";
    public static final String MESSAGES = "messages";
    public static final String FILESSHARED = "filesshared";
    public static final String BUYOPTION = "buyoption";
    public static final String NUMADS = "numads";
    /** Settings: where the discovery broadcast goes, and the app's web server. */
    public static final String BROADCAST = "broadcastAddress";
    public static final String SERVER = "serverUrl";
    /**
     * Wall-clock milliseconds when the current call's timer started. timerRunnable subtracts it
     * from the current time.
     */
    long startTime = 0;
    /**
     * True once a timerHandler exists. It guards removeCallbacks so a null handler is never
     * touched, and it is never set back to false.
     */
    boolean handlerset = false;
    /**
     * Broadcast actions. Every send and registration here uses the CONST.EVENTS permission, so
     * only holders of that permission take part.
     */
    public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
    public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";
    public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_FILE_ACTION = "com.vaani.FILE_RECEIVED_ACTION";
    public static final String MESSAGE_IM_ACTION = "com.vaani.IM_RECEIVED_ACTION";
    public static final String MESSAGE_REACHABLE = "com.vaani.REACHABLE";
    public final static String MESSAGE_UNREACHABLE = "com.vaani.UNREACHABLE";
    /**
     * Set in CALL_IS_CONNECTED_UAC when RATE is "Y". It raises the trial limit that timerRunnable
     * enforces.
     */
    public static boolean ratedversion = false;
    public static OurSoundPlayer soundPlayer;


    /**
     * Stores the context statically before the fragment is attached. A later call overwrites it
     * for all instances.
     */
    public static ListViewsFragment newInstance(Context context) {
        ListViewsFragment pane = new ListViewsFragment();
        mContext = context;
        return pane;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu labels kept only in this fragment's own list.
        mLeftMenus = new ArrayList<String>();
        mLeftMenus.add(LEFT_MENU_OPTION_1);
        mLeftMenus.add(LEFT_MENU_OPTION_2);
        Log.i("wicallrohit","on  create  of list views framgent");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
            // Frees state that other screens hold in static fields: it destroys and drops the
            // video WebView, and empties the call-history list and refreshes its adapter. The null
            // checks make this do nothing when those screens never ran.
            if (VideoPlayerFragment.webView!=null) {
                VideoPlayerFragment.webView.destroy();
                VideoPlayerFragment.webView = null;
            }

        if (CallHistoryFragment.contact_list!=null) {
            CallHistoryFragment.contact_list.clear();
            CallHistoryFragment.forwardlistadapter.notifyDataSetChanged();
        }

        Log.i("wicallrohit","on Activity created");
    }

    @Override
    public void onNetworkAvailable() {


        Log.i("wicallrohit","MAKE CALL ACTIVTY ON NETWORK AVAILABLE");
        // Called by NetworkStatusReceiver on a connectivity change. Only Wi-Fi counts as connected
        // here.
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Needs both Wi-Fi and a stored context. Otherwise the else branch warns the user and
        // stops both threads.
        if (mWifi.isConnected() && mContext!=null) {
                WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                ipAddress = Formatter.formatIpAddress(ip);
                // Resumes both discovery directions that onNetworkUnavailable paused.
                recvinterrupted=false;
                transinterrupted=false;
                // Guards against starting a second broadcaster: a thread starts only when none is
                // marked running and the handle is clear.
                if (!trans_thread_running) {
                    if (transthread == null) {
                        transthread = new Thread() {

                            public void run() {
                                int server_port = 6090;
                                // Sleeps 3 seconds, then sends once. An interrupt during the sleep
                                // ends the thread through the return; that is the only exit.
                                while (true) {
                                    String messageStr = mydevicename;
                                    try {
                                        Thread.sleep(3000);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    // While paused, the loop still wakes every 3 seconds but sends
                                    // nothing.
                                    if (!transinterrupted) {
                                        try {
                                            DatagramSocket s = new DatagramSocket();
                                            // The target is reread from preferences on each round,
                                            // so a changed broadcast address applies to the next
                                            // send. Without one, the limited broadcast address is
                                            // used.
                                            InetAddress local = InetAddress.getByName(sharedpreferences.getString(BROADCAST, "255.255.255.255"));
                                            // The payload is the raw bytes of the device name in
                                            // the platform charset. For example, the name "Pixel"
                                            // sends a 5-byte datagram.
                                            int msg_length = messageStr.getBytes().length;
                                            byte[] message = messageStr.getBytes();
                                            DatagramPacket p = new DatagramPacket(message, msg_length, local, server_port);
                                            // A fresh socket per send. Any exception is swallowed
                                            // so one failed send does not end the loop.
                                            s.send(p);
                                            s.close();
                                        } catch (Exception ex) {

                                        }
                                    }
                                }

                            }
                        };
                        transthread.start();
                    }

                    trans_thread_running = true;
                }


                if (!recv_thread_running) {
                    if (recvthread == null) {
                        recvthread = new Thread() {
                            public void run() {
                                // 1500-byte buffer reused for every datagram. A longer datagram is
                                // cut to 1500 bytes by DatagramSocket.
                                byte[] message = new byte[1500];
                                Log.d("Wicall", "Starting thread for receive ");
                                // Reads this device's Wi-Fi address once at thread start; the UI
                                // filter compares senders with it.
                                WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                                int ip = wifiInfo.getIpAddress();
                                ipAddress = Formatter.formatIpAddress(ip);
                                // Create a DatagramPacket to receive the UDP message
                                while (!isInterrupted()) {
                                    try {
                                        if (!recvinterrupted) {
                                            DatagramPacket p = new DatagramPacket(message, message.length);
                                            // Binds port 6090 for one packet and closes it after
                                            // receive, so the port is free between passes.
                                            // Broadcast reception is enabled on each new socket.
                                            DatagramSocket s = new DatagramSocket(6090);
                                            s.setBroadcast(true);
                                            // Blocks until a datagram arrives.
                                            s.receive(p);

                                            // Uses only the received length. Leftover bytes from a
                                            // longer earlier name stay in the buffer but are
                                            // ignored.
                                            String text = new String(message, 0, p.getLength());

                                            s.close();
                                            finalText = text;
                                            remoteip = p.getAddress().getHostAddress();

                                            // The list, adapter and views are changed only on the
                                            // UI thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    // Candidate peer with the next id and account -1,
                                                    // which stays until ACC_INFO sets it.
                                                    final DeviceModel dm = new DeviceModel(index, finalText, remoteip, -1);

                                                    // First-peer branch. Once this adds the peer, the
                                                    // dedupe loop below finds the same IP, so the second
                                                    // add branch does not add it again.
                                                    if (your_array_list.equals(null) || your_array_list.isEmpty()) {
                                                        // Skips this device's own address, senders named
                                                        // "(null)", and the case where this device has no
                                                        // address yet.
                                                        if (!dm.getip().equals(ipAddress) && !dm.getname().equals("(null)") && (!ipAddress.equals("0.0.0.0")) && your_array_list.size() == 0) {
                                                            Log.d("wicall", "list size is 0 " + "sip:" + mydeviceencrypted + "@" + dm.getip());
                                                            Log.d("wicall", " GOT IP IS 1 " + dm.getip() + " " + ipAddress);
                                                            // Registers with the peer through pjsua, using this
                                                            // device's encrypted name as the URI user and the
                                                            // peer IP as host.
                                                            pjsua.pjsuaRegister(mydevicename, "2000", "sip:" + mydeviceencrypted + "@" + dm.getip(), "asterisk", "sip:" + dm.getip());
                                                            your_array_list.add(dm);
                                                            contactlist.setArrayList(your_array_list);
                                                            index++;
                                                            adapter.notifyDataSetChanged();
                                                            mListView.invalidateViews();
                                                            mListView.refreshDrawableState();

                                                        }
                                                    }

                                                    // Matches by IP, so each address appears once. A
                                                    // known peer that now broadcasts a different valid
                                                    // name is renamed in place.
                                                    boolean ipexists = false;
                                                    for (DeviceModel dml : your_array_list) {

                                                        if (dml.getip().equals(remoteip)) {
                                                            ipexists = true;
                                                            if (!dml.getname().equals(finalText) && !finalText.equals("(null)")) {
                                                                dml.setname(finalText);
                                                                adapter.notifyDataSetChanged();
                                                                mListView.invalidateViews();
                                                                mListView.refreshDrawableState();
                                                            }

                                                            break;
                                                        }
                                                    }


                                                    // Adds an unseen IP that passes the same filters,
                                                    // then registers with it and refreshes the list.
                                                    if (!ipexists && !dm.getip().equals(ipAddress) && !dm.getname().equals("(null)") && (!ipAddress.equals("0.0.0.0"))) {

                                                        your_array_list.add(dm);
                                                        contactlist.setArrayList(your_array_list);

                                                        pjsua.pjsuaRegister(mydevicename, "2000", "sip:" + mydeviceencrypted + "@" + dm.getip(), "asterisk", "sip:" + dm.getip());
                                                        index++;
                                                        adapter.notifyDataSetChanged();
                                                        mListView.invalidateViews();
                                                        mListView.refreshDrawableState();

                                                    }

                                                }
                                            });

                                        }
                                    } catch (Exception e) {
                                        // Errors, for example a failed bind, are logged and the
                                        // loop tries again.
                                        Log.d("Wicall", "error " + e.toString());
                                    }
                                }
                            }
                        };
                        recvthread.start();
                    }
                    recv_thread_running = true;
                }
        } else
        {
            // Without Wi-Fi, both threads are interrupted and their handles and flags cleared, so
            // the next available event builds new ones.
            ShowAlert alert = new ShowAlert();
            alert.show("Device not connected to wifi.",getActivity());
            if(trans_thread_running)
            {
                if(transthread!=null)
                    transthread.interrupt();
                transthread = null;
                trans_thread_running = false;
            }
            if(recv_thread_running)
            {
                if(recvthread!=null)
                    recvthread.interrupt();
                recvthread = null;
                recv_thread_running = false;
            }

        }


    }

    @Override
    public void onNetworkUnavailable() {

        // Called when connectivity is lost. It ends calls, empties the peer list, then stops
        // discovery.
        Log.i("wicallrohit","MAKE CALL ACTIVTY ON NETWORK UNAVAILABLE");
        // The alert needs an attached activity, so it is skipped after detach.
        if (getActivity()!=null) {
            ShowAlert alert = new ShowAlert();
            alert.show("Device not connected to wifi.", getActivity());
        }
        // A call shown in the DTMF pad or the in-call dialog is hung up along with the dialog.
        if(dialog_dtmf.isShowing())
        {
            dialog_dtmf.dismiss();
            pjsua.pjsuaHangupcall();
        }

        if(dialog_incall.isShowing())
        {
            dialog_incall.dismiss();
            pjsua.pjsuaHangupcall();
        }

        // Pauses both loops first, so no peer is re-added while the list is being emptied.
        recvinterrupted=true;
        transinterrupted=true;
        // Unregisters every peer's account and removes it. The copy-on-write iterator tolerates
        // the removals, so the list ends empty.
        for(DeviceModel dml : your_array_list)
        {
            pjsua.pjsuaUnregister(dml.getacc());
            your_array_list.remove(dml);
            contactlist.setArrayList(your_array_list);

        }

        // Shows the empty-list placeholder once no rows remain.
        if(adapter.getCount()==0) {
            mListView.setEmptyView(rootView.findViewById(R.id.empty_list));

        }
        Toast.makeText(mContext, "WiFi network disconnected.Please connect to Wifi so that WiCallApp can connect to other device connecting WiCallApp", Toast.LENGTH_LONG).show();
            // Then stops the threads, as in onNetworkAvailable's else branch.
            if(trans_thread_running)
            {
                if(transthread!=null)
                    transthread.interrupt();
                transthread = null;
                trans_thread_running = false;
            }
            if(recv_thread_running)
            {
                if(recvthread!=null)
                    recvthread.interrupt();
                recvthread = null;
                recv_thread_running = false;
            }


    }


    /**
     * Loads and starts the native SIP library. It returns -1 only when the library cannot be
     * loaded; a non-zero start status is logged and 0 is still returned.
     */
    private int init_lib()
    {
        int status;

        LOG.INFO(ui_handler, "Loading module...");
        try {
            System.loadLibrary("pjsua");
        } catch (UnsatisfiedLinkError e) {
            LOG.ERROR(ui_handler, "UnsatisfiedLinkError: " + e.getMessage());
            return -1;
        }

        // FLAG_DEBUGGABLE is set only for debuggable builds, so only they wait 2 seconds before
        // starting.
        if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            /* Short pause in debuggable builds. */
            try { Thread.sleep(2000); } catch (InterruptedException i) {
                LOG.ERROR(ui_handler, "InterruptedException: " + i.getMessage());

            }
        }

        /* Create callback */
        if (callback == null)
            callback = new MyCallback(ui_handler);
        // Installs the callback before pjsuaStart, so start-up events reach the handler.
        pjsua.setCallbackObject(callback);

        LOG.INFO(ui_handler, "Starting module..");
        // Start status from pjsua; 0 means success.
        status = pjsua.pjsuaStart();
        if (status != 0)
        {
            LOG.INFO(ui_handler,"Failed starting telnet");
            return 0;
        }

        return 0;
    }

    /**
     * Shown by timerRunnable when a rated trial call reaches the limit. It cannot be cancelled by
     * tapping outside, and Upgrade opens the main drawer through MainActivity's static fields.
     */
    public void init_buying_dialog()
    {
        // setup a dialog window
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Trial version");
        alertDialogBuilder
                .setMessage("Talk time in trial version is limited to 60 seconds.Upgrade to full version for unlimited talk time.")
                .setCancelable(false)
                .setPositiveButton("Upgrade",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        MainActivity.mDrawerLayout.openDrawer(MainActivity.mDrawerList);
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();

                    }
                });

        // create alert dialog
        buydialog = alertDialogBuilder.create();

        // show it
        buydialog.show();



    }

    /**
     * Shown by timerRunnable when an unrated trial call reaches the shorter limit. It offers Rate,
     * Upgrade or Cancel.
     */
    public void init_ratingbuying_dialog()
    {
        // setup a dialog window
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Trial version");
        alertDialogBuilder
                .setMessage("Talk time in trial version is limited to 20 seconds.Rate the app to get 60 seconds of talk time.Upgrade to full version for unlimited talk time.")
                .setCancelable(false)
                .setPositiveButton("Rate",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        // Writes the same key as RATE. The next connected call therefore sets
                        // ratedversion and raises the talk limit.
                        editor.putString("userRated", "Y");
                        editor.commit();
                        dialog.dismiss();
                        // Opens the store page for this package. If no app handles the market URI,
                        // the web page is opened instead.
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the store as its own task, kept out of history.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                    }
                })
                .setNeutralButton("Upgrade",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        MainActivity.mDrawerLayout.openDrawer(MainActivity.mDrawerList);
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        ratebuydialog = alertDialogBuilder.create();

        if(!ratebuydialog.isShowing()) {
            // show it
            ratebuydialog.show();
        }


    }

    /**
     * AES-CBC with PKCS7 padding. The key is cut or zero-padded to 32 bytes, for example a 10-byte
     * key gives 10 copied bytes and 22 zeros. The IV is zero-padded to 16 bytes, or is all zeros
     * when iv is null. key must not be null, and iv must be at most 16 bytes or arraycopy throws.
     * Output is the input rounded up to the next full block: 5 bytes give 16, and 16 bytes give
     * 32.
     */
    byte[] encryptData(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
        final int FBENCRYPT_BLOCK_SIZE = 16;
        final int FBENCRYPT_KEY_SIZE = 32;

        byte[] cKey = new byte[FBENCRYPT_KEY_SIZE];
        java.util.Arrays.fill(cKey, (byte) 0);
        int num = FBENCRYPT_KEY_SIZE;
        if (key.length < num)
            num = key.length;
        System.arraycopy(key, 0, cKey, 0, num);

        byte[] cIv = new byte[FBENCRYPT_BLOCK_SIZE];
        java.util.Arrays.fill(cIv, (byte) 0);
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
     * Reverses encryptData with the same key and IV fitting. The input must be a multiple of 16
     * bytes or doFinal throws IllegalBlockSizeException. Bad padding after decryption throws
     * BadPaddingException.
     */
    byte[] decryptData(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
        final int FBENCRYPT_BLOCK_SIZE = 16;
        final int FBENCRYPT_KEY_SIZE = 32;

        byte[] cKey = new byte[FBENCRYPT_KEY_SIZE];
        java.util.Arrays.fill(cKey, (byte) 0);
        int num = FBENCRYPT_KEY_SIZE;
        if (key.length < num)
            num = key.length;
        System.arraycopy(key, 0, cKey, 0, num);

        byte[] cIv = new byte[FBENCRYPT_BLOCK_SIZE];
        java.util.Arrays.fill(cIv, (byte) 0);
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
     * The one IV array passed to every encryptData and decryptData call here; its 16 entries fill
     * the cipher block exactly.
     */
    byte ivBytes[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    /**
     * Builds a new settings dialog on each tap of the settings button. Switches apply at once,
     * while the name applies only on Apply.
     */
    public void create_dialog()
    {
        dialog_settings =  new Dialog(getActivity());
        dialog_settings.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog_settings.setContentView(R.layout.activity_signup);



        sw_dnd = (Switch)dialog_settings.findViewById(R.id.m_switch_dnd);
        sw_nearbydev = (Switch)dialog_settings.findViewById(R.id.m_switch_nearby);
        sw_showme  = (Switch)dialog_settings.findViewById(R.id.m_switch_showme);


        settings_name = (EditText)dialog_settings.findViewById(R.id.devicename);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the keyboard to show for the name field and puts the cursor at the end.
        imm.showSoftInput(settings_name, InputMethodManager.SHOW_IMPLICIT);
        settings_name.setSelection(settings_name.getText().length());



        dialog_close  = (Button)dialog_settings.findViewById(R.id.button_close);
        settings_apply  = (Button)dialog_settings.findViewById(R.id.btnApply);



        // Reloads the preferences file, so the switches show the stored values.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        settings_name.setText(mydevicename);



        // Each switch is on only when its key is exactly "on"; a missing key shows as off.
        if (sharedpreferences.getString(Recv,"").equals("on")) {
            sw_nearbydev.setChecked(true);
        }
        else
        {
            sw_nearbydev.setChecked(false);
        }
        if (sharedpreferences.getString(Trans,"").equals("on")) {
            sw_showme.setChecked(true);
        }
        else
        {
            sw_showme.setChecked(false);
        }

        if (sharedpreferences.getString(DND,"").equals("on")) {
            sw_dnd.setChecked(true);
        }
        else
        {
            sw_dnd.setChecked(false);
        }


        settings_apply.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses broadcasting while the name and the encrypted SIP user change.
                transinterrupted = true;
                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putString(Username, settings_name.getText().toString());
                editor.commit();
                mydevicename = settings_name.getText().toString();


                try {
                    // If encryption throws, cipherData keeps its previous value and the Base64
                    // below reuses it.
                    cipherData = encryptData(mydevicename.getBytes("UTF-8"), keyBytes, ivBytes);
                } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                    e.printStackTrace();
                }
                byte[] encryptedText = android.util.Base64.encode(cipherData, android.util.Base64.DEFAULT);

                try {
                    mydeviceencrypted = new String(encryptedText, "UTF-8");
                    // Base64.DEFAULT ends with a newline, which is cut here so the value fits in a
                    // SIP URI.
                    mydeviceencrypted = mydeviceencrypted.substring(0, mydeviceencrypted.length() - 1);
                }
                catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                // Unregisters and drops every peer. The receive thread then finds them again and
                // registers under the new name.
                for(DeviceModel dml : your_array_list)
                {
                    pjsua.pjsuaUnregister(dml.getacc());
                    your_array_list.remove(dml);
                    contactlist.setArrayList(your_array_list);

                }

                adapter.notifyDataSetChanged();
                // Resumes broadcasting, now sending the new name.
                transinterrupted = false;



            }
        });



        dialog_close.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Close dialog

                dialog_settings.dismiss();
                // Nulled so the next tap builds a fresh dialog.
                dialog_settings = null;
            }
        });

        // Takes effect without Apply: it pauses or resumes the receive loop and stores "on" or
        // "off".
        sw_nearbydev.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                   recvinterrupted = false;
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString(Recv, "on");
                    editor.commit();
                } else {
                    recvinterrupted = true;
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString(Recv, "off");
                    editor.commit();
                }

            }
        });

        // Same for broadcasting: toggles transinterrupted and stores Trans.
        sw_showme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transinterrupted = false;
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString(Trans, "on");
                    editor.commit();
                } else {
                    transinterrupted = true;
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString(Trans, "off");
                    editor.commit();
                }

            }
        });

        // Stores DND, which CALL_IS_INCOMING reads to reject calls with busy.
        sw_dnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings_dnd = true;
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString(DND, "on");
                    editor.commit();
                } else {
                    settings_dnd = false;
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString(DND, "off");
                    editor.commit();
                }


            }
        });


        dialog_settings.show();
    }

    /**
     * Posts a notification with fixed id 0, so each new one replaces the last. Tapping it opens
     * MainActivity and removes it.
     */
    private void Notify(String notificationTitle, String notificationMessage){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.vaani_icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent myIntent = new Intent(getActivity(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getActivity(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager comes from the stored context, so this needs newInstance to have
        // run.
        mNotificationManager.notify(0, mBuilder.build());
    }

    @Override
    public void OnCustomClick(View aView, int position) {

        // The row position indexes the shared list directly.
        DeviceModel dm = your_array_list.get(position);



        try {
            // Encrypts the peer's name into base64Text, which is only logged.
            cipherData = encryptData(dm.getname().getBytes("UTF-8"), keyBytes, ivBytes);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        byte[] encryptedText = android.util.Base64.encode(cipherData, android.util.Base64.DEFAULT);

        try {
            base64Text = new String(encryptedText,"UTF-8");
        }
        catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        Log.d("pjsua", base64Text);
        // Looks up the in-call views again before filling them for this call.
        answer_callerid = (TextView)dialog_incall.findViewById(R.id.call_num);
        call_time = (TextView)dialog_incall.findViewById(R.id.call_time);

        answer_callerid.setText(dm.getname());
        dialog_incall.show();
        // Counts the attempt before dialing, so each tap adds one to VOICECALLS.
        updatestats(VOICECALLS);
        // Calls the peer at its IP with this device's encrypted name as the user part; the callee
        // decrypts that name in CALL_IS_INCOMING.
        pjsua.pjsuaMakecall("sip:" + mydeviceencrypted + "@" + dm.getip());
    }

    public static CopyOnWriteArrayList<DeviceModel> getList()
    {
        // Returns the list held by ContactList, which the add and remove paths keep in sync with
        // your_array_list.
        return contactlist.getArrayList();
    }

    @Override
    public void OnMessageClick(View aView, int position) {
        // Opens the chat screen for the row's peer with no file attached; its result returns under
        // 2999.
        DeviceModel dm = your_array_list.get(position);
        Intent i = new Intent(getActivity(), MessageActivity.class);
        i.putExtra("CHATTER", dm.getname());
        i.putExtra("CHATTERIP", dm.getip());
        i.putExtra("FILETOSEND","");
        startActivityForResult(i, 2999);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("wicallrohit", "onactivity of listviewsfragement called");



        // Request 3999 reloads preferences when the result message is "Success".
        if (requestCode == 3999) {
            String name = data.getExtras().getString("MESSAGE");
            Log.i("wicallrohit", "Name value in onactivityresult is " + name);
            if (name.equals("Success")) {
                sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                        Context.MODE_PRIVATE);
            }

        }

        // Returning from chat refreshes the rows.
        if (requestCode == 2999) {

            adapter.notifyDataSetChanged();
        }




    }


    /**
     * Registers the receiver that turns native event strings into UI and state changes. It must
     * run before events are expected, because nothing else handles MESSAGE_RECEIVED_ACTION here.
     */
    void registerrecv() {
        // create the receiver
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The event is one comma-separated string in MESSAGE_EXTRA; split on every comma,
                // field 0 picks the branch.
                String message = intent.getExtras().getString(
                        MESSAGE_EXTRA);
                msg_list = message.split(",");
                // Only account ids from 1 to 499 are handled; for example "REG_AGAIN_SUCCESS,0"
                // does nothing.
                if (msg_list[0].equals("REG_AGAIN_SUCCESS") && Integer.parseInt(msg_list[1])>0 && Integer.parseInt(msg_list[1])<500)
                {

                    // Requests account info, which comes back as ACC_INFO. The peer owning this
                    // account is announced as reachable with its name and IP.
                    pjsua.pjsuaGetAccInfo(Integer.parseInt(msg_list[1]));
                    for(DeviceModel dml : your_array_list)
                    {

                        if(dml.getacc()==Integer.parseInt(msg_list[1]))
                        {
                            Intent broadcastmsgIntent = new Intent();
                            broadcastmsgIntent.setAction(MESSAGE_REACHABLE);
                            broadcastmsgIntent.putExtra("chatter", dml.getname());
                            broadcastmsgIntent.putExtra("chatterip", dml.getip());
                            getActivity().sendBroadcast(broadcastmsgIntent, CONST.EVENTS);
                            break;

                        }

                    }

                }
                else if (msg_list[0].equals("REG_TIMED_OUT")) {

                    // Pauses the receive loop while the timed-out peer is removed, so it is not
                    // re-added at once.
                    recvinterrupted=true;
                    for(DeviceModel dml : your_array_list)
                    {


                        // Finds the peer with the timed-out account, then drops it, unregisters it
                        // and announces it as unreachable.
                        if(dml.getacc()==Integer.parseInt(msg_list[1]))
                        {
                            your_array_list.remove(dml);
                            contactlist.setArrayList(your_array_list);
                            pjsua.pjsuaUnregister(Integer.parseInt(msg_list[1]));
                            Intent broadcastmsgIntent = new Intent();
                            broadcastmsgIntent.setAction(MESSAGE_UNREACHABLE);
                            broadcastmsgIntent.putExtra("chatter",dml.getname());
                            getActivity().sendBroadcast(broadcastmsgIntent, CONST.EVENTS);
                            break;

                        }



                    }
                    // Renumbers the remaining rows from 0 and leaves index at the list size. For
                    // example, ids 0, 2, 3 become 0, 1, 2 and index becomes 3. It then resumes
                    // receiving and returns.
                    if(!your_array_list.equals(null) && !your_array_list.isEmpty()) {
                        index=0;

                        for (DeviceModel dml : your_array_list) {

                            dml.setId(index);
                            your_array_list.set(index, dml);
                            index++;
                        }
                        adapter.notifyDataSetChanged();
                        mListView.invalidateViews();
                        mListView.refreshDrawableState();
                        recvinterrupted=false;
                        return;

                    }

                    // When no rows remain, the empty placeholder is shown; index returns to 0 and
                    // receiving resumes.
                    if(adapter.getCount()==0) {
                        adapter.notifyDataSetChanged();
                        mListView.setEmptyView(rootView.findViewById(R.id.empty_list));
                        mListView.invalidateViews();
                        mListView.refreshDrawableState();
                    }

                   index=0;
                   recvinterrupted=false;

                }

                else if (msg_list[0].equals("REG_WRONG_PWD")) {

                    // Wrong password: the dialog's OK unregisters this receiver. Further events
                    // are ignored until registerrecv runs again.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    // Setting Dialog Title
                    alertDialog.setTitle("Error");
                    // Setting Dialog Message
                    alertDialog.setMessage("Username or Password is incorrect.Please try again.").setCancelable(false)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // this statement unregisters the broadcast receiver
                                    if (receiver != null) {
                                        getActivity().unregisterReceiver(receiver);
                                    }
                                }
                            });
                    AlertDialog alertDialogbuilder = alertDialog.create();
                    alertDialogbuilder.show();
                }
                else if (msg_list[0].equals("REG_USER_UNKNOWN")) {

                    // Unknown user: handled like a wrong password.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    // Setting Dialog Title
                    alertDialog.setTitle("Error");
                    // Setting Dialog Message
                    alertDialog.setMessage("Username does not exists.").setCancelable(false)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // this statement unregisters the broadcast receiver
                                    if (receiver != null) {
                                        getActivity().unregisterReceiver(receiver);
                                    }
                                }
                            });
                    AlertDialog alertDialogbuilder = alertDialog.create();
                    alertDialogbuilder.show();

                }
                else if (msg_list[0].equals("REG_SERVICE_DOWN")) {

                    // Service down: closes any call dialog and resets buttons and audio.
                    if(dialog_dtmf.isShowing())
                        dialog_dtmf.dismiss();

                    if(dialog_incall.isShowing())
                        dialog_incall.dismiss();

                    reset_buttons_and_audio_mode();

                }

                else if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAC")) {

                    // Stops the call timer before closing the in-call dialog.
                    if (handlerset==true)
                    {
                        timerHandler.removeCallbacks(timerRunnable);


                    }
                    dialog_incall.dismiss();
                    reset_buttons_and_audio_mode();

                }

                else if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAS")) {

                    // Only closes the incoming-call screen.
                    dialog_incoming_call.dismiss();


                }

                else if (msg_list[0].equals("CALL_DISCONNECTED")) {



                    // Field 1 is a status code. "200" closes the in-call dialog. Otherwise, if
                    // field 3 is "0", field 2 is shown as an info alert:
                    // "CALL_DISCONNECTED,404,Not Found,0" shows "Not Found". Every branch stops
                    // the timer and resets audio.
                    if (msg_list[1].equals("200"))
                    {
                        if (handlerset==true)
                        {
                            timerHandler.removeCallbacks(timerRunnable);


                        }
                        dialog_incall.dismiss();
                        reset_buttons_and_audio_mode();

                    }
                    else if (msg_list[3].equals("0")) {
                        if (handlerset==true)
                        {
                            timerHandler.removeCallbacks(timerRunnable);


                        }
                        InfoAlert alert = new InfoAlert();
                        alert.show(msg_list[2], getActivity());
                        reset_buttons_and_audio_mode();

                    }
                    else
                    {
                        if (handlerset==true)
                        {
                            timerHandler.removeCallbacks(timerRunnable);


                        }
                        reset_buttons_and_audio_mode();

                    }



                }


                else if (msg_list[0].equals("MESSAGE")) {

                    byte[] decrypted = null;
                    caller_id = msg_list[1].substring(msg_list[1].indexOf(":") + 1);
                    caller_id = caller_id.substring(0, caller_id.indexOf("@"));

                    try {
                        decrypted = decryptData(android.util.Base64.decode(caller_id.getBytes("UTF-8"), android.util.Base64.DEFAULT), key.getBytes("UTF-8"), ivBytes);
                    } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        // If decryption failed, caller_id keeps the encoded user part.
                        if (decrypted != null)
                            caller_id = new String(decrypted, "UTF-8");

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }


                    // Ringtone mode with the speaker on, so the alert sound plays aloud.
                    am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    am.setMode(AudioManager.MODE_RINGTONE);
                    am.setSpeakerphoneOn(true);

                    Notify("WiCall","Incoming message from " + caller_id);

                    OurSoundPlayer.playSound(getActivity().getApplicationContext(), 1);


                    // The body is everything after the second comma, so commas in the text
                    // survive. "MESSAGE,sip:u@ip,hi, there" stores "hi, there".
                    msgdb.insertMsg(caller_id, DateFormat.getDateTimeInstance().format(new Date()),message.split(",", 3)[2],
                            "00:00:00","2S","N");
                    adapter.notifyDataSetChanged();

                    // Tells listeners which sender has a new message.
                    Intent broadcastmsgIntent = new Intent();
                    broadcastmsgIntent.setAction(MESSAGE_IM_ACTION);
                    broadcastmsgIntent.putExtra("chatter",caller_id);
                    getActivity().sendBroadcast(broadcastmsgIntent, CONST.EVENTS);


                }

                else if (msg_list[0].equals("MESSAGE STATUS")) {
                    // Nothing to do for delivery status


                }
                else if (msg_list[0].equals("CALL_IS_INCOMING")) {

                    // Rereads preferences so a DND change made elsewhere is honoured.
                    sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);


                    byte[] decrypted = null;
                    // Field 1 is the native call id. The caller URI is fetched from pjsua and cut
                    // to its user part, as in MESSAGE.
                    call_id = Integer.parseInt(msg_list[1]);
                    caller_id = pjsua.pjsuaGetCallerid(call_id);

                    Log.i("wicallrohit","Caller id is " + caller_id);

                    caller_id = caller_id.substring(caller_id.indexOf(":")+1);
                    caller_id = caller_id.substring(0, caller_id.indexOf("@"));

                    try {
                        decrypted = decryptData(android.util.Base64.decode(caller_id.getBytes("UTF-8"), android.util.Base64.DEFAULT), key.getBytes("UTF-8"), ivBytes);
                    } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (decrypted != null)
                            caller_id = new String(decrypted, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }



                    // With two or more calls, or DND on, the call is answered 486 (busy).
                    // Otherwise it is answered 180 (ringing) and the incoming screen is shown; the
                    // answer button sends 200 later.
                    if (pjsua.pjsuaGetcalls()>=2 || sharedpreferences.getString(DND,"").equals("on"))
                        pjsua.pjsuaCallAnswer(call_id, 486);
                    else {
                        pjsua.pjsuaCallAnswer(call_id, 180);
                        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_RINGTONE);
                        am.setSpeakerphoneOn(false);


                        Notify("WiCall", "Incoming call from " + caller_id);



                        incoming_callerid.setText(caller_id);
                        dialog_incoming_call.show();
                    }

                }
                else if (msg_list[0].equals("CALL_IS_EARLY_UAC")) {

                    // The outgoing call is ringing. call_id is stored so mute and DTMF reach this
                    // call, and audio goes to the earpiece.
                    call_time.setText("Ringing");
                    call_id = Integer.parseInt(msg_list[1]);


                    am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);



                }
                else if (msg_list[0].equals("CALL_IS_CONNECTED_UAC")) {

                    // Recomputes the trial flags from storage on each connected call.
                    sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);
                    // The first run stores the MAC plus ":88", so a fresh install ends in "88" and
                    // stays on trial; only a value ending in "99" sets fullversion.
                    if(sharedpreferences.getString(MAC,"").substring(sharedpreferences.getString(MAC,"").length()-2).equals("99"))
                    {
                        fullversion=true;
                    }

                    if(sharedpreferences.getString(RATE,"").equals("Y"))
                    {
                        ratedversion=true;
                    }


                    // A new handler runs timerRunnable at once. handlerset lets the other paths
                    // stop it.
                    timerHandler = new Handler();
                    handlerset = true;
                    startTime = System.currentTimeMillis();
                    timerHandler.postDelayed(timerRunnable, 0);




                    am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);



                }
                else if (msg_list[0].equals("PWD_RESET_SUCCESS")) {



                }

                else if (msg_list[0].equals("WAV_LOAD_SUCCESS")) {





                }
                else if (msg_list[0].equals("WAV_LOAD_FAIL")) {

                    ShowAlert alert = new ShowAlert();
                    alert.show("There was an error while loading Audio.Please try again.",getActivity());

                }
                else if (msg_list[0].equals("ACC_INFO")) {

                    // Field 1 is matched against each row's IP. The first row whose IP appears in
                    // it takes the account id from field 2.
                    for (DeviceModel dml : your_array_list) {

                        if (msg_list[1].contains(dml.getip())) {
                            dml.setacc(Integer.parseInt(msg_list[2]));
                            break;

                        }

                    }


                }
                else if (msg_list[0].equals("WAV_DESTROY_SUCCESS")) {




                }
                else if (msg_list[0].equals("WAV_DESTROY_FAIL")) {

                    ShowAlert alert = new ShowAlert();
                    alert.show("There was an error while unloading audio.Application will restart.",getActivity());

                    sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);






                }


            }
        };


        // Registered with the CONST.EVENTS permission, so only senders holding it reach this
        // receiver.
        getActivity().registerReceiver(receiver,
                new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
    }

    void reset_buttons_and_audio_mode()
    {
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // The speaker button exists only on phones with telephony, so it is reset only there.
        if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            activate_speaker.setImageResource(R.drawable.speaker);
            activate_speaker.setBackgroundResource(R.drawable.btn_dial);
            speaker_enabled=false;
        }


        mute_active_call.setImageResource(R.drawable.mute);
        mute_active_call.setBackgroundResource(R.drawable.btn_dial);
        mute_enabled=false;


        // Switches through in-call mode to normal mode with the speaker off, leaving audio routing
        // as it was before the call.
        am =  (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_CALL);
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(false);
        // Stops the call timer if one was ever started.
        if (handlerset==true)
        {
            this.timerHandler.removeCallbacks(timerRunnable);


        }


    }


    void init_dtmf_listener()
    {
        // One ToneGen per dialog setup. Each of the 12 keys plays its tone locally and sends the
        // same digit on the current call_id. Needs dialog_dtmf's layout set first.
        tonegen = new ToneGen();
        one_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.one_dtmf);
        one_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('1');
                pjsua.SendDTMF(call_id, "1");

            }
        });

        two_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.two_dtmf);
        two_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('2');
                pjsua.SendDTMF(call_id,"2");

            }
        });


        three_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.three_dtmf);
        three_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('3');
                pjsua.SendDTMF(call_id, "3");

            }
        });

        four_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.four_dtmf);
        four_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('4');
                pjsua.SendDTMF(call_id, "4");

            }
        });

        five_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.five_dtmf);
        five_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('5');
                pjsua.SendDTMF(call_id, "5");
            }
        });

        six_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.six_dtmf);
        six_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('6');
                pjsua.SendDTMF(call_id, "6");

            }
        });

        seven_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.seven_dtmf);
        seven_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('7');
                pjsua.SendDTMF(call_id, "7");

            }
        });

        eight_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.eight_dtmf);
        eight_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('8');
                pjsua.SendDTMF(call_id, "8");

            }
        });

        nine_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.nine_dtmf);
        nine_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('9');
                pjsua.SendDTMF(call_id, "9");
            }
        });

        zero_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.zero_dtmf);
        zero_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('0');
                pjsua.SendDTMF(call_id, "0");

            }
        });

        star_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.star_dtmf);
        star_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('*');
                pjsua.SendDTMF(call_id, "*");

            }
        });

        pound_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.pound_dtmf);
        pound_dtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tonegen.genTone('#');
                pjsua.SendDTMF(call_id, "#");

            }
        });

    }

    void registerfilerecv() {
        // create the receiver
        filereceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Any file-received broadcast just refreshes the rows.
                adapter.notifyDataSetChanged();

            }
        };

        // Permission-guarded like the event receiver; onDestroyView unregisters it.
        getActivity().registerReceiver(filereceiver,
                new IntentFilter(MESSAGE_FILE_ACTION), CONST.EVENTS, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears the container first, so views of the previous screen do not stay under this one.
        if (container != null) {
            container.removeAllViews();
        }
        rootView = inflater.inflate(R.layout.fragment_left_menus, container, false);
        Log.i("wicallrohit", "on  create view of list views framgent");
        Log.d("wicall","print 1");
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Back moves the whole task to the background instead of leaving this screen, so the calls
        // and discovery keep running.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Log.d("wicall","BACK KEY DETECTED");
                    getActivity().moveTaskToBack(true);

                    return true;
                }
                return false;
            }
        });


        registerfilerecv();

        // Each view creation starts with an empty peer list.
        your_array_list = new CopyOnWriteArrayList<DeviceModel>();
        // MainActivity's flag ensures the native library is loaded and started only once per
        // process.
        if(!MainActivity.ispjsua_loaded) {
            Log.i("wicallrohit", "Loading pjsua");
            init_lib();
            MainActivity.ispjsua_loaded = true;
        }
            else
            Log.i("wicallrohit", "pjsua already loaded");
        registerrecv();


        Log.d("wicall","print 7");
        soundPlayer = new OurSoundPlayer();
        soundPlayer.initSounds(getActivity().getApplicationContext());

        mListView = (ListView) rootView.findViewById(R.id.list_view);

        // The fragment serves as both the call-click and the message-click listener.
        adapter = new DefaultAdapter(getActivity(), your_array_list, false, this, this);
        //Setting empty list view with text
        mListView.setEmptyView(rootView.findViewById(R.id.empty_list));
        mListView.setAdapter(adapter);
        Log.d("wicall","print 11");

        Log.d("wicall","print 12");
        contactlist = new ContactList(getActivity().getApplicationContext());
        Log.d("wicall","print 13");
        adapter.notifyDataSetChanged();



        // The Wi-Fi MAC, stored with a suffix on first run.
        WifiManager wifimanager=(WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifimanager.getConnectionInfo();
        mac = info.getMacAddress();

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        msgdb = new MSGDBHelper(getActivity());
        // Opens the message database so inserts from the receiver can write.
        msgdb.getWritableDatabase();

        Log.i("wicallrohit", "MAC address is " + sharedpreferences.getString(MAC, ""));
        Log.i("wicallrohit", "DEVICEID is " + sharedpreferences.getString(DEVICEID, ""));
        Log.i("wicallrohit", "EMAILID is " + sharedpreferences.getString(EMAILID, ""));



        // The ad counter gets a "0" default on its own.
        if (!sharedpreferences.contains(NUMADS))
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(NUMADS, "0");
            editor.commit();
        }

       // Defaults are written only when none of these nine keys exist; if any is present, the
       // stored values are loaded instead.
       if (!sharedpreferences.contains(Username) && !sharedpreferences.contains(Recv) && !sharedpreferences.contains(Trans)  && !sharedpreferences.contains(DND) && !sharedpreferences.contains(MAC) && !sharedpreferences.contains(RATE) && !sharedpreferences.contains(VOICECALLS)  && !sharedpreferences.contains(MESSAGES)  && !sharedpreferences.contains(FILESSHARED))
       {
           Log.i("wicallrohit", "Setting shared preferences");
           SharedPreferences.Editor editor = sharedpreferences.edit();

           editor.putString(Username, mydevicename);
           editor.putString(Recv, "on");
           editor.putString(Trans, "on");
           editor.putString(DND, "off");
           // Stores the MAC with ":88" appended; CALL_IS_CONNECTED_UAC checks the last two
           // characters of this value.
           editor.putString(MAC, mac + ":" + "88");
           editor.putString(RATE, "N");
           editor.putString(VOICECALLS, "0");
           editor.putString(MESSAGES, "0");
           editor.putString(FILESSHARED, "0");
           editor.putString(BUYOPTION, "0");

           TelephonyManager telephonyManager  = ((TelephonyManager)mContext.getSystemService(mContext.TELEPHONY_SERVICE));
           // Device id from TelephonyManager, sent with the signup and stats posts.
           String idvalue = telephonyManager.getDeviceId();
           editor.putString(DEVICEID, idvalue);



           editor.commit();


       }

        else
       {
           Log.i("wicallrohit", "Shared preferences are  set");
            // Stored name and switch states set the pause flags before the threads start.
            mydevicename = sharedpreferences.getString(Username,"");

            if (sharedpreferences.getString(Recv,"").equals("on")) {
              recvinterrupted=false;
            } else {
                recvinterrupted=true;
            }
            if (sharedpreferences.getString(Trans,"").equals("on")) {
                transinterrupted=false;
            } else {
                transinterrupted=true;
            }

            if (sharedpreferences.getString(DND,"").equals("on")) {
                settings_dnd = true;
            } else {
                settings_dnd = false;
            }



        }




        try {
            keyBytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }



        try {
            // Encrypts the device name. A name of up to 15 UTF-8 bytes gives one 16-byte block,
            // which Base64 turns into 24 characters plus a newline.
            cipherData = encryptData(mydevicename.getBytes("UTF-8"), keyBytes, ivBytes);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e3) {
            e3.printStackTrace();
        }
        byte[] encryptedText = android.util.Base64.encode(cipherData, android.util.Base64.DEFAULT);

        try {
            mydeviceencrypted = new String(encryptedText,"UTF-8");
            // Drops that trailing newline, leaving 24 characters in the example above.
            mydeviceencrypted = mydeviceencrypted.substring(0, mydeviceencrypted.length()-1);
        }
        catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }


        Log.i("wicallrohit", "MAC address after if is " + sharedpreferences.getString(MAC, ""));


        // Full-screen dialogs that cannot be dismissed with Back; their buttons are the only way
        // out.
        dialog_incoming_call =  new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog_incoming_call.setContentView(R.layout.recv_incoming_call);
        dialog_incoming_call.setCancelable(false);

        answer_incoming_call  =  (ImageButton)dialog_incoming_call.findViewById(R.id.take_call);
        hangup_incoming_call  =  (ImageButton)dialog_incoming_call.findViewById(R.id.end_call);
        incoming_callerid = (TextView)dialog_incoming_call.findViewById(R.id.call_num);

        dialog_incall =  new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog_incall.setContentView(R.layout.answer_call_pad);
        dialog_incall.setCancelable(false);

        dialog_dtmf =  new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog_dtmf.setContentView(R.layout.dtmf_key_send);
        dialog_dtmf.setCancelable(false);


        mute_active_call=(ImageButton)dialog_incall.findViewById(R.id.mute_call);
        activate_speaker = (ImageButton)dialog_incall.findViewById(R.id.speaker);
        answer_callerid = (TextView)dialog_incall.findViewById(R.id.call_num);
        call_time = (TextView)dialog_incall.findViewById(R.id.call_time);




        dtmf_pad_back = (ImageButton)dialog_dtmf.findViewById(R.id.dtmf_pad_back);
        dtmf_pad = (ImageButton)dialog_incall.findViewById(R.id.dtmf_pad);


        end_active_call  =  (ImageButton)dialog_incall.findViewById(R.id.hangup_active_call);


        init_dtmf_listener();
        // Swaps between the in-call dialog and the keypad; both stay tied to the same call_id.
        dtmf_pad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_incall.dismiss();
                dialog_dtmf.show();
            }
        });
        dtmf_pad_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_dtmf.dismiss();
                dialog_incall.show();
            }
        });

        end_active_call .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hangs up and stops the call timer.
                pjsua.pjsuaHangupcall();
                dialog_incall.dismiss();
                if (handlerset==true)
                {
                    timerHandler.removeCallbacks(timerRunnable);


                }

            }
        });

        mute_active_call.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles mute on call_id and flips the icon to match.
                if(mute_enabled==false) {
                    mute_active_call.setImageResource(R.drawable.unmute);
                    mute_active_call.setBackgroundResource(R.drawable.btn_undial);
                    pjsua.pjsuaCallMute(call_id);
                    mute_enabled = true;
                }
                else
                {
                    mute_active_call.setImageResource(R.drawable.mute);
                    mute_active_call.setBackgroundResource(R.drawable.btn_dial);
                    mute_enabled = false;
                    pjsua.pjsuaCallUnMute(call_id);

                }
            }
        });




        answer_incoming_call .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers with 200, routes audio to the earpiece, swaps to the in-call dialog and
                // starts the timer.
                pjsua.pjsuaCallAnswer(call_id, 200);

                am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_RINGTONE);
                am.setSpeakerphoneOn(false);
                am.setMode(AudioManager.MODE_IN_CALL);
                am.setSpeakerphoneOn(false);
                dialog_incoming_call.dismiss();
                dialog_incall.show();
                answer_callerid.setText(caller_id);
                timerHandler = new Handler();
                startTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                handlerset = true;


            }
        });

        hangup_incoming_call .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hangs up through pjsua and stops the timer if it was running.
                pjsua.pjsuaHangupcall();
                dialog_incall.dismiss();
                if (handlerset==true)
                {
                    timerHandler.removeCallbacks(timerRunnable);


                }
            }
        });

        TelephonyManager systemService = ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE));

        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Hide the speaker toggle on devices without telephony
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            activate_speaker.setVisibility(View.INVISIBLE);

        }
        else
        {
            // Toggles the speaker within in-call mode and flips the icon to match.
            activate_speaker.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(speaker_enabled==false) {
                        activate_speaker.setImageResource(R.drawable.unspeaker);
                        activate_speaker.setBackgroundResource(R.drawable.btn_undial);
                        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(true);
                        speaker_enabled = true;
                    }
                    else
                    {
                        activate_speaker.setImageResource(R.drawable.speaker);
                        activate_speaker.setBackgroundResource(R.drawable.btn_dial);
                        speaker_enabled = false;
                        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(false);

                    }
                }
            });
        }

        // Same broadcaster as in onNetworkAvailable: sends the current name every 3 seconds until
        // interrupted.
        transthread = new Thread() {

            public void run() {
                int server_port = 6090;
                while(true)
                {
                    String messageStr= mydevicename;
                    try {
                        Thread.sleep(3000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (!transinterrupted) {
                        try {
                            DatagramSocket s = new DatagramSocket();
                            InetAddress local = InetAddress.getByName(sharedpreferences.getString(BROADCAST, "255.255.255.255"));
                            int msg_length = messageStr.getBytes().length;
                            byte[] message = messageStr.getBytes();
                            DatagramPacket p = new DatagramPacket(message, msg_length, local, server_port);
                            s.send(p);
                            s.close();
                        } catch (Exception ex) {


                        }
                    }
                }

            }
        };
        transthread.start();
        trans_thread_running=true;

        // Same receiver loop as in onNetworkAvailable, but it returns without listening when no
        // context was stored.
        recvthread = new Thread() {

            public void run() {
                byte[] message = new byte[1500];
                Log.d("Wicall", "Starting thread for receive ");
                if (mContext!=null) {
                    WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    int ip = wifiInfo.getIpAddress();
                    ipAddress = Formatter.formatIpAddress(ip);
                    // Create a DatagramPacket to receive the UDP message
                    while (!isInterrupted()) {
                        try {
                            if (!recvinterrupted) {
                                DatagramPacket p = new DatagramPacket(message, message.length);
                                DatagramSocket s = new DatagramSocket(6090);
                                s.setBroadcast(true);
                                s.receive(p);

                                String text = new String(message, 0, p.getLength());

                                s.close();
                                finalText = text;
                                remoteip = p.getAddress().getHostAddress();

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        final DeviceModel dm = new DeviceModel(index, finalText, remoteip, -1);

                                        if (your_array_list.equals(null) || your_array_list.isEmpty()) {
                                            if (!dm.getip().equals(ipAddress) && !dm.getname().equals("(null)") && (!ipAddress.equals("0.0.0.0")) && your_array_list.size() == 0) {
                                                Log.d("wicall", "list size is 0 " + "sip:" + mydeviceencrypted + "@" + dm.getip());
                                                Log.d("wicall", " GOT IP IS 1 " + dm.getip() + " " + ipAddress);
                                                pjsua.pjsuaRegister(mydevicename, "2000", "sip:" + mydeviceencrypted + "@" + dm.getip(), "asterisk", "sip:" + dm.getip());
                                                your_array_list.add(dm);
                                                contactlist.setArrayList(your_array_list);
                                                index++;
                                                adapter.notifyDataSetChanged();
                                                mListView.invalidateViews();
                                                mListView.refreshDrawableState();

                                            }
                                        }

                                        boolean ipexists = false;
                                        for (DeviceModel dml : your_array_list) {

                                            if (dml.getip().equals(remoteip)) {
                                                ipexists = true;
                                                if (!dml.getname().equals(finalText) && !finalText.equals("(null)")) {
                                                    dml.setname(finalText);
                                                    adapter.notifyDataSetChanged();
                                                    mListView.invalidateViews();
                                                    mListView.refreshDrawableState();
                                                }

                                                break;
                                            }
                                        }


                                        if (!ipexists && !dm.getip().equals(ipAddress) && !dm.getname().equals("(null)") && (!ipAddress.equals("0.0.0.0"))) {

                                            your_array_list.add(dm);
                                            contactlist.setArrayList(your_array_list);

                                            pjsua.pjsuaRegister(mydevicename, "2000", "sip:" + mydeviceencrypted + "@" + dm.getip(), "asterisk", "sip:" + dm.getip());
                                            index++;
                                            adapter.notifyDataSetChanged();
                                            mListView.invalidateViews();
                                            mListView.refreshDrawableState();

                                        }

                                    }
                                });

                            }
                        } catch (Exception e) {
                            Log.d("Wicall", "error " + e.toString());
                        }
                    }
                }
            }
        };
        recvthread.start();
        recv_thread_running=true;

        // Set up a broadcast receiver to monitor network connectivity
        networkStateReceiver = new NetworkStatusReceiver(getActivity());
        // Network changes then call onNetworkAvailable or onNetworkUnavailable on this fragment.
        networkStateReceiver.addListener(this);
        getActivity().registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A floating button at the bottom right that opens the settings dialog.
        FloatingActionButton fabButton = new FloatingActionButton.Builder(getActivity())
                .withDrawable(getResources().getDrawable(R.drawable.settings_icon))
                .withButtonColor(Color.RED)
                .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 16, 16)
                .create();

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create_dialog();
            }
        });

        Log.i("wicallrohit","First run value is " + sharedpreferences.getString(FIRSTRUN,"") + " and email is " + sharedpreferences.getString(EMAILID,""));

            // The signup dialog comes back on each view creation until a successful signup stores
            // FIRSTRUN.
            if (!sharedpreferences.contains(FIRSTRUN)) {
                openDialog();
            }





        return rootView;
    }

    @Override
    public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
        // Only the dialog with request 7999 is handled; OK stores "1" under EMAILID.
        if (requestCode == REQUEST_CODE_VIEW) {
            Toast.makeText(getActivity(), "OK button clicked", Toast.LENGTH_SHORT).show();
            Log.i("wicallrohit","Positive button clicked");
            SharedPreferences.Editor editor = sharedpreferences.edit();

            editor.putString(EMAILID, "1");
            editor.commit();


        }
    }

    @Override
    public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
        if (requestCode == REQUEST_CODE_VIEW) {
            Toast.makeText(getActivity(), "Cancel button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a status string as a MESSAGE_RECEIVED_ACTION broadcast. MyHandler uses it for info and
     * error messages, which registerrecv's receiver then parses.
     */
    private void updateStatus(String output) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(MESSAGE_RECEIVED_ACTION);
        broadcastIntent.putExtra(MESSAGE_EXTRA, output);
        mContext.sendBroadcast(broadcastIntent, CONST.EVENTS);

    }

    /* Alert dialog handler */
    private static class MyHandler extends Handler {
        /**
         * Weak link to the fragment; once it has been collected, handleMessage drops messages.
         */
        private final WeakReference<ListViewsFragment> mTarget;

        public MyHandler(ListViewsFragment target) {
            mTarget = new WeakReference<ListViewsFragment>(target);
        }

        @Override
        public void handleMessage(Message m) {
            ListViewsFragment target = mTarget.get();

            if (target == null)
                return;

            // Debug strings are ignored; info and error strings become event broadcasts, and
            // errors are also logged.
            if (m.what == CONST.MSG_TYPE.STR_DEBUG.ordinal()) {

            } else if (m.what == CONST.MSG_TYPE.STR_INFO.ordinal()) {



                target.updateStatus((String) m.obj);
            } else if (m.what == CONST.MSG_TYPE.STR_ERROR.ordinal()) {
                target.updateStatus((String) m.obj);
                Log.e("pjsua", (String) m.obj);
            } else if (m.what == CONST.MSG_TYPE.CLI_STOP.ordinal()) {
                // A stop request destroys the native stack.
                pjsua.pjsuaDestroy();

                LOG.INFO(this, "Telnet Unavailable");
            } else if (m.what == CONST.MSG_TYPE.CLI_RESTART.ordinal()) {
                int status;
                // A restart request restarts it and logs a non-zero status.
                status = pjsua.pjsuaRestart();
                if (status != 0)
                    LOG.INFO(this, "Failed restarting telnet");
            } else if (m.what == CONST.MSG_TYPE.QUIT.ordinal()) {

                // Quit finishes the activity and kills the process.
                target.getActivity().finish();
                System.gc();
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.i("wicallrohit","ondestroyview called form listviewsfragment");


        // Posts the stored usage counters and ids to the server's update script. The result is
        // only logged.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("email", sharedpreferences.getString(EMAILID, ""));
        params.put("deviceid", sharedpreferences.getString(DEVICEID, ""));
        params.put("voicecalls", sharedpreferences.getString(VOICECALLS, ""));
        params.put("messages", sharedpreferences.getString(MESSAGES, ""));
        params.put("fileshared", sharedpreferences.getString(FILESSHARED, ""));
        params.put("buyoption", sharedpreferences.getString(BUYOPTION, ""));


        client.post(sharedpreferences.getString(SERVER, "http://203.0.113.10") + "/update.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                Log.i("pjsua", "http request started");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                Log.i("wicallrohit", "on destroyview http request on success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.i("pjsua", "http request on failure");
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                Log.i("pjsua", "http request on retry");
            }
        });


        // Unregisters both receivers and nulls them, so a later destroy does not unregister them
        // twice.
        if (filereceiver!=null)
        {
            getActivity().unregisterReceiver(filereceiver);
            filereceiver = null;

        }
        if (receiver!=null)
        {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }




        // Stops network callbacks to this fragment.
        getActivity().unregisterReceiver(networkStateReceiver);
        networkStateReceiver = null;



        // Interrupts and drops both discovery threads.
        if(transthread!=null) {
            transthread.interrupt();
            transthread = null;
        }
        if(recvthread!=null) {
            recvthread.interrupt();
            recvthread = null;
        }

        // Shuts down the native stack last, after the receivers and threads are gone.
        pjsua.pjsuaDestroy();



    }



    /* Callback interface from native */
    private static class MyCallback extends PjsuaAppCallback {
        /**
         * Weak link to the UI handler, so the native callback does not keep it alive.
         */
        private WeakReference<Handler> ui_handler;

        public MyCallback(Handler in_ui_handler) {
            set_ui_handler(in_ui_handler);
        }

        public void set_ui_handler(Handler in_ui_handler) {
            ui_handler = new WeakReference<Handler>(in_ui_handler);
        }

        /**
         * Forwards the start-up banner to the handler as info.
         */
        public void onStarted(String banner) {
            Handler ui = ui_handler.get();

            LOG.INFO(ui, banner);
        }

        public void onStopped(int restart) {
            Handler ui = ui_handler.get();
            Message msg;

            // A non-zero restart asks the handler to restart after 100 ms; otherwise it asks for a
            // stop after 100 ms.
            if (restart != 0) {
                LOG.INFO(ui, "Telnet Restarting");
                msg = Message.obtain(ui, CONST.MSG_TYPE.CLI_RESTART.ordinal());
                ui.sendMessageDelayed(msg, 100);
            } else {
                LOG.INFO(ui, "Telnet Stopping");
                msg = Message.obtain(ui, CONST.MSG_TYPE.CLI_STOP.ordinal());
                ui.sendMessageDelayed(msg, 100);
            }
        }

    }

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time split into parts. For 3725 s: hours 1, minutes 2, seconds 5, shown as
            // "1:2:05".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            long minutes = (seconds / 60) % 60;
            long hours = seconds / 3600;
            seconds = seconds % 60;

            call_time.setText(String.format("%d:%d:%02d", hours,minutes, seconds));

            // Runs again every 500 ms until a removeCallbacks call stops it.
            timerHandler.postDelayed(this, 500);

            // Trial limits on the seconds value. For example, an unrated trial call at 21 s hangs
            // up and shows the rating dialog, and a rated one is cut at 59 s with the upgrade
            // dialog.
            if(seconds>=59 && ratedversion==true &&fullversion==false)
            {

                pjsua.pjsuaHangupcall();
                init_buying_dialog();

            }
            else if(seconds>=20 && fullversion==false && ratedversion==false)
            {
                pjsua.pjsuaHangupcall();
                init_ratingbuying_dialog();
            }

        }
    };


    public static void updatestats(String pref)
    {
        // Counters are stored as strings: "4" becomes "5". A missing key counts from "0"; a
        // non-number throws NumberFormatException.
        int value = Integer.parseInt(sharedpreferences.getString(pref, "0"));
        value++;
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString(pref, String.valueOf(value));
        editor.commit();
    }


    private void openDialog()
    {

        // Custom layout with an e-mail field for signup.
        View subView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_signup_layout, null);

        // Get the custom dialog view
        final  EditText subEditText = (EditText) subView.findViewById(R.id.dialogEditText);

        // Set the custom view to alert dialog

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("WiCall Signup");
        builder.setView(subView);

        // Cannot be cancelled, so the user must enter something.
        builder.setCancelable(false);
        // Displaying a positive button with OK lable
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Handled by the button listener set below

            }
        });
        // Show the alert dialog

        AlertDialog alertDialog = builder.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

         // Replacing the button's click listener after show stops the automatic dismiss, so the
         // check below decides.
         alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
               .setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {

                            Boolean wantToCloseDialog = false;
                           // Empty input leaves the dialog open.
                           if(subEditText.getText().length() == 0)
                                wantToCloseDialog = false;
                           else{
                               wantToCloseDialog = true;


                               // Closes the dialog, then posts the e-mail and device id to the
                               // server's add script.
                               alertDialog.dismiss();
                               AsyncHttpClient client = new AsyncHttpClient();
                               RequestParams params = new RequestParams();
                               params.put("email", subEditText.getText().toString());
                               params.put("deviceid", sharedpreferences.getString(DEVICEID, ""));

                                Log.i("wicallrohit","Post variables are " + subEditText.getText().toString() + " " +  sharedpreferences.getString(DEVICEID, ""));

                               client.post(sharedpreferences.getString(SERVER, "http://203.0.113.10") + "/add.php", params, new AsyncHttpResponseHandler() {
                                   @Override
                                   public void onStart() {
                                       // called before request is started
                                       Log.i("pjsua", "http request started");
                                   }

                                   @Override
                                   public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                       // called when response HTTP status is "200 OK"
                                       Log.i("pjsua", "http request on success");
                                       // On success, stores the e-mail and FIRSTRUN, so signup is
                                       // not asked again.
                                       sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                                               Context.MODE_PRIVATE);
                                       SharedPreferences.Editor editor = sharedpreferences.edit();

                                       editor.putString(EMAILID, subEditText.getText().toString());
                                       editor.putString(FIRSTRUN,"1");
                                       editor.commit();
                                       ConnectivityManager connManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                                       NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                       WifiManager wifimanager=(WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                       WifiInfo info = wifimanager.getConnectionInfo();
                                       // On Wi-Fi, a toast names the network being searched.
                                       if (mWifi.isConnected()) {


                                           MyToast.show(getActivity().getApplicationContext(), "Looking for other WiCallers on " +  info.getSSID() + " WiFi network", true);
                                       }
                                       // Offers the demo screen after signup.
                                       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                       builder.setMessage("Click View to see how to use WiCall App.").setCancelable(false)
                                               .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int id) {
                                                       Intent intent = new Intent(getActivity(), DemoActivity.class);
                                                       startActivity(intent);
                                                   }
                                               }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                       AlertDialog alert = builder.create();
                                        alert.show();
                                   }

                                   // Failure stores nothing, so the signup dialog returns on the
                                   // next view creation.
                                   @Override
                                   public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                       // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                                       Log.i("pjsua", "http request on failure");
                                   }

                                   @Override
                                   public void onRetry(int retryNo) {
                                       // called when request is retried
                                       Log.i("pjsua", "http request on retry");
                                   }
                               });




                           }




                            // A non-empty entry was already dismissed above; an empty one keeps
                            // the dialog open.
                            if(wantToCloseDialog)
                               alertDialog.dismiss();
                            // else dialog stays open
                           }
                     });



    }



}
