/*
 * Runs a one-to-one chat screen with a single contact. It loads stored history from MSGDBHelper
 * into a MessageAdapter list, sends typed text as an instant message through pjsua to a SIP URI,
 * and sends files to the contact's device as multipart HTTP POSTs. Four broadcast receivers
 * registered in onCreate react to send status, incoming messages and the contact becoming
 * unreachable or reachable. A NetworkStatusReceiver listener toggles the buttons and offers to
 * close the chat when the network goes away. Picked files and camera shots arrive in
 * onActivityResult, sometimes through a preview activity that returns a path. Every send path
 * first checks a trial message limit kept in shared preferences.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * Implements NetworkStateReceiverListener so the NetworkStatusReceiver registered in onCreate can
 * call onNetworkAvailable and onNetworkUnavailable on this activity.
 */
public class MessageActivity extends ActionBarActivity implements NetworkStatusReceiver.NetworkStateReceiverListener {
	/**
	 * These request codes tell the result flows apart in onActivityResult: the file chooser, a
	 * preview activity that confirms a picked media file and returns its path, and a camera
	 * capture.
	 */
	private static final int REQUEST_CODE = 6384;
	private static final int REQUEST_CODE_SEND_MEDIA = 6385;
	static final int PICTURE_RESULT = 6386;
	private ListView messagesContainer;

	private Button sendBtn;
	private Button attachBtn;
	private Button cameraBtn;
	private EditText messageET;
	private MessageAdapter adapter;
	/**
	 * Rebuilt from array_list in loadDummyHistory, one MessageData per stored row, in database
	 * order.
	 */
	private ArrayList<MessageData> chatHistory;
	ProgressDialog progressDialog;
	MSGDBHelper msgdb;
	/**
	 * True when msgdb.getNumRows reports stored rows for this chatter; it gates both loading
	 * array_list in onCreate and building the list in loadDummyHistory.
	 */
	boolean msgnumrows;
	ArrayList<MessageModel> array_list;
	private BroadcastReceiver imreceiver;
	private BroadcastReceiver receiver;
	private BroadcastReceiver disconnectrecv;
	private BroadcastReceiver reconnectrecv;
	private NetworkStatusReceiver networkStateReceiver;
	/**
	 * contact_array_list is replaced in onCreate by the list owned by NewsActivity or
	 * ListViewsFragment. It is used to look up acc_id and ip for the chatter and to fill the
	 * forward dialog.
	 */
	private ContactList contactlist;
	private CopyOnWriteArrayList<DeviceModel> contact_array_list;
	private String tmp_phone = "SM-G950F";
	/**
	 * chatter is the contact name from the CHATTER extra. It is the database key, the title, the
	 * name that is encrypted into the SIP URI, and the value that broadcast "chatter" extras are
	 * compared against.
	 */
	private String chatter;
	/**
	 * ip comes from the contact list and only feeds the SIP URI. chatterip comes from the
	 * CHATTERIP extra, can be replaced by the reachable broadcast, and is the host used for HTTP
	 * uploads and ping.
	 */
	private String ip;
	private int acc_id;
	private String chatterip;
	private String filetosend;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Broadcast action names that the receivers in this class filter on; MESSAGE_EXTRA is the
	 * extra key that holds the comma-separated status text.
	 */
	public static final String MESSAGE_IM_ACTION = "com.vaani.IM_RECEIVED_ACTION";
	public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_REACHABLE = "com.vaani.REACHABLE";
	public static final String MESSAGE_UNREACHABLE = "com.vaani.UNREACHABLE";
	public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";
	public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
	/**
	 * Preference file and keys. MAC and RATE feed the trial-limit check, and Username is this
	 * device's own name, which is sent, plain and encrypted, with every file upload.
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String Username = "userKey";
	public static final String MAC = "userMac";
	public static final String RATE = "userRated";
	SharedPreferences sharedpreferences;
	/**
	 * key, keyBytes, ivBytes, cipherData and base64Text are scratch state shared by every
	 * encryption block in this class, and each send overwrites them. The same key and IV are used
	 * every time, so the same name always yields the same Base64 text.
	 */
	String key = "somekey";
	/**
	 * In the code shown, these flags are only ever set to true, so once set they stay set for the
	 * life of the activity.
	 */
	boolean fullversion = false;
	boolean ratedversion = false;
	String base64Text;
	byte[] keyBytes;
	byte[] ivBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	String plainText;
	byte[] cipherData;
	AlertDialog buydialog;
	AlertDialog ratebuydialog;
	FilePickerDialog dialog;
	private ActionMode mActionMode;
	/**
	 * Holds the comma-separated parts of the last status broadcast, filled by the receiver created
	 * in registerrecv.
	 */
	String[] msg_list;
	String[] msg_array;
	/**
	 * Set by the camera button to the file the camera is told to write, and read back when
	 * PICTURE_RESULT arrives.
	 */
	private Uri camerafile;
	/**
	 * Set by the item click listener to a row's text when the row's tag has none of the handled
	 * file extensions.
	 */
	String selected_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contact_array_list = new CopyOnWriteArrayList<DeviceModel>();
		// The four receivers are registered before the layout exists. They are unregistered in
		// onDestroy, onBackPressed or the network-loss dialog, whichever runs first.
		registerrecv();
		registerimrecv();
		registerdisconnectrecv();
		registerreconnectrecv();

