/*
 * Runs the main screen of a peer-to-peer Wi-Fi calling app. It announces this device's name by UDP
 * broadcast on port 6090, listens on the same port for other devices, registers a SIP account
 * through the native pjsua bindings for each new peer, and shows the peers in a list. Status
 * strings that reach MyHandler are rebroadcast by updateStatus under MESSAGE_RECEIVED_ACTION, and
 * the receiver from registerrecv splits them on commas to drive peer bookkeeping, incoming calls
 * and messages, the in-call dialogs and the audio mode. SIP identities are the device name,
 * AES-encrypted by encryptData and Base64-encoded, and decryptData turns incoming ones back into
 * names. Both network threads, the receiver and the settings switches share the volatile pause
 * flags and the copy-on-write device list, and settings are kept in the MyPrefs shared
 * preferences.
 */
package org.galnonix.wicallapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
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

import org.galnonix.wicallapp.adapter.DefaultAdapter;
import org.galnonix.wicallapp.font.FontelloTextView;
import org.galnonix.wicallapp.font.RobotoTextView;
import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.DrawerItem;
import org.galnonix.wicallapp.model.MSGDBHelper;
import org.galnonix.wicallapp.view.FloatingActionButton;

/**
 * Serves as its own network-state listener and as both click listeners for the list adapter, so a
 * row's call control ends in OnCustomClick and its message control ends in OnMessageClick.
 */
