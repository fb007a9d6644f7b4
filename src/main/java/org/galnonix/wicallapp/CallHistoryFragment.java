/*
 * Shows a list of device names read from the message database and opens a chat history screen for
 * the tapped name. newInstance stores a context in a static field, then returns a new fragment.
 * onCreateView inflates the layout and makes the back key send the task to the background. It then
 * opens the database helper and binds its device names to the list through an adapter held in a
 * static field. Tapping a row starts MessageHistory with that row's text as the CHATTER extra.
 * onCreate only prepares a two-entry menu label list.
 */
package org.galnonix.wicallapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.galnonix.wicallapp.font.FontelloTextView;
import org.galnonix.wicallapp.font.RobotoTextView;
import org.galnonix.wicallapp.model.DrawerItem;
import org.galnonix.wicallapp.model.MSGDBHelper;

public class CallHistoryFragment extends Fragment {
    public static final String LEFT_MENU_OPTION = "com.csform.android.uiapptemplate.LeftMenusActivity";

    public static final String LEFT_MENU_OPTION_1 = "Left Menu Option 1";

    public static final String LEFT_MENU_OPTION_2 = "Left Menu Option 2";

    /**
     * Extra keys and broadcast action names. CallingActivity declares the same values for the
     * extra, number and received-action strings, so intents built with either class's constants
     * match each other.
     */
    public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";

    public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";

    public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_IM_ACTION = "com.vaani.IM_RECEIVED_ACTION";
    public static final String MESSAGE_FILE_ACTION = "com.vaani.FILE_RECEIVED_ACTION";

    public static final String MESSAGE_REACHABLE = "com.vaani.REACHABLE";
    public static final String MESSAGE_UNREACHABLE = "com.vaani.UNREACHABLE";

    private List<String> mLeftMenus;
    private List<DrawerItem> mDrawerItems;

    private View view;

    private CharSequence mTitle;

    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private CharSequence mDrawerTitle;

    private ListView mListView;

    private List<String> mListViews;

    public static BroadcastReceiver receiver;

    private BroadcastReceiver filereceiver;

    public static BaseAdapter adapter;

    /**
     * Static, so every instance shares one adapter and the latest onCreateView replaces it with
     * one that wraps the freshly loaded contact_list.
     */
    public static ArrayAdapter<String> forwardlistadapter;

    public static OurSoundPlayer soundPlayer;

    MSGDBHelper msgdb;

    ListView list;

    int index = 0;

    String[] msg_array;

    ToneGen tonegen = null;

    boolean mute_enabled = false;

    boolean speaker_enabled = false;

    boolean dtmf_enabled = false;
    String[] msg_list;

    String display_name;

    String display_number;

    String contact_name;

    public static AudioManager am;

    SharedPreferences sharedpreferences;

    /**
     * Shared-preferences file name, followed by the key names, exposed as public constants.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String MAC = "userMac";
    public static final String Recv = "userRecv";
    public static final String Trans = "userTrans";
    public static final String RATE = "userRated";
    public static final String DND = "userDnd";
    public static final String Username = "userKey";
    String caller_id;

    String mac;

    int call_id;

    String remoteip;

    String Subs_num = null;

    Boolean user_info_received = false;

    TextView callerid;

    TextView answer_callerid;

    TextView call_time;

    TextView text1;

    TextView text2;

    TextView buytext;

    RobotoTextView vaanibutton;
    RobotoTextView vaanicellbutton;
    RobotoTextView vaanijoinbutton;
    RobotoTextView vaanicreditbutton;

    View vaaniButtondiv;
    View vaanicellButtondiv;
    View vaanijoinButtondiv;
    View vaanicreditButtondiv;

    FontelloTextView makecallvaani;
    FontelloTextView makecallcell;
    FontelloTextView makecallcredit;
    FontelloTextView addvaaniuser;
    RobotoTextView called_name;
    RobotoTextView dollarrate;
    RobotoTextView localrate;
    ImageView img;

    ImageButton hangup_button;
    ImageButton answer_button;
    ImageButton mute_active_call;
    ImageButton activate_speaker;
    ImageButton dtmf_pad;
    ImageButton dtmf_pad_back;
    ImageButton end_active_call;
    ImageButton zero_dtmf;
    ImageButton one_dtmf;
    ImageButton two_dtmf;
    ImageButton three_dtmf;
    ImageButton four_dtmf;
    ImageButton five_dtmf;
    ImageButton six_dtmf;
    ImageButton seven_dtmf;
    ImageButton eight_dtmf;
    ImageButton nine_dtmf;
    ImageButton star_dtmf;
    ImageButton pound_dtmf;

    Dialog dialog_dtmf;
    Dialog dialog_incall;
    Dialog dialog_settings;
    AlertDialog buydialog;
    AlertDialog ratebuydialog;
    Button dialog_close;
    Button settings_apply;
    Button settings_buy;
    EditText settings_name;
    boolean settings_dnd;
    Switch sw_dnd;
    Switch sw_nearbydev;
    Switch sw_showme;

    /**
     * Replaced on every onCreateView with the list from getAllDeviceNames. The ArrayAdapter keeps
     * a reference to this same list object rather than a copy, so the list and the adapter stay
     * tied together.
     */
    public static ArrayList<String> contact_list;