		// CHATTER and CHATTERIP identify the contact. FILETOSEND is set only by the forward action
		// in mActionModeCallback, which restarts this activity for another contact.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chatter = getIntent().getStringExtra("CHATTER");
			chatterip = getIntent().getStringExtra("CHATTERIP");
			filetosend = getIntent().getStringExtra("FILETOSEND");
			Log.i("wicalldebug", "Chatter name is " + chatter);
			Log.i("wicalldebug", "Message Activity Chatter IP is " + chatterip);
		}
		ActionBar actionBar = getSupportActionBar();
		// add the custom view to the action bar
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_image, null);
		actionBar.setCustomView(v);

		TextView view = (TextView)findViewById(R.id.TextView2);
		setTitle(chatter);
		// getCallingActivity is non-null only when this activity was started with
		// startActivityForResult, so NewsActivity's list is used only when NewsActivity started it
		// that way; otherwise ListViewsFragment's list is used.
		contact_array_list = getCallingActivity() != null && getCallingActivity().getClassName().equals(NewsActivity.class.getName())
				? NewsActivity.getList() : ListViewsFragment.getList();
		// The first contact whose name equals chatter supplies acc_id and ip. If no name matches,
		// they keep their defaults of 0 and null.
		for (DeviceModel dml : contact_array_list) {
			if (dml.getname().equals(chatter)) {

				acc_id = dml.getacc();
				ip = dml.getip();
				break;
			}
		}

		// The layout must be set before initControls, because initControls and the dialog builders
		// look up views with findViewById.
		setContentView(R.layout.activity_message);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		ListViewsFragment.sharedpreferences = sharedpreferences; // its usage figures, also when NewsActivity opened this chat
		msgdb = new MSGDBHelper(this);
		msgdb.getWritableDatabase();
		// History is read before initControls because loadDummyHistory reads msgnumrows and
		// array_list. updateReadable is called for the chatter when rows exist.
		msgnumrows = msgdb.getNumRows(chatter);
		if (msgnumrows) {
			array_list = new ArrayList<MessageModel>();
			array_list = msgdb.getAllMsgs(chatter);
			msgdb.updateReadable(chatter);
		}

		initControls();
		init_ratingbuying_dialog();
		init_buying_dialog();
		// The network receiver is registered only after initControls, because its callbacks set
		// sendBtn and attachBtn clickable or not.
		networkStateReceiver = new NetworkStatusReceiver(this);
		networkStateReceiver.addListener(this);
		this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		if (filetosend != null && filetosend.startsWith("file://")) sendFile(filetosend);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home arrow finishes this chat; every other item is passed to the
		// superclass, whose result is returned.
		boolean returnVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	/**
	 * Binds the views, fills the list from history, and wires tap, long-press, attach, camera and
	 * send handlers. It must run after setContentView and after the history fields are set in
	 * onCreate.
	 */
	private void initControls() {
		messagesContainer = (ListView) findViewById(R.id.messagesContainer);
		messageET = (EditText) findViewById(R.id.messageEdit);
		sendBtn = (Button) findViewById(R.id.chatSendButton);
		attachBtn = (Button) findViewById(R.id.attachButton);
		cameraBtn = (Button) findViewById(R.id.cameraButton);
		messagesContainer.setLongClickable(true);

		TextView meLabel = (TextView) findViewById(R.id.meLbl);
		TextView companionLabel = (TextView) findViewById(R.id.friendLabel);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		companionLabel.setText(chatter);
		// Creates the adapter; it must run before any displayMessage call, since displayMessage
		// adds to adapter.
		loadDummyHistory();
		
		// A row's txtMessage tag is "textview" for a plain text message; otherwise the tag is a
		// file URI string. The lowercased extension of that URI's path picks the viewer.
		messagesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	              messagesContainer.getItemAtPosition(position);
	              TextView txtMessage = (TextView)view.findViewById(R.id.txtMessage);
	              Log.d("wicall","Thumbnail pressed " + txtMessage.getTag());
	              if (txtMessage.getTag() != "textview") {
		              Uri fileuri = Uri.parse(txtMessage.getTag().toString());
	            	  File fileimg = new File(fileuri.getPath());

	            	  if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp4") 
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("avi")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("flv")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("wma"))
	            	  {
	  	            	Intent intent = new Intent(MessageActivity.this, Image_dialog_video.class);
		            	Bundle b = new Bundle();
		            	b.putString("key",  txtMessage.getTag().toString() );
		            	b.putString("chatter", chatter);
		            	intent.putExtras(b);
		            	startActivity(intent);
	            	  }
	            	  else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp3"))
	            	  {
	  	            	Intent intent = new Intent(MessageActivity.this, Image_dialog_audio.class);
		            	Bundle b = new Bundle();
		            	b.putString("key",  txtMessage.getTag().toString() );
		            	b.putString("chatter", chatter);
		            	intent.putExtras(b);
		            	startActivity(intent);
	            	  }
	            	  
	            	  else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("gif")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("bmp")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("png")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("tiff")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpg")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpeg"))
	            	  {
	  	            	Intent intent = new Intent(MessageActivity.this, Image_dialog.class);
		            	Bundle b = new Bundle();
		            	b.putString("key",  txtMessage.getTag().toString() );
		            	b.putString("chatter", chatter);
		            	intent.putExtras(b);
		            	startActivity(intent);
	            	  }
	            	  else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pdf"))
	            	  {
	            		Log.i("wicalldebug","pdf file picked");
						// Documents open through ACTION_VIEW with a fixed MIME type. When no
						// installed app handles that type, startActivity throws
						// ActivityNotFoundException and a toast is shown instead.
						Intent target = new Intent(Intent.ACTION_VIEW);
						Uri pdfPath = Uri.fromFile(fileimg);
						target.setDataAndType(pdfPath, "application/pdf");
						target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            		try {
							startActivity(target);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(MessageActivity.this, "No Application available to view pdf", Toast.LENGTH_LONG).show();
						}
	            	  }
	            	  else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("doc")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("docx")) 
	            	  {
	            		Log.i("wicalldebug","doc file picked");
						Intent target = new Intent(Intent.ACTION_VIEW);
						Uri pdfPath = Uri.fromFile(fileimg);
						target.setDataAndType(pdfPath, "application/msword");
						target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(target);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(MessageActivity.this, "No Application available to view doc files", Toast.LENGTH_LONG).show();
						}
	            	  }
	            	  else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xls")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xlsx")) 
	            	  {
	            		Log.i("wicalldebug","doc file picked");
						Intent target = new Intent(Intent.ACTION_VIEW);
						Uri pdfPath = Uri.fromFile(fileimg);
						target.setDataAndType(pdfPath, "application/vnd.ms-excel");
						target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(target);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(MessageActivity.this, "No Application available to view excel files", Toast.LENGTH_LONG).show();
						}
	            	  }
	            	  else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("ppt")
		            		  || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pptx")) 
	            	  {
	            		Log.i("wicalldebug","doc file picked");
						Intent target = new Intent(Intent.ACTION_VIEW);
						Uri pdfPath = Uri.fromFile(fileimg);
						target.setDataAndType(pdfPath, "application/vnd.ms-powerpoint");
						target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(target);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(MessageActivity.this, "No Application available to view ppt files", Toast.LENGTH_LONG).show();
						}
	            	  }
	    			else {
	    				// A file tag with none of the extensions above only records the row's text
	    				// in selected_item.
	    				selected_item = txtMessage.getText().toString(); 
	    			}
	    		}
	        }
	    });

		// Both branches do the same thing: remember the pressed row and start the contextual
		// action mode; the tag only changes what is logged.
		messagesContainer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			//the long click listener;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("wicalldebug", "long click arg1 gettag" + view.getId());
				TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
				if (txtMessage.getTag() == "textview") {

					Log.i("wicalldebug", "Text value is" + txtMessage.getText());
					// setClickedView must come before startSupportActionMode, because
					// onCreateActionMode reads mClickedView to choose menu items and the share
					// intent.
					mActionModeCallback.setClickedView(view);
					mActionMode = MessageActivity.this.startSupportActionMode(mActionModeCallback);
				} else {
					Log.i("wicalldebug",
							"Long Press Tag value  is" + txtMessage.getTag() + " and " + txtMessage.getText());
					mActionModeCallback.setClickedView(view);
					mActionMode = MessageActivity.this.startSupportActionMode(mActionModeCallback);
				}

				return true;}});

		attachBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Log.i("wicalldebug", "Attach button pressed");
					showChooser();
			}
		});

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getFile returns null when the temporary image file can't be created; the user
				// then gets a toast and no camera is started.
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File picture = getFile();
				if (picture == null) {
					Toast.makeText(getApplicationContext(), "The photo can't be stored.", Toast.LENGTH_LONG).show();
					return;
				}
				// Because EXTRA_OUTPUT is set, the camera writes into this file, and the
				// PICTURE_RESULT branch reads the path back from camerafile. If no camera app
				// resolves the intent, nothing is started and the empty temporary file is left in
				// place.
				camerafile = Uri.fromFile(picture);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, camerafile);
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(takePictureIntent, PICTURE_RESULT);
				}
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/////////////////////////////////////////////////////////////////////
				// code below is for limiting cases for not paying to buy app
				/////////////////////////////////////////////////////////////////////
				if (sharedpreferences.getString(MAC, "").substring(sharedpreferences.getString(MAC, "").length() - 2)
						.equals("99"))
					fullversion = true;

				if (sharedpreferences.getString(RATE, "").equals("Y"))
					ratedversion = true;

				// check via sharedPrefs and display dialog accordingly
				if (!fullversion && msgdb.getTotalRows(chatter) >= 10 && !ratedversion) {
					ratebuydialog.show();
					return;
				} else if (!fullversion && msgdb.getTotalRows(chatter) >= 19 && ratedversion) {
					buydialog.show();
					return;
				}
				/////////////////////////////////////////////////////////////////////
				// code below is for limiting cases for not paying to buy app end
				/////////////////////////////////////////////////////////////////////

				String messageText = messageET.getText().toString();
				if (TextUtils.isEmpty(messageText)) {
					return;
				}
				// Send stays disabled until registerrecv's receiver gets a status of "200"; that
				// receiver also dismisses this progress dialog.
				sendBtn.setClickable(false);
				
				progressDialog = ProgressDialog.show(MessageActivity.this, "", "Sending...");

				MessageData chatMessage = new MessageData();
				// Every outgoing message uses the same fixed id of 122.
				chatMessage.setId(122);// dummy
				chatMessage.setMessage(messageText);
				chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
				chatMessage.setMe(true);

				// The row is stored before the IM goes out, so it counts toward getTotalRows even
				// when delivery later fails.
				msgdb.insertMsg(chatter, "00:00:00", "2S",
						DateFormat.getDateTimeInstance().format(new Date()),
						messageText, "Y");

				/***********************************************************************
				 * Encryption here
				 ***********************************************************************/
				try {
					// The chatter name is AES-encrypted and Base64-encoded to form the user part
					// of the SIP URI. Example: a 5-byte name pads to one 16-byte block, which
					// encodes to 24 Base64 characters.
					keyBytes = key.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				try {
					cipherData = encryptData(chatter.getBytes("UTF-8"), keyBytes, ivBytes);
				} catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
						| NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
						| BadPaddingException e) {
					e.printStackTrace();
				}

				// Base64.DEFAULT wraps lines and appends a trailing newline; the trim below
				// removes that trailing newline so it doesn't end up inside the URI.
				byte[] encryptedText = Base64.encode(cipherData, Base64.DEFAULT);

				try {
					base64Text = new String(encryptedText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				base64Text = base64Text.trim();

				/***********************************************************************
				 * Encryption ends here
				 ***********************************************************************/

				String to_uri = "sip:" + base64Text + "@" + ip;

				// The messages statistic is counted before the send call, whether or not delivery
				// later succeeds.
				ListViewsFragment.updatestats(ListViewsFragment.MESSAGES);
				// acc_id is the account id found for this chatter in onCreate.
				pjsua.pjsuaSendIM(acc_id, to_uri, messageText);
				messageET.setText("");
				// The bubble is shown right away; it is not held back until the status broadcast
				// arrives.
				displayMessage(chatMessage);

			}
		});
	}

	/**
	 * Appends to the adapter, refreshes the list and scrolls to the new last row. Every path that
	 * shows a message, stored or new, goes through here.
	 */
	public void displayMessage(MessageData message) {
		adapter.add(message);
		adapter.notifyDataSetChanged();
		scroll();
	}

	private void scroll() {
		// Selecting the last position, count minus one, keeps the newest message in view.
		messagesContainer.setSelection(messagesContainer.getCount() - 1);
	}

	/**
	 * Always installs a fresh, empty MessageAdapter on the list, then replays stored rows when
	 * msgnumrows is true. Ids are numbered from 1 in row order.
	 */
	private void loadDummyHistory() {

		adapter = new MessageAdapter(MessageActivity.this, new ArrayList<MessageData>());
		messagesContainer.setAdapter(adapter);

		if (msgnumrows) {
			chatHistory = new ArrayList<MessageData>();
			MessageData msg;
			int id = 1;
			for (MessageModel dmmsg : array_list) {
				msg = new MessageData();
				msg.setId(id);
				// A row whose text-me field is "2S" is shown as received, using the device text
				// and time; any other row is shown as this user's own, using the text-me value and
				// time.
				if (!dmmsg.getTextMe().equals("2S")) {
					msg.setMe(true);
					msg.setMessage(dmmsg.getTextMe());
					msg.setDate(dmmsg.getTimeMe());
				} else {
					msg.setMe(false);
					msg.setMessage(dmmsg.getTextDevice());
					msg.setDate(dmmsg.getTimeDevice());
				}

				chatHistory.add(msg);
				id++;
			}

			// Each history message goes through displayMessage, so the list scrolls after every
			// add and ends on the newest row.
			for (int i = 0; i < chatHistory.size(); i++) {
				MessageData message = chatHistory.get(i);
				displayMessage(message);
			}
		}
	}

	/**
	 * Encrypts with AES in CBC mode with PKCS7 padding, after fitting the key to 32 bytes and the
	 * IV to 16. The ciphertext length is the input length rounded up to the next multiple of 16,
	 * plus one full block when the input is already a multiple. For example, 16 bytes of input
	 * give 32 bytes out.
	 */
	byte[] encryptData(byte[] data, byte[] key, byte[] iv)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		final int FBENCRYPT_BLOCK_SIZE = 16;
		final int FBENCRYPT_KEY_SIZE = 32;
		byte[] cKey;
		byte[] cIv;

		// The key is copied into a zero-filled 32-byte buffer: a 7-byte key fills bytes 0 to 6 and
		// leaves 25 zero bytes, while anything past 32 bytes is ignored. The result is always a
		// 256-bit AES key.
		cKey = new byte[FBENCRYPT_KEY_SIZE];
		Arrays.fill(cKey, (byte) 0);
		int num = FBENCRYPT_KEY_SIZE;
		if (key.length < num) {
			num = key.length;
		}
		System.arraycopy(key, 0, cKey, 0, num);

		cIv = new byte[FBENCRYPT_BLOCK_SIZE];
		Arrays.fill(cIv, (byte) 0);
		// The IV is copied into a zero-filled 16-byte buffer, so a null IV gives all zeros. An IV
		// longer than 16 bytes makes arraycopy throw.
		if (iv != null) {
			System.arraycopy(iv, 0, cIv, 0, iv.length);
		}
		Cipher aesCipher;
		aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		SecretKeySpec skeySpec = new SecretKeySpec(cKey, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(cIv);
		aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
		byte[] byteCipherText = aesCipher.doFinal(data);
		return byteCipherText;
	}

	/**
	 * Mirrors encryptData with the same key and IV fitting. Padding is checked on doFinal, so data
	 * produced under another key or IV, or data that has been altered, normally fails with
	 * BadPaddingException.
	 */
	byte[] decryptData(byte[] data, byte[] key, byte[] iv)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		final int FBENCRYPT_BLOCK_SIZE = 16;
		final int FBENCRYPT_KEY_SIZE = 32;
		byte[] cKey;
		byte[] cIv;
		cKey = new byte[FBENCRYPT_KEY_SIZE];
		Arrays.fill(cKey, (byte) 0);
		int num = FBENCRYPT_KEY_SIZE;

		if (key.length < num) {
			num = key.length;
		}
		System.arraycopy(key, 0, cKey, 0, num);
		cIv = new byte[FBENCRYPT_BLOCK_SIZE];
		Arrays.fill(cIv, (byte) 0);
		if (iv != null) {
			System.arraycopy(iv, 0, cIv, 0, iv.length);
		}

		Cipher aesCipher;
		aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		SecretKeySpec skeySpec = new SecretKeySpec(cKey, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(cIv);
		aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
		byte[] byteCipherText = aesCipher.doFinal(data);
		return byteCipherText;
	}

	/**
	 * Handles send-status broadcasts for the IM sent by the send button.
	 */
	void registerrecv() {

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// The extra is split on commas; only a first part of "MESSAGE STATUS" is handled.
				// Example: "MESSAGE STATUS,200" dismisses the progress dialog and re-enables Send,
				// while "MESSAGE STATUS,408" dismisses it and shows a not-connected alert, leaving
				// Send disabled.
				String message = intent.getExtras().getString(MESSAGE_EXTRA);
				msg_list = message.split(",");

				if (!msg_list[0].equals("MESSAGE") && msg_list[0].equals("MESSAGE STATUS")) {
					progressDialog.dismiss();
					if (!msg_list[1].equals("200")) {
						ShowAlert infoerror = new ShowAlert();
						infoerror.show("Message send failure." + chatter + " seems to be not connected to WiCall.",
								MessageActivity.this);
					} else {
						sendBtn.setClickable(true);
					}
				}
			}
		};
		// The CONST.EVENTS permission argument means only senders holding that permission can
		// deliver to this receiver; the same holds for the other three receivers.
		registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
	}

	/**
	 * When a new message for this chatter is announced, the text is not read from the intent; the
	 * last stored row for the chatter is read from msgdb and shown as received, then marked read.
	 */
	void registerimrecv() {

		imreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String recv_chatter = intent.getStringExtra("chatter");
				if (recv_chatter.equals(chatter)) {
					MessageModel mdl = new MessageModel();
					mdl = msgdb.getLastRow(chatter);
					// The display id is a random number from 1000 to 9998; see getRandomInteger.
					int rand = getRandomInteger(9999, 1000);
					MessageData msg = new MessageData();
					msg.setId(rand);// dummy
					msg.setMe(false);
					msg.setMessage(mdl.getTextDevice());
					msg.setDate(mdl.getTimeDevice());
					displayMessage(msg);
					msgdb.updateReadable(chatter);
				}
			}
		};
		registerReceiver(imreceiver, new IntentFilter(MESSAGE_IM_ACTION), CONST.EVENTS, null);
	}

	/**
	 * When the contact is reported unreachable, only Send is disabled; the attach and camera
	 * buttons stay usable.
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
	 * Re-enables Send when the contact is reported reachable again and adopts the new address, so
	 * later HTTP uploads go there; the SIP ip field is left as it was.
	 */
	void registerreconnectrecv() {

		reconnectrecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String recv_chatter = intent.getStringExtra("chatter");

				if (recv_chatter.equals(chatter)) {
					Log.i("wicalldebug", "RECONNECT BROADCAST MESSAGE ACTIVITY" + intent.getStringExtra("chatterip")
							+ " chatter " + chatter + " recv_chatter " + recv_chatter);
					sendBtn.setClickable(true);

					chatterip = intent.getStringExtra("chatterip");

				}
			}
		};
		registerReceiver(reconnectrecv, new IntentFilter(MESSAGE_REACHABLE), CONST.EVENTS, null);
	}

	@Override
	protected void onDestroy() {
		// Each receiver is checked for null because onBackPressed and the network-loss dialog may
		// already have unregistered it and set it to null; unregistering a receiver twice throws
		// IllegalArgumentException.
		super.onDestroy();
		if (imreceiver != null) {
			unregisterReceiver(imreceiver);
			imreceiver = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (disconnectrecv != null) {
			unregisterReceiver(disconnectrecv);
			disconnectrecv = null;
		}
		if (reconnectrecv != null) {
			unregisterReceiver(reconnectrecv);
			reconnectrecv = null;
		}
		if (networkStateReceiver != null) {
			unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}
		adapter = null;
	}

	/**
	 * Returns a value from minimum up to maximum minus one. Example: for (9999, 1000),
	 * Math.random() times 8999 truncates to 0 through 8998, and adding 1000 gives 1000 through
	 * 9998.
	 */
	public static int getRandomInteger(int maximum, int minimum) {
		return ((int) (Math.random() * (maximum - minimum))) + minimum;
	}

	/**
	 * Unregisters every receiver without null checks and then nulls each field, so the later
	 * onDestroy skips them.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		unregisterReceiver(imreceiver);
		imreceiver = null;
		unregisterReceiver(receiver);
		receiver = null;
		unregisterReceiver(disconnectrecv);
		disconnectrecv = null;
		unregisterReceiver(reconnectrecv);
		reconnectrecv = null;
		unregisterReceiver(networkStateReceiver);
		networkStateReceiver = null;
		adapter = null;
		this.finish();
	}

	/**
	 * Runs a single-packet ping to chatterip and waits for it, blocking the calling thread for the
	 * ping's duration. Only an exit code of 0 returns true; any other code, or any exception such
	 * as a null address, returns false.
	 */
	public Boolean isAvailable() {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process ipProcess = runtime.exec(new String[] { "ping", "-c", "1", chatterip });
			int exitValue = ipProcess.waitFor();
			boolean exitValueresult = (exitValue == 0);
			if (exitValueresult) {
				System.out.println("Internet access " + chatterip);
				return exitValueresult;
			} else {
				System.out.println("No Internet access " + chatterip);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Re-enables Send and Attach when the listener reports the network is back; the camera button
	 * is not touched.
	 */
	@Override
	public void onNetworkAvailable() {
		sendBtn.setClickable(true);
		attachBtn.setClickable(true);
	}

	/**
	 * Disables Send and Attach, then shows an alert whose button unregisters every receiver and
	 * closes the chat. The fields are nulled so onDestroy doesn't unregister them again.
	 */
	@Override
	public void onNetworkUnavailable() {
		sendBtn.setClickable(false);
		attachBtn.setClickable(false);
		new AlertDialog.Builder(this).setTitle("Wifi Error")
				.setMessage("Device is not connected to Wifi network." + "This Chat will close.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						unregisterReceiver(imreceiver);
						imreceiver = null;
						unregisterReceiver(receiver);
						receiver = null;
						unregisterReceiver(disconnectrecv);
						disconnectrecv = null;
						unregisterReceiver(reconnectrecv);
						reconnectrecv = null;
						unregisterReceiver(networkStateReceiver);
						networkStateReceiver = null;
						MessageActivity.this.finish();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Builds the dialog shown when an unrated trial user hits 10 rows. It can't be dismissed with
	 * Back; only Rate or Cancel closes it.
	 */
	public void init_ratingbuying_dialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Trial version");

		// set dialog message
		alertDialogBuilder.setMessage(
				"Messaging is limited to 10 messages." + "Rate WiCall to increase the limit to 20 messages." + "Upgrade WiCall for unlimited messages.")
				.setCancelable(false).setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// RATE is committed synchronously before the store opens, so the very next
						// trial check sees "Y" and raises the limit to 19 rows.
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString(RATE, "Y");
						editor.commit();

						dialog.cancel();

						// Opens the store page for this package. If no app handles the store
						// scheme, it falls back to a web page for the same package id.
						Uri uri = Uri.parse("market://details?id=" + MessageActivity.this.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
								| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						try {
							MessageActivity.this.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							MessageActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + MessageActivity.this.getPackageName())));
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		ratebuydialog = alertDialogBuilder.create();
	}

	/**
	 * Builds the dialog shown when a rated trial user reaches 19 rows; its only button closes it.
	 */
	public void init_buying_dialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Trial version");

		// set dialog message
		alertDialogBuilder.setMessage("Trial Version is limited to 20 messages."
				+ "Upgrde WiCall for unlimited messages.")
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		buydialog = alertDialogBuilder.create();
	}

	/**
	 * Drives the contextual menu for a long-pressed row. mClickedView must be set through
	 * setClickedView before the mode starts.
	 */
	private ActionCallback mActionModeCallback = new ActionCallback() {

		private View mClickedView;

		public void setClickedView(View clickedView) {
			this.mClickedView = clickedView;
		}

		// Returning false tells the framework that the menu was not changed.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mode.setTitle("CheckBox is Checked");
			return false;
		}

		// Inflates the context menu and sets the share intent for the pressed row, picking the
		// MIME type from the tag's extension.
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.text_context_menu, menu);
			MenuItem item = menu.findItem(R.id.share);
			MenuItem itemcopy = menu.findItem(R.id.copy);
			MenuItem itememail = menu.findItem(R.id.email);
			MenuItem itemforward = menu.findItem(R.id.forward);

			TextView v = (TextView) mClickedView.findViewById(R.id.txtMessage);
			Log.i("wicalldebug", "I am in on create action mode" + v.getText() + " " + v.getTag());

			if(v.getTag().toString().startsWith("file://")) {
				itememail.setVisible(false);
				itemcopy.setVisible(false);
			} else {
				itemforward.setVisible(false);
			}

			// A text row's tag "textview" has no extension, so it falls through every file test to
			// the last branch, which shares the row's text.
			File fileimg = new File(v.getTag().toString());

			if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp4")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("avi")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("flv")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("wma"))

			{

				Log.i("wicalldebug", "video uri is " + v.getTag().toString());
				// Each branch shares the tag parsed as a URI through EXTRA_STREAM; only the MIME
				// type set on the intent differs.
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("video/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			}

			else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp3")) {

				Log.i("wicalldebug", "video uri is " + v.getTag().toString());
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("audio/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			}

			else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("gif")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("bmp")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("png")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("tiff")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpg")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpeg")) {

				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("image/jpeg");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			}

			else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pdf")) {
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("application/pdf");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			} else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("doc")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("docx")) {
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("application/msword");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			} else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xls")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xlsx")) {
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("application/vnd.ms-excel");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			} else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("ppt")
					|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pptx")) {
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.parse(v.getTag().toString());
				sharingIntent.setType("application/vnd.ms-powerpoint");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

				mShareActionProvider.setShareIntent(sharingIntent);
			}

			else if (v.getTag() == "textview"){
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, v.getText().toString());
				mShareActionProvider.setShareIntent(shareIntent);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// Copy puts the row's text on the clipboard. Email opens a mailto URI whose body is
			// the URI-encoded text. Forward picks another contact from a dialog.
			if (item.getItemId() == R.id.copy) {
				TextView v = (TextView) mClickedView.findViewById(R.id.txtMessage);
				Log.d("wicalldebug", "copy item clicked and textt " + v.getText() + " " + v.getTag());
				setClipboard(getApplicationContext(), v.getText().toString());
			}

			if (item.getItemId() == R.id.email) {
				TextView v = (TextView) mClickedView.findViewById(R.id.txtMessage);
				Log.d("wicall", "copy item clicked and textt " + v.getText());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse("mailto:?body=" + Uri.encode(v.getText().toString()));
				intent.setData(data);
				startActivity(intent);
				// Email returns true, which marks the click as handled; Copy and Forward fall
				// through to return false.
				return true;
			}

			if (item.getItemId() == R.id.forward) {
				TextView v = (TextView) mClickedView.findViewById(R.id.txtMessage);
				Log.d("wicall", "copy item clicked and textt " + v.getText());
				// The forward dialog lists every contact by name and can only be left through its
				// cancel button or by picking a contact, because it is not cancelable.
				final Dialog build_conf_dialog = new Dialog(MessageActivity.this);
				build_conf_dialog.setContentView(R.layout.forward_message_dialog);
				build_conf_dialog.setTitle("Select Contact...");
				final ListView contactList = (ListView) build_conf_dialog.findViewById(R.id.friend_contact_list);
				final Button cancelbutton = (Button) build_conf_dialog.findViewById(R.id.cancel_contact_dialog);
				cancelbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						build_conf_dialog.dismiss();
					}

				});

				List<String> contact_list = new ArrayList<String>();
				for (DeviceModel dml : contact_array_list) {
					Log.i("wicalldebug", "List item value is " + dml.getname());
					contact_list.add(dml.getname());
				}

				ArrayAdapter<String> forwardlistadapter = new ArrayAdapter<String>(getApplicationContext(),
						R.layout.list_white_text, contact_list);
				contactList.setAdapter(forwardlistadapter);

				contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						int itemPosition = position;
						String itemValue = (String) contactList.getItemAtPosition(position);

						Toast.makeText(getApplicationContext(),
								"Position :" + itemPosition + "  ListItem : " + itemValue, Toast.LENGTH_LONG).show();

						// Picking a contact starts a new MessageActivity for that contact with
						// FILETOSEND set to the file tag, whose onCreate uploads it, and finishes
						// this chat.
						for (DeviceModel dml : contact_array_list) {
							if (dml.getname() == itemValue) {

								Intent i = new Intent(getApplicationContext(), MessageActivity.class);
								i.putExtra("CHATTER", dml.getname());
								i.putExtra("CHATTERIP", dml.getip());
								i.putExtra("FILETOSEND", v.getTag().toString());
								startActivity(i);
								finish();
							}
						}
					}
				});
				build_conf_dialog.setCancelable(false);
				build_conf_dialog.show();
			}

			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	};

	/**
	 * Extends the support ActionMode callback with a setter, so the long-press listener can hand
	 * over the pressed row before the mode starts.
	 */
	private interface ActionCallback extends ActionMode.Callback {

		void setClickedView(View clickedView);

	}

	/**
	 * Before Honeycomb only the older text clipboard exists, so the text is set directly there;
	 * newer versions store a plain-text ClipData.
	 */
	private void setClipboard(Context context, String text) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Opens a chooser over FileUtils' GET_CONTENT intent; the pick returns under REQUEST_CODE. If
	 * no app can pick a file, nothing happens.
	 */
	private void showChooser() {
		// Use the GET_CONTENT intent from the utility class
		Intent target = FileUtils.createGetContentIntent();
		// Create the chooser Intent
		Intent intent = Intent.createChooser(target, getString(R.string.chooser_title));
		try {
			startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException ex) {
			// No app available to pick a file
		}
	}

	/**
	 * The trial check runs before every request code, so a user over the limit sees the dialog and
	 * the pick, preview or camera result is dropped. super.onActivityResult is then also skipped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// code below is for limiting cases for not paying to buy app
		if (sharedpreferences.getString(MAC, "").substring(sharedpreferences.getString(MAC, "").length() - 2)
				.equals("99"))
			fullversion = true;

		if (sharedpreferences.getString(RATE, "").equals("Y"))
			ratedversion = true;

		// check via sharedPrefs and display dialog accordingly
		if (!fullversion && msgdb.getTotalRows(chatter) >= 10 && !ratedversion) {
			ratebuydialog.show();
			return;
		} else if (!fullversion && msgdb.getTotalRows(chatter) >= 19 && ratedversion) {
			buydialog.show();
			return;
		}
		// code below is for limiting cases for not paying to buy app end

		switch (requestCode) {

		// A chosen file is resolved to a path. Video, image and mp3 files go to a preview activity
		// that reports back under REQUEST_CODE_SEND_MEDIA with the path in "key"; files for which
		// FileUtils.isGoogleDriveUri is true go to a confirm dialog. For any other file, nothing
		// is sent.
		case REQUEST_CODE:

			// If the file selection was successful
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Get the URI of the selected file
					final Uri uri = data.getData();
					Log.i("wicalldebug", "Uri = " + uri.toString());
					try {
						// Get the file path from the URI
						final String path = FileUtils.getPath(this, uri);
						Toast.makeText(this, "File Selected: " + path, Toast.LENGTH_LONG).show();
						Log.i("wicalldebug", "File selected is = " + path);
						final File fileimg = new File(path);
						Log.i("wicalldebug", "File converted is =  " + fileimg);
						Log.i("wicalldebug",
								"Messageactivity file path is " + FilenameUtils.getExtension(fileimg.toString()).toLowerCase());

						if ((FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp4")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("avi")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("flv")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("wma"))
								&& !FileUtils.isGoogleDriveUri(uri)) {
							Log.i("wicalldebug", "video file picked");
							Intent intent = new Intent(MessageActivity.this, Image_dialog_Send_Video.class);
							Bundle b = new Bundle();
							b.putString("key", path);
							b.putString("chatter", chatter);
							intent.putExtras(b);
							startActivityForResult(intent, REQUEST_CODE_SEND_MEDIA);
						} else if ((FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("gif")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("png")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpg")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpeg")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("tiff")
								|| FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("bmp"))
								&& !FileUtils.isGoogleDriveUri(uri)) {
							Log.i("wicalldebug", "image file picked");

							Intent intent = new Intent(MessageActivity.this, Image_dialog_end.class);
							Bundle b = new Bundle();
							b.putString("key", path);
							b.putString("chatter", chatter);
							intent.putExtras(b);
							startActivityForResult(intent, REQUEST_CODE_SEND_MEDIA);
						} else if (FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp3") && !FileUtils.isGoogleDriveUri(uri)) {
							Log.i("wicalldebug", "audio file picked");

							Intent intent = new Intent(MessageActivity.this, Image_dialog_send_audio.class);
							Bundle b = new Bundle();
							b.putString("key", path);
	            	        b.putString("chatter", chatter);
				            intent.putExtras(b);
							startActivityForResult(intent, REQUEST_CODE_SEND_MEDIA);
						} else {

							// Files that FileUtils.isGoogleDriveUri reports as Drive URIs are read
							// through the content resolver in saveFile, copied into the Docs
							// folder and then uploaded, but only after the user confirms.
							if (FileUtils.isGoogleDriveUri(uri)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage("Do you want to send " + path + " ?").setCancelable(false)
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {

												try {

													// saveFile runs on the UI thread between showing and
													// dismissing this dialog; its upload itself is
													// asynchronous.
													progressDialog = ProgressDialog.show(MessageActivity.this, "", "Loading...");
													progressDialog.show();
													saveFile(uri, fileimg.toString());
													progressDialog.dismiss();
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												}

											}
										}).setNegativeButton("No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							}

						}

					} catch (Exception e) {
						Log.e("wicall", "File select error", e);
					}
				}
			}
			break;
		// A preview activity returned the confirmed path. Files of 19 MB or more are refused;
		// otherwise the file is stored in history, then posted as multipart to chatterip on
		// FileReceiver.PORT.
		case REQUEST_CODE_SEND_MEDIA:
			if (resultCode == RESULT_OK) {
				String value = data.getStringExtra("key");
				Log.i("wicall", "REQUEST_CODE_SEND_MEDIA " + value + " " + chatter + " " + chatterip + " " + ip);
				Uri imageUri = Uri.parse(value);
				File myFile = new File(imageUri.getPath());
				Log.i("wicalldebug","File size is "+ bytesToMeg(myFile.length()));
                // bytesToMeg truncates, so 19,000,000 bytes count as 18 MB and pass, while
                // 19,922,944 bytes count as 19 MB and are refused. Return here also skips
                // super.onActivityResult.
                if(bytesToMeg(myFile.length())>18){
                    ShowAlert infoerror = new ShowAlert();
                    infoerror.show("File to be sent cannot be more than 18MB", MessageActivity.this);
                    return;
                }
				Toast.makeText(this, "File Selected: " + myFile.toString(), Toast.LENGTH_LONG).show();
				final MessageData chatMessage = new MessageData();
				chatMessage.setId(122);// dummy
				chatMessage.setMessage("file://" + myFile.toString());
				chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
				chatMessage.setMe(true);

				// The history row is written before the upload, so it stays even when the POST
				// fails, and the chat list shows the file only after a successful upload.
				msgdb.insertMsg(chatter, "00:00:00", "2S",
						DateFormat.getDateTimeInstance().format(new Date()),
						"file://" + myFile.toString(), "Y");

				AsyncHttpClient client = new AsyncHttpClient();
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				// The MIME type comes from the URI's extension; when MimeTypeMap knows no type, a
				// null type is passed along with the file.
				String ext = mime.getFileExtensionFromUrl(imageUri.toString());
				String type = mime.getSingleton().getMimeTypeFromExtension(ext);
				RequestParams params = new RequestParams();
				params.setForceMultipartEntityContentType(true);
				// Formatter.formatIpAddress turns the Wi-Fi address integer into a dotted IPv4
				// string; it goes in the field named "ipv6addr". This local ip shadows the ip
				// field.
				WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				int ipAddress = wifiInf.getIpAddress();
				String ip = Formatter.formatIpAddress(ipAddress);
				params.put("ipv6addr", ip);
				Log.i("wicalldebug", "self device name is " + sharedpreferences.getString(Username, "") + "self ip is " + ip);

				params.put("name", sharedpreferences.getString(Username, ""));

				/***********************************************************************
				 * Encryption here
				 ***********************************************************************/
				try {
					keyBytes = key.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				try {
					// The "number" field carries this device's Username, encrypted and
					// Base64-encoded in the same way as the chatter name in the SIP URI.
					cipherData = encryptData(sharedpreferences.getString(Username, "").getBytes("UTF-8"), keyBytes,
							ivBytes);
				} catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
						| NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
						| BadPaddingException e) {
					e.printStackTrace();
				}

				byte[] encryptedText = Base64.encode(cipherData, Base64.DEFAULT);

				try {
					base64Text = new String(encryptedText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				base64Text = base64Text.trim();

				params.put("number", base64Text);

				try {
					// If the file can't be opened, the exception is swallowed and the request is
					// still posted without a file part.
					params.put("file", myFile, type);
				} catch (FileNotFoundException e) {

				}

				Log.i("wicalldebug", "http chatterip is "+chatterip);
				// onStart counts the share and shows the progress dialog; onSuccess shows the
				// bubble and onFailure shows an alert, and both dismiss that dialog.
				client.post("http://" + chatterip + ":" + FileReceiver.PORT, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.i("pjsua", "http request started");
						ListViewsFragment.updatestats(ListViewsFragment.FILESSHARED);
						progressDialog = ProgressDialog.show(MessageActivity.this, "", "Sending...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.i("pjsua", "http request on success");
						displayMessage(chatMessage);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.i("pjsua", "http request on failure");
						progressDialog.dismiss();
						ShowAlert infoerror = new ShowAlert();
						infoerror.show("Failure in sending File.Failure in sending File.Please make sure that WiCall is running on other device.",
								MessageActivity.this);
					}

					@Override
					public void onRetry(int retryNo) {
						Log.i("pjsua", "http request on retry");
					}
				});
			}
			break;
		// The camera wrote to camerafile. This path does not check size or MIME type and otherwise
		// uploads the same way as REQUEST_CODE_SEND_MEDIA.
		case PICTURE_RESULT:

			if (requestCode == PICTURE_RESULT) {
				if (resultCode == RESULT_OK) {

					// Use file object you saved earlier
					Log.i("wicalldebug", "camera file is " + camerafile);
					File myFile = new File(camerafile.getPath());
					Toast.makeText(this, "File Selected: " + myFile.toString(), Toast.LENGTH_LONG).show();
					final MessageData chatMessage = new MessageData();
					chatMessage.setId(122);// dummy
					chatMessage.setMessage("file://" + myFile.toString());
					chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
					chatMessage.setMe(true);

					msgdb.insertMsg(chatter, "00:00:00", "2S",
							DateFormat.getDateTimeInstance().format(new Date()),
							"file://" + myFile.toString(), "Y");

					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();

					try {
						params.put("file", myFile);
					} catch (FileNotFoundException e) {

					}

					WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					int ipAddress = wifiInf.getIpAddress();
					String ip = Formatter.formatIpAddress(ipAddress);
					params.put("ipv6addr", ip);
					Log.i("wicalldebug", "self device name is " + sharedpreferences.getString(Username, "") + "self ip is " + ip);

					params.put("name", sharedpreferences.getString(Username, ""));

					/***********************************************************************
					 * Encryption here
					 ***********************************************************************/
					try {
						keyBytes = key.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					try {
						cipherData = encryptData(sharedpreferences.getString(Username, "").getBytes("UTF-8"), keyBytes,
								ivBytes);
					} catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
							| NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
							| BadPaddingException e) {
						e.printStackTrace();
					}

					byte[] encryptedText = Base64.encode(cipherData, Base64.DEFAULT);

					try {
						base64Text = new String(encryptedText, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					base64Text = base64Text.trim();

					params.put("number", base64Text);
					client.post("http://" + chatterip + ":" + FileReceiver.PORT, params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							Log.i("pjsua", "http request started");
							ListViewsFragment.updatestats(ListViewsFragment.FILESSHARED);
							progressDialog = ProgressDialog.show(MessageActivity.this, "", "Sending...");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Log.i("pjsua", "http request on success");
							displayMessage(chatMessage);
							progressDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Log.i("pjsua", "http request on failure");
							progressDialog.dismiss();
							ShowAlert infoerror = new ShowAlert();
							infoerror.show("Failure in sending File.", MessageActivity.this);
						}

						@Override
						public void onRetry(int retryNo) {
							Log.i("pjsua", "http request on retry");
						}
					});
				}
			}

			break;
		}
		// Reached only when no branch returned early, that is, not after the trial-limit or
		// size-limit returns.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// For request 112, a granted first permission shows the FilePickerDialog if one was set; a
		// denial, or an empty result array, only shows a toast.
		switch (requestCode) {
		case 112:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (dialog != null) {//Show dialog if the read permission has been granted.
					dialog.show();
				}
			} else {
				Toast.makeText(this, "Permission is Required for getting list of files", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Integer division by 1,048,576 (2 to the 20th), so the result is rounded down: 1,048,575
	 * bytes give 0.
	 */
	public static long bytesToMeg(long bytes) {
		return bytes / 1048576L;
	}
	
	/**
	 * Copies a content URI into the Docs storage folder under fileinitial, checks the copy's size,
	 * stores it in history and uploads it like the other file paths. The FileNotFoundException
	 * thrown when the source can't be opened goes to the caller.
	 */
	void saveFile(Uri sourceuri, String fileinitial) throws FileNotFoundException {
        String destinationFilename = ImageSaver.getDocStorageDir("Docs").toString() + File.separatorChar + fileinitial;
        Log.i("wicalldebug","destination file is "+destinationFilename+" "+sourceuri.getPath().toString());

        InputStream inputStream = getContentResolver().openInputStream(sourceuri);
        OutputStream outStream = null;
        
        // write the inputStream to a FileOutputStream
        File file = new File(destinationFilename);

        try {
	        outStream = new FileOutputStream(file);
	        int read = 0;
	        byte[] bytes = new byte[1024];
	        // Copies in 1024-byte chunks until read returns -1 at end of stream; exceptions during
	        // the copy are only logged, leaving a partial file.
	        while ((read = inputStream.read(bytes)) > 0) {
	            outStream.write(bytes, 0, read);
	        }
        } catch (Exception e) {
	        e.printStackTrace();
        }
        finally {
            // Both streams are closed in finally whether the copy worked or not; the output stream
            // is null when FileOutputStream itself failed.
            try {
            	if (outStream != null) {
	        		outStream.close();
            	}
            	inputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

        
        Log.i("wicalldebug", "file size in saveFile is "+file.length());

        // The size limit is checked after copying, so a refused file still stays in the Docs
        // folder.
        if(bytesToMeg(file.length())>18){
            ShowAlert infoerror = new ShowAlert();
            infoerror.show("File to be sent cannot be more than 18MB", MessageActivity.this);
            return;
        }
        final MessageData chatMessage = new MessageData();
        chatMessage.setId(122);// dummy
        chatMessage.setMessage("file://" + file.toString());
        chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
        chatMessage.setMe(true);

        msgdb.insertMsg(chatter, "00:00:00", "2S",
				DateFormat.getDateTimeInstance().format(new Date()),
      "file://" + file.toString(), "Y");

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
        	params.put("file", file);
        } catch (FileNotFoundException e) {

        }

        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        int ipAddress = wifiInf.getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);
        params.put("ipv6addr", ip);
        Log.i("wicalldebug", "self device name is " + sharedpreferences.getString(Username, "") + "self ip is " + ip);

		params.put("name", sharedpreferences.getString(Username, ""));
		/***********************************************************************
		 * Encryption here
		 ***********************************************************************/
		try {
			keyBytes = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			cipherData = encryptData(sharedpreferences.getString(Username, "").getBytes("UTF-8"), keyBytes,
					ivBytes);
		} catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
				| NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
				| BadPaddingException e) {
			e.printStackTrace();
		}

		byte[] encryptedText = Base64.encode(cipherData, Base64.DEFAULT);

		try {
			base64Text = new String(encryptedText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		base64Text = base64Text.trim();

		params.put("number", base64Text);
        /***********************************************************************
		 * Encryption ends here
		 ***********************************************************************/

        client.post("http://" + chatterip + ":" + FileReceiver.PORT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
        		Log.i("wicalldebug", "http request started");
        		ListViewsFragment.updatestats(ListViewsFragment.FILESSHARED);
        		progressDialog = ProgressDialog.show(MessageActivity.this, "", "Sending...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("wicalldebug", "http request on success");
            	displayMessage(chatMessage);
        		progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("wicalldebug", "http request on failure");
        		progressDialog.dismiss();
                ShowAlert infoerror = new ShowAlert();
                infoerror.show("Failure in sending File.Please make sure that WiCall is running on other device.", MessageActivity.this);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.i("wicalldebug", "http request on retry");
            }
        });
    }
	
	/**
	 * Uploads an existing local file, used for forwarded files from onCreate, with no trial or
	 * size check. The history row is written first and the bubble is shown only on HTTP success.
	 */
	private void sendFile(String value) {
		Log.i("wicall", "REQUEST_CODE_SEND_MEDIA "+value+" "+chatter+" "+chatterip+" "+ip);
		Uri imageUri = Uri.parse(value);
		File myFile = new File(imageUri.getPath());
		Toast.makeText(this, "File Selected: " + myFile.toString(), Toast.LENGTH_LONG).show();
		final MessageData chatMessage = new MessageData();
		chatMessage.setId(122);// dummy
		chatMessage.setMessage("file://" + myFile.toString());
		chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
		chatMessage.setMe(true);

		msgdb.insertMsg(chatter, "00:00:00", "2S",
				DateFormat.getDateTimeInstance().format(new Date()),
				"file://" + myFile.toString(), "Y");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("file", myFile);
		} catch (FileNotFoundException e) {

		}

		WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		int ipAddress = wifiInf.getIpAddress();
		String ip = Formatter.formatIpAddress(ipAddress);
		params.put("ipv6addr", ip);
		Log.i("wicalldebug", "self device name is " + sharedpreferences.getString(Username, "") + "self ip is " + ip);

		params.put("name", sharedpreferences.getString(Username, ""));
		/***********************************************************************
		 * Encryption here
		 ***********************************************************************/
		try {
			keyBytes = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			cipherData = encryptData(sharedpreferences.getString(Username, "").getBytes("UTF-8"), keyBytes,
					ivBytes);
		} catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
				| NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
				| BadPaddingException e) {
			e.printStackTrace();
		}

		byte[] encryptedText = Base64.encode(cipherData, Base64.DEFAULT);

		try {
			base64Text = new String(encryptedText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		base64Text = base64Text.trim();

		params.put("number", base64Text);
		client.post("http://" + chatterip + ":" + FileReceiver.PORT, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.i("pjsua", "http request started");
				ListViewsFragment.updatestats(ListViewsFragment.FILESSHARED);
				progressDialog = ProgressDialog.show(MessageActivity.this, "", "Sending...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i("pjsua", "http request on success");
				displayMessage(chatMessage);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i("pjsua", "http request on failure");
				progressDialog.dismiss();
				ShowAlert infoerror = new ShowAlert();
				infoerror.show("Failure in sending File.Failure in sending File.Please make sure that WiCall is running on other device.", MessageActivity.this);
			}

			@Override
			public void onRetry(int retryNo) {
				Log.i("pjsua", "http request on retry");
			}
		});
	}
	
	/**
	 * Creates an empty .jpg in the media album folder for the camera to fill; it returns null when
	 * the file can't be created. mkdir creates only the last folder level.
	 */
	private File getFile() {
		File folder = ImageSaver.getAlbumStorageDir("media");

		if (!folder.exists()) {
			folder.mkdir();
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The prefix is "JPEG_" plus the current time down to seconds; createTempFile then adds
		// random digits before ".jpg", so two shots in the same second still get distinct names.
		String imageFileName = "JPEG_" + timeStamp + "_";

		File image_file = null;

		try {
			image_file = File.createTempFile(imageFileName, ".jpg", folder);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		image_file.getAbsolutePath();

		return image_file;

	}

	/**
	 * A simpler action-mode callback that shares the text of the first txtMessage view found in
	 * the activity and copies mode.getTag() as text.
	 */
	class ActionBarCallBack implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.text_context_menu, menu);
			MenuItem item = menu.findItem(R.id.share);

			// findViewById on the activity returns the first matching view in the hierarchy, not
			// the pressed row.
			TextView v = (TextView) findViewById(R.id.txtMessage);
			Log.i("wicalldebug", "I am in on create action mode" + v.getText());
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, v.getText().toString());
			mShareActionProvider.setShareIntent(shareIntent);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			mode.setTitle("CheckBox is Checked");
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// mode.getTag() must be non-null here, because toString is called on it before the
			// copy check.
			Log.d("wicalldebug","on action item clicked"+mode.getTag().toString());
			if (item.getItemId() == R.id.copy) {
				Log.d("wicalldebug","copy item clicked and textt is "+mode.getTag());
				setClipboard(getApplicationContext(),mode.getTag().toString());
			}
			
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}

}