public class NewsActivity extends ActionBarActivity implements 
    NetworkStatusReceiver.NetworkStateReceiverListener, OnCustomClickListener, OnMessageClickListener{

  public static final String LEFT_MENU_OPTION = "com.csform.android.uiapptemplate.LeftMenusActivity";
  public static final String LEFT_MENU_OPTION_1 = "Left Menu Option 1";
  public static final String LEFT_MENU_OPTION_2 = "Left Menu Option 2"; 
  /**
   * Extra key for the comma-separated status string in a MESSAGE_RECEIVED_ACTION broadcast; the
   * first field is an event tag and the later fields are its arguments.
   */
  public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
  public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";
  /**
   * Broadcast with a "chatter" extra holding the decrypted sender name when a text message
   * arrives.
   */
  public static final String MESSAGE_IM_ACTION = "com.vaani.IM_RECEIVED_ACTION";
  /**
   * Broadcast with "chatter" and "chatterip" when a re-registration succeeds for a listed peer;
   * MESSAGE_UNREACHABLE carries only "chatter" and is sent when a peer's registration times out.
   */
  public static final String MESSAGE_REACHABLE = "com.vaani.REACHABLE"; 
  public static final String MESSAGE_UNREACHABLE = "com.vaani.UNREACHABLE"; 
  public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";
  /**
   * Preference keys below hold strings: Recv, Trans and DND hold "on" or "off", RATE holds "Y" or
   * "N", and the value "nill" in any of them marks the set as invalid at startup.
   */
  public static final String MyPREFERENCES = "MyPrefs" ;
  public static final String Username = "userKey";
  public static final String Recv = "userRecv";
  public static final String Trans = "userTrans";
  public static final String DND = "userDnd";
  public static final String MAC = "userMac";
  public static final String RATE = "userRated";
  
  /**
   * Static so a single callback object outlives activity instances; init_lib creates it only when
   * it is still null.
   */
  private static MyCallback callback;
  /**
   * Passed to every LOG call and to the callback; its messages are turned into status broadcasts
   * by updateStatus.
   */
  private MyHandler ui_handler = new MyHandler(this);
  
  /**
   * Static so getList can hand out the peer list without an activity reference; it is refreshed
   * with setArrayList after each change to your_array_list.
   */
  public static ContactList contactlist;
  private ListView mDrawerList;
  
  private CharSequence mDrawerTitle;
  private CharSequence mTitle;
  String[] msg_list;
  String remoteip;
  private List<DrawerItem> mDrawerItems;
  /**
   * Id given to the next discovered device; a registration timeout renumbers the remaining devices
   * and leaves this at their count.
   */
  int index = 0;
  private DrawerLayout mDrawerLayout;
  private ActionBarDrawerToggle mDrawerToggle;
  private BroadcastReceiver receiver;
  private NetworkStatusReceiver networkStateReceiver;
  String finalText;
  String display_name;
  String display_number;
  TextView callerid;
  String caller_id;
  TextView answer_callerid;
  TextView call_time;
  
  String contact_name;
  String json_string;
  ListView list;
  BaseAdapter adapter;
  /**
   * Copy-on-write because the UI thread, the receiver and the settings code iterate it while
   * removing entries; each iterator walks a snapshot.
   */
  CopyOnWriteArrayList<DeviceModel> your_array_list;
  boolean mute_enabled = false;
  boolean speaker_enabled = false;
  boolean dtmf_enabled = false;
  String Subs_num = null;
  Boolean user_info_received = false;
  /**
   * Read by the two background threads, hence volatile; true pauses receiving (recvinterrupted) or
   * broadcasting (transinterrupted) without stopping the thread.
   */
  volatile boolean recvinterrupted=false;
  volatile boolean transinterrupted=false;
  Thread recvthread;
  Thread transthread;
  /**
   * Call id from the last CALL_IS_INCOMING or CALL_IS_EARLY_UAC event; mute, unmute and DTMF all
   * act on it.
   */
  int call_id;
  ImageButton mute_active_call;
  ImageButton answer_button;
  ImageButton hangup_button;
  ImageButton end_active_call;
  ImageButton activate_speaker;
  RobotoTextView called_name;
  RobotoTextView called_number;
  ImageButton dtmf_pad;
  ImageButton dtmf_pad_back;
  AudioManager am;
  Dialog dialog_incall;
  Dialog dialog_dtmf;
  OurSoundPlayer soundPlayer;
  long startTime = 0;
  /**
   * Becomes true once CALL_IS_CONNECTED_UAC creates timerHandler; every removeCallbacks is guarded
   * by it because timerHandler is null before the first connected call.
   */
  boolean handlerset = false;
  Handler timerHandler;
  byte[] cipherData;
  byte[] keyBytes;
  /**
   * Base64 of the encrypted device name with its trailing newline removed; it is the user part of
   * every SIP URI this device registers or calls.
   */
  String mydeviceencrypted;
  String plainText;
  String base64Text;
  String ipAddress;
  TextView text1;
  TextView text2;
  DatagramSocket socket;
  /**
   * Sixteen bytes, one AES block; encryptData and decryptData both take it, so names round-trip
   * only when both ends use the same IV and key.
   */
  byte[] ivBytes =    {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
  		               0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
  ImageView img;
  AnimationDrawable frameAnimation;
  TextView head_view;
  FontelloTextView addvaaniuser;
  FontelloTextView makecallcredit;
  FontelloTextView makecallcell;
  FontelloTextView makecallvaani;
  /**
   * Stored with a two-character suffix; the full version is detected when the stored value ends in
   * "99".
   */
  String mac;
  String mydevicename = Build.MODEL;
  String key = "somekey";
  
  Dialog dialog_settings;
  Switch sw_dnd;
  Switch sw_nearbydev;
  Switch sw_showme;
  EditText settings_name;
  Button dialog_close;
  Button settings_apply;
  Button settings_buy;
  /**
   * Mirrors the DND switch; the incoming-call check reads the DND preference directly, not this
   * field.
   */
  boolean settings_dnd;
  RobotoTextView vaanibutton;
  RobotoTextView vaanicellbutton;
  RobotoTextView vaanicreditbutton;
  RobotoTextView vaanijoinbutton;
  View vaaniButtondiv;
  View vaanicellButtondiv;
  View vaanicreditButtondiv;
  View vaanijoinButtondiv;
  TextView buytext;
  RobotoTextView localrate;
  RobotoTextView dollarrate;
  AlertDialog buydialog;
  
  ToneGen tonegen=null;
  ImageButton one_dtmf;
  ImageButton two_dtmf;
  ImageButton three_dtmf;
  ImageButton four_dtmf;
  ImageButton five_dtmf;
  ImageButton six_dtmf;
  ImageButton seven_dtmf;
  ImageButton eight_dtmf;
  ImageButton nine_dtmf;
  ImageButton zero_dtmf;
  ImageButton star_dtmf;
  ImageButton pound_dtmf;
  String[] msg_array;
  MSGDBHelper msgdb;
  SharedPreferences sharedpreferences;
  PowerManager powerManager;
  Boolean wakelockon = false;
  PowerManager.WakeLock wakeLock;
  /**
   * Set when an outgoing call connects; together with ratedversion it picks the talk-time limit in
   * timerRunnable.
   */
  boolean fullversion = false;
  boolean ratedversion = false;
  AlertDialog ratebuydialog;
	
  /**
   * Returns a plain object on which onCreate has never run, so all views, the adapter and the
   * threads are unset on it.
   */
  public static NewsActivity newInstance() {
    return new NewsActivity();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Fills the device list and its adapter before any thread runs, because the receive thread
    // posts work that reads both.
    setContentView(R.layout.activity_cdr);
    your_array_list = new CopyOnWriteArrayList<DeviceModel>();
    
    // Loads and starts the native SIP library first, so the later register, call and answer calls
    // have a running stack.
    init_lib();
    // Broadcasts are not sticky, so status broadcasts sent before this registration are not seen
    // by the receiver.
    registerrecv();

    img=(ImageView)findViewById(R.id.load_img);
    soundPlayer=new OurSoundPlayer();
    soundPlayer.initSounds(getApplicationContext());
    
    // The layout must give load_img an AnimationDrawable background, or this cast fails.
    frameAnimation = (AnimationDrawable) img.getBackground();
	frameAnimation.start();
	
	head_view = (TextView) findViewById(R.id.textView1);
	
   list = (ListView) findViewById(R.id.device_listview);
   // The activity is passed twice, once as each click listener, so row clicks come back to
   // OnCustomClick and OnMessageClick.
   adapter = new DefaultAdapter(this ,your_array_list, false, this, this);
   list.setAdapter(adapter);
   contactlist = new ContactList(getApplicationContext());
  
   
   adapter.notifyDataSetChanged();
   
   WifiManager wifimanager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

   WifiInfo info = wifimanager.getConnectionInfo();  
   mac = info.getMacAddress();
   sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
   
   msgdb = new MSGDBHelper(this);
   
   // Opens the message database now so that it is created or upgraded before the first insertMsg.
   msgdb.getWritableDatabase();
   
   // Stored settings are used only when all six keys exist, none holds "nill", and RATE is not
   // "N". Because the else branch stores RATE as "N", startup keeps taking the else branch until
   // the rating dialog writes "Y".
   if (sharedpreferences.contains(Username) && sharedpreferences.contains(Recv)&& sharedpreferences.contains(Trans)
           && sharedpreferences.contains(DND) && sharedpreferences.contains(MAC) && sharedpreferences.contains(RATE)
           && !sharedpreferences.getString(Username, "").equals("nill") && !sharedpreferences.getString(Recv, "").equals("nill")
           && !sharedpreferences.getString(Trans, "").equals("nill")
           && !sharedpreferences.getString(DND, "").equals("nill") && !sharedpreferences.getString(MAC, "").equals("nill") 
           && !sharedpreferences.getString(RATE, "").equals("N")) {
	       mydevicename = sharedpreferences.getString(Username, "");
	       head_view.setText(mydevicename+"'s WiCall");
	       
	       // Maps the stored switches onto the pause flags: "on" leaves the thread running, and
	       // any other value, including a missing one, pauses it.
	       if(sharedpreferences.getString(Recv, "").equals("on"))
 	      {
 	    	  recvinterrupted=false;	    	  
 	      }
 	      else
 	      {      	 
 	    	 recvinterrupted=true;
 	      }
	       if(sharedpreferences.getString(Trans, "").equals("on"))
 	      {
	    	  transinterrupted=false;	    
 	      }
 	      else
 	      {      	 
 	    	 transinterrupted=true;
 	      }
	       if(sharedpreferences.getString(DND, "").equals("on"))
 	      {
	    	  settings_dnd=true;
 	      }
 	      else
 	      {      	 
 	    	 settings_dnd=false;
 	      }
   }
   else
   {      	 
  	 // Writes the defaults: model name, both threads on, DND off, RATE "N". The pause flags keep
  	 // their false initial values, so both threads run.
  	 SharedPreferences.Editor editor = sharedpreferences.edit();
     editor.putString(Username, mydevicename);
     editor.putString(Recv, "on");
     editor.putString(Trans, "on");
     editor.putString(DND, "off");
     // The MAC string gets the suffix ":88", so its last two characters are "88" and not the "99"
     // that marks the full version.
     editor.putString(MAC, mac+":88");
     editor.putString(RATE, "N");
     editor.commit();
     head_view.setText(mydevicename+"'s WiCall");
   }
    
   try {
		keyBytes = key.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
   try {
		// If encryption throws, cipherData stays null and the Base64 step below receives null.
		cipherData = encryptData(mydevicename.getBytes("UTF-8"),keyBytes,ivBytes);
	}  catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e3) {
		e3.printStackTrace();
	}
	// Example: a 10-byte name pads to one 16-byte AES block, which Base64 turns into 24 characters
	// plus the newline that is cut off below.
	byte[] encryptedText = Base64.encode(cipherData,Base64.DEFAULT);
		
		try {
			mydeviceencrypted = new String(encryptedText, "UTF-8");
			// drop the trailing newline that Base64.DEFAULT appends
			mydeviceencrypted = mydeviceencrypted.substring(0, mydeviceencrypted.length()-1);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	
	
    // Both full-screen dialogs are built once here and reused for every call, so their button
    // state must be reset after each call.
    dialog_incall = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    dialog_incall.setContentView(R.layout.answer_call_pad);
    
    dialog_dtmf = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    dialog_dtmf.setContentView(R.layout.dtmf_key_send);
   
    mute_active_call = (ImageButton)dialog_incall.findViewById(R.id.mute_call);
    activate_speaker = (ImageButton)dialog_incall.findViewById(R.id.speaker);
    answer_callerid = (TextView)dialog_incall.findViewById(R.id.call_num);
    call_time = (TextView)dialog_incall.findViewById(R.id.call_time);
    dtmf_pad_back = (ImageButton)dialog_dtmf.findViewById(R.id.dtmf_pad_back);
    dtmf_pad = (ImageButton)dialog_incall.findViewById(R.id.dtmf_pad);
    end_active_call = (ImageButton)dialog_incall.findViewById(R.id.hangup_active_call);
    
    // Binds the twelve keypad buttons of dialog_dtmf; it must run after dialog_dtmf has its
    // content view.
    init_dtmf_listener();
    // The keypad and the call screen replace each other, so only one of the two dialogs shows at a
    // time.
    dtmf_pad.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            dialog_incall.dismiss();
            dialog_dtmf.show();
        }
    });
    dtmf_pad_back.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            dialog_dtmf.dismiss();
            dialog_incall.show();
        }
    });
    
    // Hangs up, closes the call screen and stops the on-screen timer if one was ever created.
    end_active_call.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	 pjsua.pjsuaHangupcall();
        	 dialog_incall.dismiss();
        	 
         if(handlerset)
         timerHandler.removeCallbacks(timerRunnable);
   }
 }); 
    
    // Toggles mute on call_id and swaps the icon and background so the button shows the opposite
    // action.
    mute_active_call.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	if(!mute_enabled)
        	          	{
        		           mute_active_call.setImageResource(R.drawable.unmute);
        		           mute_active_call.setBackgroundResource(R.drawable.btn_undial);
        		           pjsua.pjsuaCallMute(call_id);
        		           mute_enabled=true;
        	           	}
        	           else
        	           	{
        	        		mute_active_call.setImageResource(R.drawable.mute);
        	        		mute_active_call.setBackgroundResource(R.drawable.btn_dial);
        	        		mute_enabled=false;
        	        		pjsua.pjsuaCallUnMute(call_id);
        	           	}
        }
    });

	TelephonyManager systemService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	TelephonyManager manager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	// Devices without telephony hide the speaker button and get no listener;
	// reset_buttons_and_audio_mode skips the speaker there as well.
	if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
   {
  	    activate_speaker.setVisibility(View.INVISIBLE);
		  		  
   }
	else
	{ 
    activate_speaker.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	if(!speaker_enabled)
    	{
    		activate_speaker.setImageResource(R.drawable.unspeaker);
    		activate_speaker.setBackgroundResource(R.drawable.btn_undial);
    		// Switches to in-call audio before routing to the speaker; turning the speaker off
    		// keeps the in-call mode.
    		am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    		am.setMode(AudioManager.MODE_IN_CALL);
    		am.setSpeakerphoneOn(true);
    		speaker_enabled=true;
    	}
    	else
       {
    	  activate_speaker.setImageResource(R.drawable.speaker);
   		  activate_speaker.setBackgroundResource(R.drawable.btn_dial);
   		  speaker_enabled=false;
   		  am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	      am.setMode(AudioManager.MODE_IN_CALL);
	      am.setSpeakerphoneOn(false);
   			
       }
       }
        });
    
    }
	 // announce this device name by UDP broadcast every 3 seconds
	 transthread= new Thread()
	  {
	     @Override
	     public void run()
	     {         
	    	 // Same port the receive thread binds, so every device both announces and listens on
	    	 // 6090.
	    	 int server_port = 6090;
	    	 DatagramPacket p;
	            while(true)
	  	      {
	  	    String messageStr=mydevicename;  	   
	                try {
						// Sleeps first, so the first announcement goes out about three seconds
						// after start; an interrupt during the sleep ends the thread.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
	  	      // While paused the loop still wakes every three seconds but sends nothing.
	  	      if(!transinterrupted)
	                try
	  	      {
	                     // A new socket per round, closed after the send; any failure skips that
	                     // round only.
	                     DatagramSocket s = new DatagramSocket();
	                     // Target address comes from the preference stored under
	                     // ListViewsFragment.BROADCAST, falling back to the limited broadcast
	                     // address.
	                     InetAddress local = InetAddress.getByName(sharedpreferences.getString(ListViewsFragment.BROADCAST, "255.255.255.255"));
		  		         // The payload is the plain device name in the platform charset, with no
		  		         // framing, so the receiver takes the whole datagram as the name.
		  		         byte[] message = messageStr.getBytes();
		  		         int msg_length=message.length;
		  		         p = new DatagramPacket(message, msg_length,local,server_port);
		  		         s.send(p);
		  		         s.close();
	                }
	   	                catch(Exception e)
	   	                  {
	   	                	// a failed broadcast is retried on the next round
	   	                   }
	   	          }
	   	   }
	 };
	 transthread.start();
  	
	 // listen for broadcasts of nearby devices and keep the device list up to date
	 recvthread=new Thread(new Runnable() 
	   {
			public void run( ) 
			{
			// One 1500-byte buffer is reused; a longer datagram is cut to the buffer size by
			// DatagramSocket.
			byte[] message = new byte[1500];
		    Log.d("Wicall", "Starting thread for receive ");
		    WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		    // Read once when the thread starts; onNetworkAvailable refreshes ipAddress later.
		    int ip = wifiInfo.getIpAddress();
		    ipAddress = Formatter.formatIpAddress(ip);
		    
			// Runs until the thread's interrupted status is set; onDestroy sets it.
			while(!Thread.currentThread().isInterrupted())
	         {
			try {
				if(!recvinterrupted)
				{
			                		 DatagramPacket p = new DatagramPacket(message, message.length);
			               		     // Binds port 6090 for each packet and closes it after one
			               		     // receive; if the bind or receive throws, the catch below
			               		     // logs it and the loop tries again.
			               		     DatagramSocket s = new DatagramSocket(6090);
			               		     s.setBroadcast(true);
			               		     s.receive(p);
			                  // Only p.getLength() bytes are decoded, so leftovers from a longer
			                  // earlier packet in the shared buffer are ignored.
			                  String text = new String(message, 0, p.getLength());
			                   s.close();
			                  // The sender's name and address reach the UI-thread runnable through
			                  // these fields.
			                  finalText=text;
			             	remoteip=p.getAddress().getHostAddress();
			        	   
			               // List changes and adapter refreshes run on the UI thread, which the
			               // adapter and ListView need.
			               runOnUiThread(new Runnable()
					       {
			              @Override
			        	public void run() 
					   {
			               // The fourth argument is -1 until an ACC_INFO event calls setacc on
			               // this entry.
			               DeviceModel dm=new DeviceModel(index,finalText,remoteip,-1);
			             
			             // First-device case: only when the list is empty and the packet is not
			             // from this device, does not carry the name "(null)", and this device has
			             // an address.
			             if((your_array_list.equals(null)||your_array_list.isEmpty())&&(!dm.getip().equals(ipAddress)&&!dm.getname().equals("(null)")&&!ipAddress.equals("0.0.0.0"))&&(your_array_list.size()==0))
	                        {
	                              // Registers a SIP account whose identity URI is this device's
	                              // encrypted name at the peer's address.
	                              pjsua.pjsuaRegister(mydevicename, "2000", "sip:"+mydeviceencrypted+"@"+dm.getip(), "asterisk", "sip:"+dm.getip()); 
	                              your_array_list.add(dm);
	                              contactlist.setArrayList(your_array_list);
	                              index=index+1;
	
	                              adapter.notifyDataSetChanged();
	                              list.invalidateViews();
	                              list.refreshDrawableState();
	                        }
								
						     boolean ipexists = false;
							
					          for(DeviceModel dml:your_array_list)
						        	   
				              {
			                          if(dml.getip().equals(remoteip))
			                          {
			                        	   ipexists=true;
			                      	      if(!dml.getname().equals(finalText)&&!finalText.equals("(null)"))
	                              	      {
	                               		      dml.setname(finalText);

	                               		       adapter.notifyDataSetChanged();
	                                           list.invalidateViews();
	                                           list.refreshDrawableState();
	                               		       
	                               	       }
	                               	      break;
			                          }
							}
			              // Adds any other new address with the same self and "(null)" filters,
			              // registering after adding (the reverse of the first-device branch).
			              if(ipexists==false&&(!dm.getip().equals(ipAddress)&&!dm.getname().equals("(null)")&&!ipAddress.equals("0.0.0.0")))
			              {
                              your_array_list.add(dm);
                              contactlist.setArrayList(your_array_list);
                              pjsua.pjsuaRegister(mydevicename, "2000", "sip:"+mydeviceencrypted+"@"+dm.getip(), "asterisk", "sip:"+dm.getip()); 
                              index=index+1;

                              adapter.notifyDataSetChanged();
                              list.invalidateViews();
                              list.refreshDrawableState();
				              }
			           
					   }
					   });
				}
		  }
		     catch(Exception e)
		     {
		   	   // Any exception, bind failures included, is logged and the loop continues.
		   	   Log.d("Wicall", "error "+e.toString());
		     }
          }
	      }
		});
	     recvthread.start();
	     
	     networkStateReceiver = new NetworkStatusReceiver(this);
		 networkStateReceiver.addListener(this);
		 // Listens for connectivity changes; onNetworkAvailable and onNetworkUnavailable pause and
		 // resume both threads.
		 this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	
		// Floating button at the bottom right that opens the settings dialog.
		FloatingActionButton fabButton = new FloatingActionButton.Builder(this)
	        .withDrawable(getResources().getDrawable(R.drawable.settings_icon))
	        .withButtonColor(Color.RED)
	        .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
	        .withMargins(0, 0, 16, 16)
	        .create();
	    
		fabButton.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
              create_dialog();
				}
		});	 

}