    public static ContactList contactlist;

    RobotoTextView called_number;
    TextView head_view;

    Intent intent;
    String json_string;

    private NetworkStatusReceiver networkStateReceiver;

    byte[] cipherData;

    byte[] keyBytes;
    byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    String key = "somekey";
    String base64Text;
    String plainText;
    String finalText;
    /**
     * Device model name reported by the platform, read once when the fragment object is
     * constructed.
     */
    String mydevicename = Build.MODEL;
    String mydeviceencrypted;
    DatagramSocket socket;
    String ipAddress;

    Thread recvthread;
    Thread transthread;
    boolean recvinterrupted = false;
    boolean transinterrupted = false;

    Handler timerHandler;
    long startTime = 0L;
    boolean handlerset = false;

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    Boolean wakelockon = false;

    boolean fullversion = false;
    boolean ratedversion = false;

    /**
     * Static, so it is shared by all instances and set only through newInstance.
     */
    private static Context mContext;

    /**
     * Stores the context in a static field. A later call overwrites the context for every
     * instance; the view is built with the fragment's own activity.
     */
    public static CallHistoryFragment newInstance(Context context) {
        mContext = context;
        return new CallHistoryFragment();
    }

    /**
     * Builds the menu label list with exactly two fixed entries. A fresh list is made on each
     * create, so a recreated fragment does not append duplicate entries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLeftMenus = new ArrayList<String>();
        mLeftMenus.add(LEFT_MENU_OPTION_1);
        mLeftMenus.add(LEFT_MENU_OPTION_2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("wicall", "on Activity created");
    }

    /**
     * Runs each time the view is built, so the database helper, contact list and adapter are
     * recreated on every call rather than reused from an earlier view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Empties the container before the new view is added to it, so views already in it do not
        // stay on screen next to this one.
        if (container != null) {
            container.removeAllViews();
        }
        View rootView = inflater.inflate(R.layout.fragment_left_menus, container, false);
        Log.d("wicall", "on  create view");


        Log.d("wicall", "print 1");
        // The root view has to be focusable and hold focus to receive key events. Without these
        // two calls the key listener below would not be called.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Back key sends the task to the background instead of closing it
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the back key is consumed. Returning false for any other key leaves it to
                // normal handling. The task stays in memory rather than the activity being
                // finished.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d("wicall", "BACK KEY DETECTED");
                    getActivity().moveTaskToBack(true);
                    ret = true;
                }
                return ret;
            }
        });

        Log.d("wicall", "print 2");

        Log.d("wicall", "print 3");

        Log.d("wicall", "print 4");

        Log.d("wicall", "print 5");


        Log.d("wicall", "print 6");

        Log.d("wicall", "print 7");




        Log.d("wicall", "print 8");


        Log.d("wicall", "print 9");
        Log.d("wicall", "print 10");

        mListView = (ListView) rootView.findViewById(R.id.list_view);
        // Called before the device names are read; the database it returns is not kept.
        msgdb = new MSGDBHelper(getActivity());
        msgdb.getWritableDatabase();

        contact_list = msgdb.getAllDeviceNames();

        // Each string in contact_list becomes one row in the list_white_text layout. The
        // fragment's own activity is used as the context here, not the static one set by
        // newInstance.
        forwardlistadapter = new ArrayAdapter<String>(getActivity(), R.layout.list_white_text, contact_list);
        mListView.setAdapter(forwardlistadapter);
        forwardlistadapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the string from the adapter at the tapped position, so it always matches
                // the row's text. For example, tapping the third row yields contact_list.get(2).
                String selectedItem = (String) parent.getItemAtPosition(position);
                Log.i("wicalluser", "Item clicked is : " + selectedItem);
                // MessageHistory receives the device name under the CHATTER key. It opens on top
                // of the current activity, which stays in the task underneath it.
                Intent i1 = new Intent(getActivity(), MessageHistory.class);
                i1.putExtra("CHATTER", selectedItem);
                startActivity(i1);
            }
        });

        return rootView;
    }
}