/**
 * Encrypts with AES in CBC mode with PKCS7 padding. The key is copied into a zeroed 32-byte array,
 * which gives an AES-256 key: a 7-byte key fills bytes 0 to 6 and leaves the rest zero, and a key
 * longer than 32 bytes is cut at 32.
 */
byte[] encryptData(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{

	int FBENCRYPT_BLOCK_SIZE = 16;
    int FBENCRYPT_KEY_SIZE = 32;
	byte[] cKey = new byte[FBENCRYPT_KEY_SIZE];
	Arrays.fill(cKey, (byte) 0);
	int num = FBENCRYPT_KEY_SIZE;
	if (key.length < num) {
			num = key.length;
	}
	System.arraycopy(key, 0, cKey, 0, num);
	
	byte[] cIv = new byte[FBENCRYPT_BLOCK_SIZE];
	Arrays.fill(cIv, (byte) 0);
	// A null iv gives an all-zero IV; a non-null iv must be at most 16 bytes, or arraycopy throws.
	if (iv != null)
			System.arraycopy(iv, 0, cIv, 0, iv.length);

	Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	SecretKeySpec skeySpec;

	skeySpec = new SecretKeySpec(cKey, "AES");
	IvParameterSpec ivParameterSpec = new IvParameterSpec(cIv);

	aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

	// Output length is the next multiple of 16 above the input, since PKCS7 always adds padding:
	// 10 bytes become 16 and 16 bytes become 32.
	byte[] byteCipherText = aesCipher.doFinal(data);

	return byteCipherText; 
}


/**
 * Inverse of encryptData with the same key and IV padding rules; input that is not from a matching
 * key, IV and encryption fails the padding check and throws BadPaddingException.
 */
byte[] decryptData(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{

	int FBENCRYPT_BLOCK_SIZE = 16;
    int FBENCRYPT_KEY_SIZE = 32;
	byte[] cKey = new byte[FBENCRYPT_KEY_SIZE];
	Arrays.fill(cKey, (byte) 0);
	int num = FBENCRYPT_KEY_SIZE;
	if (key.length < num) {
			num = key.length;
	}
	System.arraycopy(key, 0, cKey, 0, num);
	
	byte[] cIv = new byte[FBENCRYPT_BLOCK_SIZE];
	Arrays.fill(cIv, (byte) 0);
	if (iv != null)
			System.arraycopy(iv, 0, cIv, 0, iv.length);

	Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	SecretKeySpec skeySpec;

	skeySpec = new SecretKeySpec(cKey, "AES");
	IvParameterSpec ivParameterSpec = new IvParameterSpec(cIv);

	aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

	byte[] byteCipherText = aesCipher.doFinal(data);

	return byteCipherText; 
}


/**
 * Builds and registers the receiver for status strings. Each branch matches the first comma field
 * exactly, and unknown tags are ignored.
 */
void registerrecv()
{
	 
receiver = new BroadcastReceiver() {
  @Override
  public void onReceive(Context context, Intent intent) 
  {
	  String message = intent.getExtras().getString(MESSAGE_EXTRA);
	  // Fields are split on every comma, so a message body containing commas spans several
	  // entries; the MESSAGE branch splits again with a limit.
	  msg_list = message.split(",");
	  if(msg_list[0].equals("REG_AGAIN_SUCCESS"))
     {
	   // Only account ids from 1 to 499 are handled; for a match it requests account info and
	   // announces the peer as reachable.
	   if(Integer.parseInt(msg_list[1])>0&&Integer.parseInt(msg_list[1])<500)
	    {
		  
		   pjsua.pjsuaGetAccInfo(Integer.parseInt(msg_list[1]));
	
    	 
          for(DeviceModel dml:your_array_list)
              {
        	     if(dml.getacc()==Integer.parseInt(msg_list[1]))
        	     {
        		    Intent broadcastmsgIntent = new Intent();
                	broadcastmsgIntent.setAction(MESSAGE_REACHABLE);
                	broadcastmsgIntent.putExtra("chatter", dml.getname());
                	broadcastmsgIntent.putExtra("chatterip", dml.getip());
                	sendBroadcast(broadcastmsgIntent, CONST.EVENTS);
        		  break;
        	      }
              }
	    }
     }
	  else if(msg_list[0].equals("REG_TIMED_OUT"))
  	    {
    	  // Pauses the receive thread while the timed-out peer is removed and the ids are
    	  // renumbered; both branches below clear the pause.
    	  recvinterrupted=true;
		  // Removing inside this loop is allowed because the copy-on-write iterator walks a
		  // snapshot; the break stops after the first match.
		  for(DeviceModel dml:your_array_list)
      	   {
      		  if(dml.getacc()==Integer.parseInt(msg_list[1]))
      		   {
            		   
      		       your_array_list.remove(dml);
      	           contactlist.setArrayList(your_array_list);
      	           pjsua.pjsuaUnregister(Integer.parseInt(msg_list[1]));
      	           
      	           Intent broadcastmsgIntent = new Intent();
                   broadcastmsgIntent.setAction(MESSAGE_UNREACHABLE);
                   broadcastmsgIntent.putExtra("chatter", dml.getname());
                   sendBroadcast(broadcastmsgIntent, CONST.EVENTS);
                   
	               break;
      	      }
      	    }
	      
		  // Renumbers ids from zero. Trace: with ids 0, 1 and 2, removing 1 leaves two entries
		  // that become 0 and 1, and index ends at 2, the id for the next device.
		  if(!your_array_list.equals(null)&&!your_array_list.isEmpty())
	             
    	  {
		            index = 0;
    	            for(DeviceModel dml:your_array_list)
                      {
            	     
            	         dml.setId(index);
            	         your_array_list.set(index, dml);
            	         index=index+1;
                   
                      }
    	     
                   
                 	adapter.notifyDataSetChanged();
                 	list.invalidateViews();
                 	list.refreshDrawableState();
                 	recvinterrupted=false;
              }
  	       else
  	       {
  		      adapter.notifyDataSetChanged();
              list.invalidateViews();
              list.refreshDrawableState();
              index = 0;
              recvinterrupted=false;
           }
	 				   
  	    }
	  else if(msg_list[0].equals("ACC_INFO"))
      {
		   // Field 1 holds a URI or address that must contain the device's IP, and field 2 holds
		   // the account id; only the first matching entry is updated.
		   for(DeviceModel dml:your_array_list)
	         {
		          if(msg_list[1].contains(dml.getip()))
		          {
		        	  dml.setacc(Integer.parseInt(msg_list[2]));
		          
                      break;
		          }
	         }
	   
      }
	  else if(msg_list[0].equals("REG_WRONG_PWD"))
	  {
	      // After OK the receiver is unregistered and nulled, so no later status events are
	      // handled for the rest of this activity's life.
	      AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewsActivity.this);
		  alertDialog.setTitle("Error");
		  alertDialog
		                .setMessage("Username or Password is incorrect.Please try again.")
		                .setCancelable(false)
		                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog,int id) {
		                     if(receiver != null)
		                            unregisterReceiver(receiver);
		                     receiver = null;
		                 }
		                 });
		                 AlertDialog alertDialogbuilder = alertDialog.create();

		                 // show alert
		                 alertDialogbuilder.show();   
          
		 }
	 else if(msg_list[0].equals("REG_USER_UNKNOWN"))
	  {
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewsActivity.this);
		  alertDialog.setTitle("Error");
		  alertDialog
		                .setMessage("Username does not exists.")
		                .setCancelable(false)
		                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog,int id) {
		                     if(receiver != null)
		                            unregisterReceiver(receiver);
		                     receiver = null;
		                 }
		                 });

		                 AlertDialog alertDialogbuilder = alertDialog.create();

		                 // show alert
		                 alertDialogbuilder.show();          
         
		 }
	 else if(msg_list[0].equals("REG_SERVICE_DOWN"))
	  {
		  // Closes whichever call dialog is showing and returns buttons and audio to idle.
		  if(dialog_dtmf.isShowing())
		  {
			  dialog_dtmf.dismiss();
		  
		  }
		  if(dialog_incall.isShowing())
		  {
			 
			  dialog_incall.dismiss();
		 
         }
		  reset_buttons_and_audio_mode();
		  
	 }
	 else if(msg_list[0].equals("CALL_IS_DISCONNECTED_UAC"))
        {
		 // Outgoing call ended: stop the timer, close the call screen, reset audio.
		 if(handlerset)
         timerHandler.removeCallbacks(timerRunnable);
         dialog_incall.dismiss();
         
         reset_buttons_and_audio_mode();
        }
	 else if(msg_list[0].equals("CALL_IS_DISCONNECTED_UAS"))
	 {
		
	 }
	 else if(msg_list[0].equals("CALL_DISCONNECTED"))
  	    {
		 // Status "200" closes the call screen. Any other status with field 3 equal to "0" shows
		 // field 2 in an InfoAlert. Other cases only stop the timer and reset audio.
		 if(msg_list[1].equals("200"))
		 {
			 if(handlerset)
		         timerHandler.removeCallbacks(timerRunnable);
			 dialog_incall.dismiss();
	         
			 reset_buttons_and_audio_mode();
			  
		 }
		 else if(!msg_list[1].equals("200")&&msg_list[3].equals("0") )
		 {
			 if(handlerset)
		         timerHandler.removeCallbacks(timerRunnable);
			 InfoAlert alert = new InfoAlert();
		     alert.show(msg_list[2], NewsActivity.this);
		     reset_buttons_and_audio_mode();
		     
		 }
		 else
		 {
			 if(handlerset)
		         timerHandler.removeCallbacks(timerRunnable);
		     reset_buttons_and_audio_mode(); 
	
		 }
  	    }	 
	  else if(msg_list[0].equals("MESSAGE"))
	  {
		  byte[] decrypted = null;
		  caller_id = msg_list[1].substring(msg_list[1].indexOf(":")+1);
		  caller_id = caller_id.substring(0, caller_id.indexOf("@"));
		  
		  try {
			// Base64-decodes and decrypts that user part; if either step fails, decrypted stays
			// null and caller_id keeps the Base64 text.
			decrypted = decryptData(Base64.decode(caller_id.getBytes("UTF-8"),Base64.DEFAULT),key.getBytes("UTF-8"),ivBytes);
		  } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
			e.printStackTrace();
		  }
		  try {
			if (decrypted != null)
				caller_id = new String(decrypted,"UTF-8");
		  } catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		  }
		  
		  
		  // Ringtone mode with the speaker on, so the alert sound plays aloud.
		  am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	      am.setMode(AudioManager.MODE_RINGTONE);
	      am.setSpeakerphoneOn(true);
		  Notify("WiCall", "Incoming message from " + caller_id);
		  soundPlayer.playSound(getApplicationContext(), 1);
		  // Splitting with limit 3 keeps commas in the body. Example: "MESSAGE,sip:x@y,hi, there"
		  // stores "hi, there".
		  msgdb.insertMsg(caller_id, DateFormat.getDateTimeInstance().format(new Date()), message.split(",", 3)[2], "00:00:00", "2S", "N");
		  adapter.notifyDataSetChanged();
		  Intent broadcastmsgIntent = new Intent();
		  broadcastmsgIntent.setAction(MESSAGE_IM_ACTION);
		  broadcastmsgIntent.putExtra("chatter", caller_id);
		  sendBroadcast(broadcastmsgIntent, CONST.EVENTS);
		  
	  }
	  else if(msg_list[0].equals("CALL_IS_INCOMING"))
  	    {
		   // Reloads preferences so a DND change from the settings dialog is seen.
		   sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		   byte[] decrypted = null;
		   call_id=Integer.parseInt(msg_list[1]);
		   // The caller URI comes from the native stack for this call id and is decoded the same
		   // way as in the MESSAGE branch.
		   caller_id = pjsua.pjsuaGetCallerid(call_id);
		   caller_id = caller_id.substring(caller_id.indexOf(":")+1);
		   caller_id = caller_id.substring(0, caller_id.indexOf("@"));
		   
		   try {
			decrypted = decryptData(Base64.decode(caller_id.getBytes("UTF-8"),Base64.DEFAULT),key.getBytes("UTF-8"),ivBytes);
		   } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
			e.printStackTrace();
		   }
		   try {
			if (decrypted != null)
				caller_id = new String(decrypted,"UTF-8");
		   } catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		   }

			// busy: already two calls or do-not-disturb is on
			if(pjsua.pjsuaGetcalls()>=2||NewsActivity.this.sharedpreferences.getString(DND, "").equals("on"))
	   		 {
				// SIP 486 Busy Here refuses the call without ringing or a notification.
				pjsua.pjsuaCallAnswer(call_id, 486);
	   		 }
			else
			{
			// Sends SIP 180 Ringing, then notifies and opens Incoming_Call_Activity with the call
			// and caller ids.
			pjsua.pjsuaCallAnswer(call_id, 180);
    		am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    		am.setMode(AudioManager.MODE_RINGTONE);
    		am.setSpeakerphoneOn(true);
    		Notify("WiCall", "Incoming call from " + caller_id);
    		Intent i = new Intent("android.intent.category.LAUNCHER");
    		
    		i.setClass(getApplicationContext(),Incoming_Call_Activity.class);
    		// NEW_TASK is needed because the intent is started from the application context.
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		i.putExtra("CALL_ID", call_id);
    		i.putExtra("CALLER_ID", caller_id);
    		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for request 0 before it is
    		// sent.
    		PendingIntent incomingPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    		try {
    			incomingPendingIntent.send(getApplicationContext(), 0, i);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			
    		}	
			}
  	    }
	  else if(msg_list[0].equals("CALL_IS_EARLY_UAC"))
  	    {
		  // Early state of an outgoing call: the timer label shows "Ringing" and call_id now
		  // refers to this call.
		  call_time.setText("Ringing");
		  call_id=Integer.parseInt(msg_list[1]);
  	    }
	  else if(msg_list[0].equals("CALL_IS_CONNECTED_UAC"))
  	    {
		  sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		  // a stored MAC ending in 99 marks the full version
		  if(sharedpreferences.getString(MAC, "").substring(sharedpreferences.getString(MAC, "").length() - 2).equals("99"))
	      {
	    	  // Flags are only ever set to true here and in onActivityResult, never cleared.
	    	  fullversion = true;
	      }
		  
		  if(sharedpreferences.getString(RATE, "").equals("Y"))
	      {
	       ratedversion = true;
	      }
		  // A new Handler for each connected call; timerRunnable starts at once and reposts itself
		  // every 500 ms until removed.
		  timerHandler = new Handler();
		  handlerset=true;
  		  startTime = System.currentTimeMillis();
  		  timerHandler.postDelayed(timerRunnable, 0);
  	    }
	 else if(msg_list[0].equals("PWD_RESET_SUCCESS"))
 	    {
		 
 	    }
	 else if(msg_list[0].equals("WAV_LOAD_SUCCESS"))
	    {
		 
	     }
	 else if(msg_list[0].equals("WAV_LOAD_FAIL"))
	    {
		 // Only the failure cases show an alert; the matching success tags are accepted and
		 // ignored.
		 ShowAlert alert = new ShowAlert();
	     alert.show("There was an error while loading Audio.Please try again.", NewsActivity.this);
	     }
	 else if(msg_list[0].equals("WAV_DESTROY_SUCCESS"))
	    {
		
	      }
	 else if(msg_list[0].equals("WAV_DESTROY_FAIL"))
	    {
		 ShowAlert alert = new ShowAlert();
	     alert.show("There was an error while unloading audio.Application will restart.", NewsActivity.this);
	     sharedpreferences =  getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	     }
     }
  
  };
  // Registered with the CONST.EVENTS permission, so only senders holding it reach this receiver.
  registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
  
}

/**
 * Puts the speaker and mute buttons back to idle, clears both flags, and leaves the audio system
 * in normal mode with the speaker off.
 */
void reset_buttons_and_audio_mode()
{
	// Same telephony check as onCreate: without telephony the speaker button is hidden and left
	// alone.
	TelephonyManager manager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
   {
	   
   }
	else
	{
		activate_speaker.setImageResource(R.drawable.speaker);
	    activate_speaker.setBackgroundResource(R.drawable.btn_dial);
	    speaker_enabled=false;
	    
    }
	
	mute_active_call.setImageResource(R.drawable.mute);
	mute_active_call.setBackgroundResource(R.drawable.btn_dial);
	mute_enabled=false;
	am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	// Passes through in-call mode with the speaker off before the final switch to normal mode.
	am.setMode(AudioManager.MODE_IN_CALL);
	am.setSpeakerphoneOn(false);
	am.setMode(AudioManager.MODE_NORMAL);
	am.setSpeakerphoneOn(false);
	
    // Stops the call timer as well, so every path through this method ends timing.
    if(handlerset)
   timerHandler.removeCallbacks(timerRunnable);

}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Consumes the home button; other items go to the superclass.
	return item.getItemId() == android.R.id.home ? true : super.onOptionsItemSelected(item);
}

  void init_dtmf_listener()
  {
	  // One tone generator serves all keys. Each key below plays its tone locally and then sends
	  // the same digit as DTMF on call_id.
	  tonegen =  new ToneGen();
	  one_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.one_dtmf);
	  one_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('1');
	        	pjsua.SendDTMF(call_id,"1");
	        	
	        }
	  });
	  two_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.two_dtmf);
	  two_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('2');
	        	pjsua.SendDTMF(call_id,"2");
	        	
	        }
	  });
	  three_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.three_dtmf);
	  three_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('3');
	        	pjsua.SendDTMF(call_id,"3");
	        	
	        }
	  });
	  four_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.four_dtmf);
	  four_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('4');
	        	pjsua.SendDTMF(call_id,"4");
	        	
	        }
	  });
	  five_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.five_dtmf);
	  five_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('5');
	        	pjsua.SendDTMF(call_id,"5");
	        	
	        }
	  });
	  six_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.six_dtmf);
	  six_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('6');
	        	pjsua.SendDTMF(call_id,"6");
	        	
	        }
	  });
	  seven_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.seven_dtmf);
	  seven_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('7');
	        	pjsua.SendDTMF(call_id,"7");
	        	
	        }
	  });
	  eight_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.eight_dtmf);
	  eight_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('8');
	        	pjsua.SendDTMF(call_id,"8");
	        	
	        }
	  });
	  nine_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.nine_dtmf);
	  nine_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('9');
	        	pjsua.SendDTMF(call_id,"9");
	        	
	        }
	  });
	  zero_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.zero_dtmf);
	  zero_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('0');
	        	pjsua.SendDTMF(call_id,"0");
	        	
	        }
	  });
	  star_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.star_dtmf);
	  star_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('*');
	        	pjsua.SendDTMF(call_id,"*");
	        	
	        }
	  });
	  pound_dtmf = (ImageButton)dialog_dtmf.findViewById(R.id.pound_dtmf);
	  pound_dtmf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tonegen.genTone('#');
	        	pjsua.SendDTMF(call_id,"#");
	        	
	        }
	  });
  }
  
  
  @Override
  public void onNetworkAvailable() 
  {
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Only Wi-Fi is checked; a mobile-only connection goes to the alert branch.
	    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (wifi.isConnected()) 
	    {
	       WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		   WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		   int ip = wifiInfo.getIpAddress();
		   // Refreshes the address used to filter this device's own broadcasts, since it may
		   // change after reconnecting.
		   ipAddress = Formatter.formatIpAddress(ip);
		   // Resumes both threads whatever the stored Recv and Trans switches say.
		   recvinterrupted = false;
         		   
	       transinterrupted = false;
	       // Restarts the current background animation; onNetworkUnavailable had replaced it with
	       // the load_wifi animation.
	       frameAnimation.stop();
	  	   frameAnimation = (AnimationDrawable) img.getBackground();
	  	   frameAnimation.start();
	    } 
	    else 
	    {
	   	  ShowAlert alert = new ShowAlert();
	   	  alert.show("Device not connected to wifi.", NewsActivity.this);
	    }

  }

  @Override
  public void onNetworkUnavailable() 
  {
    ShowAlert alert = new ShowAlert();
	alert.show("Device not connected to wifi.", NewsActivity.this);
 	// Hangs up once for each call dialog that is showing.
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
 	// Pauses both threads, then unregisters and drops every peer; the copy-on-write snapshot
 	// allows removal during the loop.
 	recvinterrupted = true;
	transinterrupted = true;
	for(DeviceModel dml:your_array_list)
	{
 		pjsua.pjsuaUnregister(dml.getacc());
		your_array_list.remove(dml);
		contactlist.setArrayList(your_array_list);
    }
	adapter.notifyDataSetChanged();
	frameAnimation.stop();
	// Replaces the background with the load_wifi animation and restarts the animation from it.
	img.setBackgroundResource(R.drawable.load_wifi);
  	frameAnimation = (AnimationDrawable) img.getBackground();
  	frameAnimation.start();
 
  }
  
  
	/**
	 * Turns a handler status string into the broadcast that registerrecv's receiver parses.
	 */
	private void updateStatus(String output) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(MESSAGE_RECEIVED_ACTION);
		broadcastIntent.putExtra(MESSAGE_EXTRA, output);
		sendBroadcast(broadcastIntent, CONST.EVENTS);

	}

	/**
	 * Returns -1 if the native library cannot be loaded. Otherwise it returns 0 even when
	 * pjsuaStart fails, which is only logged.
	 */
	private int init_lib() {

		LOG.INFO(ui_handler, "Loading module...");
		try {
			System.loadLibrary("pjsua");
		} catch (UnsatisfiedLinkError e) {
			LOG.ERROR(ui_handler, "UnsatisfiedLinkError: " + e.getMessage());
			return -1;
		}

		// Debuggable builds wait briefly before starting the native library.
		if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// The two-second pause runs on the calling thread, which is the UI thread from
			// onCreate.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LOG.ERROR(ui_handler, "InterruptedException: " + e.getMessage());
			}
		}

		// Set our callback instance
		if (callback == null)
			callback = new MyCallback(ui_handler);
		// Installed on every call, so a new activity reuses the existing callback, which still
		// points at the first activity's handler.
		pjsua.setCallbackObject(callback);

		// Start native library
		LOG.INFO(ui_handler, "Starting module..");
		int rc = pjsua.pjsuaStart();
		if (rc != 0) {
			LOG.INFO(ui_handler, "Failed starting telnet");
		}

		return 0;
	}

	/**
	 * Native callbacks arrive here; it holds the handler weakly so the callback does not keep an
	 * activity alive.
	 */
	private static class MyCallback extends PjsuaAppCallback {
		private WeakReference<Handler> ui_handler;

		public MyCallback(Handler in_ui_handler) {
			set_ui_handler(in_ui_handler);
		}

		public void set_ui_handler(Handler in_ui_handler) {
			this.ui_handler = new WeakReference<Handler>(in_ui_handler);
		}

		/**
		 * Callback from library that it successfully initialized itself.
		 */
		@Override
		public void onStarted(String msg) {
			Handler ui = ui_handler.get();
			LOG.INFO(ui, msg);
		}

		/**
		 * Callback from library that it has been stopped.
		 */
		@Override
		public void onStopped(int restart) {
			// A non-zero restart posts CLI_RESTART, zero posts CLI_STOP, each 100 ms later through
			// the handler.
			Handler ui = ui_handler.get();
			if (restart != 0) {
				LOG.INFO(ui, "Telnet Restarting");
				// send restart message to handler
				Message msg = Message.obtain(ui, CONST.MSG_TYPE.CLI_RESTART.ordinal());
				ui.sendMessageDelayed(msg, 100);
			} else {
				LOG.INFO(ui, "Telnet Stopping");
				// send stop message to handler
				Message msg = Message.obtain(ui, CONST.MSG_TYPE.CLI_STOP.ordinal());
				ui.sendMessageDelayed(msg, 100);
			}
		}
	}
  
	/**
	 * Weak reference to the activity; once the activity is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<NewsActivity> mTarget;

		public MyHandler(NewsActivity target) {
			mTarget = new WeakReference<NewsActivity>(target);
		}

		@Override
		public void handleMessage(Message m) {
			NewsActivity target = mTarget.get();
			if (target == null)
				return;

			// Debug strings are dropped; info and error strings become status broadcasts, and
			// errors are also logged.
			if (m.what == CONST.MSG_TYPE.STR_DEBUG.ordinal()) {
				return;
			} else if (m.what == CONST.MSG_TYPE.STR_INFO.ordinal()) {
				target.updateStatus((String) m.obj);
			} else if (m.what == CONST.MSG_TYPE.STR_ERROR.ordinal()) {
				target.updateStatus((String) m.obj);
				Log.e("pjsua", (String) m.obj);
			} else if (m.what == CONST.MSG_TYPE.CLI_STOP.ordinal()) {
				// Stop destroys the native stack, and restart restarts it; a restart failure is
				// only logged.
				pjsua.pjsuaDestroy();
				LOG.INFO(this, "Telnet Unavailable");
			} else if (m.what == CONST.MSG_TYPE.CLI_RESTART.ordinal()) {
				int status = pjsua.pjsuaRestart();
				if (status != 0)
					LOG.INFO(this, "Failed restarting telnet");
			} else if (m.what == CONST.MSG_TYPE.QUIT.ordinal()) {
				// QUIT finishes the activity and then kills the whole process.
				target.finish();
				System.gc();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
  
  @Override
	protected void onStart() {
		LOG.DEBUG(ui_handler, "=== NewsActivity::onStart() ===");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		LOG.DEBUG(ui_handler, "=== NewsActivity::onRestart() ===");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LOG.DEBUG(ui_handler, "=== NewsActivity::onResume() ===");
		super.onResume();
		// Refreshes the list on return, since the static list may have changed while hidden.
		adapter.notifyDataSetChanged();
	}

  /**
   * Builds a new settings dialog each time it is called, filled from the preferences; every switch
   * writes its preference and flag at once.
   */
  public void create_dialog()
  {
  	 
      dialog_settings = new Dialog(this);
      dialog_settings.getWindow().getDecorView()
      .setBackgroundResource(android.R.color.transparent);
   
      dialog_settings.setContentView(R.layout.activity_signup);
   
      sw_dnd = (Switch)dialog_settings.findViewById(R.id.m_switch_dnd);
      sw_nearbydev = (Switch)dialog_settings.findViewById(R.id.m_switch_nearby);
      sw_showme = (Switch)dialog_settings.findViewById(R.id.m_switch_showme);
      settings_name = (EditText)dialog_settings.findViewById(R.id.devicename);
      InputMethodManager imm = (InputMethodManager)getSystemService(
    	      Context.INPUT_METHOD_SERVICE);
  	  // Asks for the soft keyboard on the name field.
  	  imm.showSoftInput(settings_name, InputMethodManager.SHOW_IMPLICIT);
  	  settings_name.setSelection(settings_name.getText().length());
      dialog_close = (Button)dialog_settings.findViewById(R.id.button_close);
      settings_apply = (Button)dialog_settings.findViewById(R.id.btnApply);
       
      this.sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
       settings_name.setText(mydevicename);
       
      // Switches are set before their listeners are attached, so filling in the current state
      // writes nothing back.
      if(sharedpreferences.getString(Recv, "").equals("on"))
      {
    	  sw_nearbydev.setChecked(true);
    	  
      }
      else
      {      	 
     	 sw_nearbydev.setChecked(false);
      }
      if(sharedpreferences.getString(Trans, "").equals("on"))
      {
    	  sw_showme.setChecked(true);
      }
      else
      {      	 
     	 sw_showme.setChecked(false);
      }
      if(sharedpreferences.getString(DND, "").equals("on"))
      {
    	  sw_dnd.setChecked(true);
      }
      else
      {      	 
     	 sw_dnd.setChecked(false);
      }
      // settings_buy and buytext are never bound from this layout, so guard against null
      if(sharedpreferences.getString(MAC, "").substring(sharedpreferences.getString(MAC, "").length() - 2).equals("99"))
	     {
		      if(settings_buy != null)
		      settings_buy.setVisibility(Button.GONE);
		      if(buytext != null)
		      buytext.setText("Enjoy Full Version Features!!!");
	     }
       
       // Apply pauses broadcasting, saves and re-encrypts the new name, unregisters and removes
       // every peer so they are found again under the new identity, then resumes broadcasting.
       settings_apply.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   
        	                   transinterrupted = true;
        	                   SharedPreferences.Editor editor = sharedpreferences.edit();
        	                   
        	                   editor.putString(Username, settings_name.getText().toString());
        	                   editor.commit();
        	                   mydevicename = settings_name.getText().toString();
        	                   head_view.setText(mydevicename+"'s WiCall");
        	                  
        	                   try {
        	                	       // On failure cipherData keeps its previous value, so the
        	                	       // old encrypted name is reused.
        	                	       cipherData = encryptData(mydevicename.getBytes("UTF-8"),keyBytes,ivBytes);
        	               	   }
        	               		catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
        	               			e.printStackTrace();
        	               		}
        	               		byte[] encryptedText = Base64.encode(cipherData,Base64.DEFAULT);
        	               		
        	               		try {
        	               			mydeviceencrypted = new String(encryptedText, "UTF-8");
        	               			mydeviceencrypted = mydeviceencrypted.substring(0, mydeviceencrypted.length()-1);
        	               			
        	               		} catch (UnsupportedEncodingException e2) {
        	               			e2.printStackTrace();
        	               		}
        	                   
        	                	
        	                   // The copy-on-write snapshot lets entries be removed while
        	                   // iterating.
        	                   for(DeviceModel dml:your_array_list)
        	      	           {
        	      		            pjsua.pjsuaUnregister(dml.getacc());
        	      		            your_array_list.remove(dml);
        	                        contactlist.setArrayList(your_array_list);

        	      	           }
        	                   adapter.notifyDataSetChanged();
        	                   transinterrupted = false;
        	                  
        	                  }
        	                });
       
       
       if(settings_buy != null)
       settings_buy.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        		 Intent i = new Intent(NewsActivity.this, PurchaseActivity.class);
        		 // Request code 3999 is the one onActivityResult checks for the purchase result.
        		 NewsActivity.this.startActivityForResult(i, 3999);
                  }
                });
       
       dialog_close.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
       	   
       	                     // The field is nulled after dismiss; the next open builds a new
       	                     // dialog.
       	                     dialog_settings.dismiss();
       	                     dialog_settings=null;
           }
       });
       
       
       sw_nearbydev.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
     	 
    	  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
    	  {
      	     // Checked means receive; the flag and the stored "on" or "off" change together.
      	     if(isChecked) 
      	     {
      	    	recvinterrupted=false;
      	    	SharedPreferences.Editor editor = sharedpreferences.edit();
      	        editor.putString(Recv, "on");
                editor.commit();
                       	    	
      	     }
      	     else 
      	     {
      	    	recvinterrupted=true;
      	    	SharedPreferences.Editor editor = sharedpreferences.edit();
        	    editor.putString(Recv, "off");
                editor.commit();
                       	    		 
      	     }
          }
     });
     
       
       sw_showme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	     	 
    	  public void onCheckedChanged(CompoundButton buttonView,
        				  boolean isChecked) {
      	     // Checked means broadcast this device's name.
      	     if(isChecked) {
      	    	 transinterrupted=false;
      	    	SharedPreferences.Editor editor = sharedpreferences.edit();
        	    editor.putString(Trans, "on");
                editor.commit();
          	    	
      	     }
      	     else {
      	    	transinterrupted=true;
      	    	SharedPreferences.Editor editor = sharedpreferences.edit();
        	    editor.putString(Trans, "off");
                editor.commit();
                        	    		 
      	     }
        	 }
       	});
       
      sw_dnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    	 
    	  public void onCheckedChanged(CompoundButton buttonView,
      				  boolean isChecked) {
      	     // DND is enforced by the CALL_IS_INCOMING branch reading the stored value.
      	     if(isChecked) {
      	    	 settings_dnd=true;
      	    	SharedPreferences.Editor editor = sharedpreferences.edit();
      	        editor.putString(DND, "on");
              editor.commit();	    	
      	     }
      	     else {
      	    	 settings_dnd=false;
      	    	SharedPreferences.Editor editor = sharedpreferences.edit();
      	        editor.putString(DND, "off");
              editor.commit();	    
      	    		 
      	     }
      	 }
     	});
     
       dialog_settings.show();
       
  }

  
  /**
   * Posts a single ongoing notification that opens MainActivity when tapped.
   */
  @SuppressLint("NewApi")
private void Notify(String notificationTitle, String notificationMessage)
  {
	  
	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	// This object is replaced by the builder's result below and is never posted itself.
	Notification notification = new Notification(R.drawable.vaani_icon,"New Message", System.currentTimeMillis());
	
  	@SuppressWarnings("deprecation")
	Intent notificationIntent = new Intent(this, MainActivity.class);
	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, notificationIntent,0);
	
	Notification.Builder builder = new Notification.Builder(this);

    builder.setAutoCancel(false);
    builder.setTicker("this is ticker text");
    builder.setContentTitle(notificationTitle);
    builder.setContentText(notificationMessage);
    builder.setSmallIcon(R.drawable.vaani_icon);
    builder.setContentIntent(pendingIntent);
    // Ongoing and not auto-cancelled, so it stays until replaced or cancelled in code.
    builder.setOngoing(true);
    builder.setSubText("This is subtext...");
    builder.setNumber(100);
    builder.build();

    notification = builder.getNotification();
	// Fixed id 9999, so each new call or message notification replaces the previous one.
	notificationManager.notify(9999, notification);
  }
  
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
	 Bundle extras; 
    // 3999 is the purchase flow: on the extra MESSAGE equal to "Success" it rechecks the stored
    // MAC suffix and marks the full version. 2999 is the message screen and only refreshes the
    // list.
    if (requestCode == 3999) 
    {
    	extras = data.getExtras();
    	if (extras.getString("MESSAGE").equals("Success"))
    	{
    		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    	    if(sharedpreferences.getString(MAC, "").substring(sharedpreferences.getString(MAC, "").length() - 2).equals("99"))
    	    {
    		      
    		      settings_buy.setVisibility(Button.GONE);
    		      buytext.setText("Enjoy Full Version Features!!!");
    		      fullversion = true;
    	    }
    	}
    }
    if(requestCode == 2999)
    {
    	adapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back moves the task to the background without finishing, so the threads and receivers keep
      // running.
      if ((keyCode == KeyEvent.KEYCODE_BACK)
              && (event.getRepeatCount() == 0)) {
          moveTaskToBack(true);
          return true;
      }
      //by default, allow the system to handle the key, permitting proper handling
      //of the Back, Call, Search, and the other basic keys.
      return super.onKeyDown(keyCode, event);
  }
  
  ////////////////////////CALLBACK FROM ADAPTER///////////////////////////////
@Override
public void OnCustomClick(View aView, final int position) 
  {
    // The encrypted peer name computed here only feeds the log line; the call URI below uses this
    // device's encrypted name.
    DeviceModel dm = your_array_list.get(position);
	try {
		cipherData = encryptData(dm.getname().getBytes("UTF-8"),keyBytes,ivBytes);
	}  catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
		e.printStackTrace();
	}
	byte[] encryptedText = Base64.encode(cipherData,Base64.DEFAULT);
	
	try {
		base64Text = new String(encryptedText, "UTF-8");
	} catch (UnsupportedEncodingException e2) {
		e2.printStackTrace();
	}
	Log.d("pjsua",base64Text);
  	answer_callerid = (TextView)dialog_incall.findViewById(R.id.call_num);
    call_time = (TextView)dialog_incall.findViewById(R.id.call_time);
  	answer_callerid.setText(dm.getname());
  	// The call screen is shown before the call starts, so the CALL_IS_EARLY_UAC label update lands
  	// on a visible dialog.
  	dialog_incall.show(); 
    // Calls this device's encrypted identity at the peer's address, the same form the peer
    // registered for it.
    pjsua.pjsuaMakecall("sip:"+mydeviceencrypted+"@"+dm.getip());
  }
  
@Override
public void OnMessageClick(View aView, final int position) 
  
{
	    DeviceModel dm = your_array_list.get(position);
        Intent i = new Intent(NewsActivity.this, MessageActivity.class);
		i.putExtra("CHATTER", dm.getname());
		i.putExtra("CHATTERIP", dm.getip());
		i.putExtra("FILETOSEND", "");
		// Request code 2999 makes onActivityResult refresh the list on return.
		NewsActivity.this.startActivityForResult(i, 2999);
}


public static CopyOnWriteArrayList<DeviceModel> getList() {
	  // Reads through the static contactlist, so it works only after an onCreate has assigned it.
	  return contactlist.getArrayList();
	}

	
@Override
public void onStop() {
    super.onStop();
    // Takes one partial wake lock on the first stop and keeps it, so the CPU stays awake for the
    // threads while the screen is off.
    if (wakelockon)
        return;
    wakelockon = true;
    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
    wakeLock.acquire();
}


	@Override
	public void onDestroy() 
	{
		LOG.DEBUG(ui_handler, "=== NewsActivity::onDestroy() ===");
		// The receiver may already be null and unregistered after a registration error dialog.
		if(receiver != null)
			unregisterReceiver(receiver);
		unregisterReceiver(networkStateReceiver);
		// The sending thread ends when the interrupt lands during its sleep; the receiving thread
		// checks its interrupted status at the top of each pass.
		transthread.interrupt();
		recvthread.interrupt();
		if(wakelockon)
		{
			
		 // Released only here, matching the single acquire in onStop.
		 wakeLock.release();
		
		}
		super.onDestroy();
	}
	
	// updates the call timer and ends trial calls at their limit
	Runnable timerRunnable = new Runnable() {

		   @Override
		   public void run() {
		        
		        // Example: 61,300 ms elapsed gives 61 seconds, so 1 minute, 0 hours and 1 second,
		        // shown as "0:1:01".
		        long millis = System.currentTimeMillis() - startTime;
		        int seconds = (int) (millis / 1000);
		        int minutes = (seconds / 60) % 60;
		        int hours = seconds / 3600;
		        seconds = seconds % 60;
		         
		        call_time.setText(String.format("%d:%d:%02d", hours, minutes,seconds));
		         
		        // Reposts before the limit checks, so the timer keeps running until
		        // removeCallbacks; the disconnect events that follow the hang-up do that.
		        timerHandler.postDelayed(this, 500);
		        // seconds here is the remainder within the current minute. Rated but not full
		        // version ends at 59; neither rated nor full ends at 20; the full version has no
		        // limit.
		        if(seconds >= 59&&ratedversion&&!fullversion)
		        {
		        	pjsua.pjsuaHangupcall();
		        	init_buying_dialog();
		        }
		        else if(seconds >= 20&&!fullversion&&!ratedversion)
		        {
		        	pjsua.pjsuaHangupcall();
		        	init_ratingbuying_dialog();
		        }
		    }

	};
	
	/**
	 * Shown when the 20-second trial limit hangs up. Rate stores RATE as "Y" and opens the store
	 * page. Buy opens the settings dialog. Cancel only closes.
	 */
	public void init_ratingbuying_dialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
        // set title
        alertDialogBuilder.setTitle("Trial version");

        // set dialog message
        alertDialogBuilder
                .setMessage("Talk time in trial version is limited to 20 seconds.Rate the app to get 60 seconds of talk time.Buy full version for unlimited talk time.")
                .setCancelable(false)
                .setPositiveButton("Rate",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                         SharedPreferences.Editor editor = sharedpreferences.edit();
                         editor.putString(RATE, "Y");
                         editor.commit();
                         dialog.cancel();
                         
                         // Tries the market URI first and falls back to the web store page when no
                         // activity handles it.
                         Uri uri = Uri.parse("market://details?id=" + getPackageName());
                         Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                         goToMarket.addFlags(1208483840);

                         try {
                            startActivity(goToMarket);
                          } catch (ActivityNotFoundException e) {
                          startActivity( new Intent(Intent.ACTION_VIEW,
                               Uri.parse("http://play.google.com/store/apps/details?id="
                                     + getPackageName())));}
                    }
                  })
                  .setNeutralButton("Buy",new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int id) {
                    	  dialog.cancel();
                           create_dialog();
                      }
                  })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        
        ratebuydialog = alertDialogBuilder.create();
        
       ratebuydialog.show();   
	}
	
	/**
	 * Shown when the 59-second rated limit hangs up; Buy opens the settings dialog.
	 */
	public void init_buying_dialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
        // set title
        alertDialogBuilder.setTitle("Trial version");

        // set dialog message
        alertDialogBuilder
                .setMessage("Talk time in trial version is limited to 60 seconds.Buy full version for unlimited talk time.")
                .setCancelable(false)
                .setPositiveButton("Buy",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                         dialog.cancel();
                         create_dialog(); 
                    }
                  })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        
        buydialog = alertDialogBuilder.create();
        
     // show it
       buydialog.show();   
	}
}
