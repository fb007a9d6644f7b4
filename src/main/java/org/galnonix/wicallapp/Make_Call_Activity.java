/*
 * Shows one contact's call rates and offers four actions: a SIP call through pjsua (with a
 * prefixed number or a plain one), a cellular call, or an SMS invite. A SIP call opens a
 * full-screen in-call dialog with hang-up, mute, speaker and a DTMF keypad shown in a second
 * dialog. The call's progress arrives as comma-separated status broadcasts handled in
 * registerrecv. Those broadcasts set call_id when ringing starts, start the elapsed-time timer
 * when connected, and close the activity when the call ends. onCreate needs a JSON_STRING extra
 * whose first array element holds the rate and contact fields.
 */
package org.galnonix.wicallapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.Date;

import org.galnonix.wicallapp.font.FontelloTextView;
import org.galnonix.wicallapp.font.RobotoTextView;
import org.galnonix.wicallapp.model.DBHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Make_Call_Activity extends ActionBarActivity implements
		NetworkStatusReceiver.NetworkStateReceiverListener {
	RobotoTextView called_number, called_name;
	FontelloTextView makecallvaani, makecallcredit, makecallcell, addvaaniuser;
	ImageButton mute_active_call, activate_speaker;
	SharedPreferences sharedpreferences;
	View vaaniButtondiv, vaanicreditButtondiv, vaanijoinButtondiv;
	RobotoTextView vaanibutton, vaanicreditbutton, vaanijoinbutton;
	View vaanicellButtondiv;
	RobotoTextView vaanicellbutton;
	private NetworkStatusReceiver networkStateReceiver;
	Dialog dialog_incall, dialog_dtmf;
	TextView answer_callerid, call_time;
	ImageButton answer_button, hangup_button, end_active_call;
	ImageButton one_dtmf, two_dtmf, three_dtmf, four_dtmf, five_dtmf,
			six_dtmf, seven_dtmf, eight_dtmf, nine_dtmf, zero_dtmf, star_dtmf,
			pound_dtmf;
	/**
	 * Created in init_dtmf_listener; plays a local tone for each keypad press alongside the DTMF
	 * digit sent to the call.
	 */
	ToneGen tonegen = null;
	/**
	 * Filled from the second field of a CALL_IS_EARLY_UAC broadcast; mute, unmute and DTMF calls
	 * pass it, so before ringing starts they use the default 0.
	 */
	int call_id;
	ImageButton dtmf_pad, dtmf_pad_back;
	/**
	 * Toggle states: each mute or speaker click flips its flag. dtmf_enabled records which
	 * full-screen dialog is up, and reset_buttons_and_audio_mode clears mute and speaker.
	 */
	boolean mute_enabled = false, speaker_enabled = false, dtmf_enabled = false;
	String Subs_num = null;

	public static final String Sip_account = "sip_acc";
	public static final String Username = "userKey";
	/**
	 * Extra key holding the status string inside each MESSAGE_RECEIVED_ACTION broadcast.
	 */
	public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
	public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";
	public static final String MESSAGE_RECEIVED_ACTION = "com.vaani.MESSAGE_RECEIVED_ACTION";
	AudioManager am;
	final String MyPREFERENCES = "MyPrefs";

	RobotoTextView dollarrate, localrate;
	public static final String Usercredit = "userCredit";
	String display_number, json_string, display_name;
	TextView callerid;
	Boolean user_info_received = false;
	/**
	 * Wall-clock time when the call connected; timerRunnable subtracts it from the current time to
	 * get the elapsed duration.
	 */
	long startTime = 0;

	// runs without a timer by reposting this handler at the end of the runnable
	Handler timerHandler;
	/**
	 * Set only when CALL_IS_CONNECTED_UAC creates timerHandler. Every removeCallbacks is guarded
	 * by it because timerHandler is still null before the call connects.
	 */
	boolean handlerset = false;
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// Example: 3725500 ms gives 3725 s, 62 min and 1 h, then the remainders 5 s and 2 min,
			// shown as "1:2:05". Only the seconds are zero-padded.
			long millis = System.currentTimeMillis() - startTime;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			int hours = (minutes / 60);
			seconds = seconds % 60;
			minutes = minutes % 60;

			call_time.setText(String.format("%d:%d:%02d", hours, minutes,
					seconds));

			// Reposts itself every 500 ms, so the label refreshes twice per displayed second. The
			// loop stops only when removeCallbacks is called.
			timerHandler.postDelayed(this, 500);
		}
	};
	private BroadcastReceiver receiver;
	/**
	 * The last status broadcast split on commas: index 0 is the tag, and index 1 carries a value
	 * for some tags.
	 */
	String[] msg_list;
	DBHelper mydb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_call);
		HomePageActivity.startSip(this);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Make Call");
		// Receivers registered without a handler get broadcasts on the main thread, so these
		// handlers cannot run before onCreate returns and the dialog views below are bound.
		registerrecv();
		called_number = (RobotoTextView) findViewById(R.id.called_number);
		called_name = (RobotoTextView) findViewById(R.id.called_name);

		makecallvaani = (FontelloTextView) findViewById(R.id.make_call_vaani);
		makecallcredit = (FontelloTextView) findViewById(R.id.make_call_vaanicredit);
		makecallcell = (FontelloTextView) findViewById(R.id.make_call_vaanicell);
		addvaaniuser = (FontelloTextView) findViewById(R.id.make_call_vaaniadd);

		vaaniButtondiv = findViewById(R.id.vaaniButtondiv);
		vaanicreditButtondiv = findViewById(R.id.vaanicreditButtondiv);
		vaanijoinButtondiv = findViewById(R.id.vaanijoinButtondiv);

		vaanibutton = (RobotoTextView) findViewById(R.id.vaaniButton);

		vaanicellButtondiv = findViewById(R.id.vaanicellButtondiv);
		vaanicreditbutton = (RobotoTextView) findViewById(R.id.vaanicreditButton);

		vaanicellbutton = (RobotoTextView) findViewById(R.id.vaanicellButton);
		vaanijoinbutton = (RobotoTextView) findViewById(R.id.vaanijoinButton);

		dollarrate = (RobotoTextView) findViewById(R.id.dollarRate);
		localrate = (RobotoTextView) findViewById(R.id.localRate);

		// Two full-screen dialogs, in-call and keypad; dtmf_pad and dtmf_pad_back swap between
		// them.
		dialog_incall = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		dialog_incall.setContentView(R.layout.answer_call_pad);
		dialog_dtmf = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		dialog_dtmf.setContentView(R.layout.dtmf_key_send);
		mute_active_call = (ImageButton) dialog_incall
				.findViewById(R.id.mute_call);

		activate_speaker = (ImageButton) dialog_incall
				.findViewById(R.id.speaker);
		answer_callerid = (TextView) dialog_incall.findViewById(R.id.call_num);
		call_time = (TextView) dialog_incall.findViewById(R.id.call_time);

		dtmf_pad_back = (ImageButton) dialog_dtmf
				.findViewById(R.id.dtmf_pad_back);

		dtmf_pad = (ImageButton) dialog_incall.findViewById(R.id.dtmf_pad);
		end_active_call = (ImageButton) dialog_incall
				.findViewById(R.id.hangup_active_call);
		// Must follow dialog_dtmf.setContentView, because it looks up the keypad buttons inside
		// that dialog.
		init_dtmf_listener();
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);

		// Without extras, display_number, display_name and json_string stay null.
		if (extras != null) {
			display_number = getIntent().getStringExtra(
					"DISPLAY_NUMBER");

			json_string = getIntent().getStringExtra("JSON_STRING");
			display_name = getIntent().getStringExtra("DISPLAY_NAME");

			called_number.setText(display_number);
			called_name.setText(display_name);
		}
		// A parse failure is only printed. Only the first array element is read below.
		JSONArray jArray = null;
		try {
			jArray = new JSONArray(json_string);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject jObject = jArray.optJSONObject(0);

		try {
			// Stores the credit in MyPrefs before filling the rate labels. If any field is
			// missing, getString throws and the rest of this block, including the button hiding,
			// is skipped.
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(Usercredit, jObject.getString("usercredit"));
			editor.commit();
			// For example, actualrate "0.02" and billingblock "60" give "$0.02/60 sec".
			dollarrate.setText("$" + jObject.getString("actualrate") + "/"
					+ jObject.getString("billingblock") + " sec");
			localrate.setText("Approx: " + jObject.getString("localcurrency")
					+ "/" + jObject.getString("billingblock") + " sec");
			// contact "1" hides the join and invite controls, and "2" hides the prefixed SIP call.
			// Any other value hides both, leaving the plain SIP call and the cellular call.
			if (jObject.getString("contact").equals("1")) {
				vaanijoinButtondiv.setVisibility(View.GONE);
				vaanijoinbutton.setVisibility(View.GONE);
				addvaaniuser.setVisibility(View.GONE);
			} else if (jObject.getString("contact").equals("2")) {
				vaaniButtondiv.setVisibility(View.GONE);
				vaanibutton.setVisibility(View.GONE);
				makecallvaani.setVisibility(View.GONE);
			} else {
				vaaniButtondiv.setVisibility(View.GONE);
				vaanibutton.setVisibility(View.GONE);
				vaanijoinButtondiv.setVisibility(View.GONE);
				vaanijoinbutton.setVisibility(View.GONE);
				makecallvaani.setVisibility(View.GONE);
				addvaaniuser.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony radio, the cellular call and the SMS invite are hidden, along with the
		// join controls.
		if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			vaanicellbutton.setVisibility(View.GONE);
			makecallcell.setVisibility(View.GONE);
			vaanicellButtondiv.setVisibility(View.GONE);
			addvaaniuser.setVisibility(View.GONE);
			vaanijoinButtondiv.setVisibility(View.GONE);
			vaanijoinbutton.setVisibility(View.GONE);

		}
		// Hangs up, stops the timer only if it was started, and closes the activity.
		end_active_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pjsua.pjsuaHangupcall();
				dialog_incall.dismiss();
				if (handlerset) {
					timerHandler.removeCallbacks(timerRunnable);
				}
				finish();
			}
		});
		// Shows the opposite icon and background so the button indicates what the next press will
		// do.
		mute_active_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!mute_enabled) {
					mute_active_call.setImageResource(R.drawable.unmute);
					mute_active_call.setBackgroundResource(R.drawable.btn_undial);
					pjsua.pjsuaCallMute(call_id);
					mute_enabled = true;

				} else {
					mute_active_call.setImageResource(R.drawable.mute);
					mute_active_call.setBackgroundResource(R.drawable.btn_dial);
					mute_enabled = false;
					pjsua.pjsuaCallUnMute(call_id);
				}

			}
		});
		// On devices without a telephony radio the speaker toggle is made invisible and gets no
		// listener.
		if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			activate_speaker.setVisibility(View.INVISIBLE);
		} else {
			activate_speaker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (!speaker_enabled) {
						activate_speaker.setImageResource(R.drawable.unspeaker);
						activate_speaker
								.setBackgroundResource(R.drawable.btn_undial);

						am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// Both branches keep MODE_IN_CALL and change only the speakerphone
						// routing; reset_buttons_and_audio_mode returns to MODE_NORMAL.
						am.setMode(AudioManager.MODE_IN_CALL);
						am.setSpeakerphoneOn(true);
						speaker_enabled = true;

					} else {
						activate_speaker.setImageResource(R.drawable.speaker);
						activate_speaker
								.setBackgroundResource(R.drawable.btn_dial);
						speaker_enabled = false;
						am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						am.setMode(AudioManager.MODE_IN_CALL);
						am.setSpeakerphoneOn(false);

					}

				}
			});
		}
		// make call from pjsip

		makecallvaani.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both SIP call buttons check connectivity first and show an alert instead of
				// dialing when it is unavailable.
				CheckInternet chkinternet = new CheckInternet();
				if (chkinternet.isAvailable() == false) {
					ShowAlert infoerror = new ShowAlert();
					infoerror
							.show("Active internet connection is not available.",
									Make_Call_Activity.this);
				} else {
					answer_callerid = (TextView) dialog_incall
							.findViewById(R.id.call_num);
					call_time = (TextView) dialog_incall
							.findViewById(R.id.call_time);
					answer_callerid.setText(display_name);
					dialog_incall.show();
					Date date = new Date();
					mydb = new DBHelper(Make_Call_Activity.this);
					mydb.getWritableDatabase();
					// Logs the call as Outgoing with the current timestamp, using the number
					// without its first character.
					mydb.insertContact(display_number.substring(1),
							new Timestamp(date.getTime()).toString(),
							"Outgoing");

					// substring(1) drops the first character, then only digits are kept: "+1 (555)
					// 010-2030" becomes "15550102030".
					String formated_number = display_number.substring(1)
							.replaceAll("[^0-9]", "");

					// This button prefixes "95555" to the digits; makecallcredit sends the digits
					// alone to the same host.
					pjsua.pjsuaMakecall("sip:95555" + formated_number
							+ "@www.voip.example");

				}
			}
		});
		makecallcredit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CheckInternet chkinternet = new CheckInternet();
				if (chkinternet.isAvailable() == false) {
					ShowAlert infoerror = new ShowAlert();
					infoerror
							.show("Active internet connection is not available.",
									Make_Call_Activity.this);
				} else {
					answer_callerid = (TextView) dialog_incall
							.findViewById(R.id.call_num);
					call_time = (TextView) dialog_incall
							.findViewById(R.id.call_time);
					answer_callerid.setText(display_name);
					Date date = new Date();
					mydb = new DBHelper(Make_Call_Activity.this);
					mydb.getWritableDatabase();
					mydb.insertContact(display_number.substring(1),
							new Timestamp(date.getTime()).toString(),
							"Outgoing");
					dialog_incall.show();

					String formated_number = display_number.substring(1)
							.replaceAll("[^0-9]", "");

					pjsua.pjsuaMakecall("sip:" + formated_number
							+ "@www.voip.example");

				}
			}
		});
		makecallcell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the SIP buttons, the cellular call uses display_number unchanged.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ display_number));
				startActivity(intent);
			}
		});

		addvaaniuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the SMS app addressed to the contact with a prefilled invite body.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:" + display_number));
				sendIntent
						.putExtra(
								"sms_body",
								"Join WiCall app network for making free calls.Download WiCall android app from play store. ");
				startActivity(sendIntent);
			}
		});

		dtmf_pad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag guard makes repeated taps harmless: the keypad dialog replaces the
				// in-call dialog only once.
				if (!dtmf_enabled) {
					dialog_incall.dismiss();
					dialog_dtmf.show();
					dtmf_enabled = true;
				}

			}
		});
		dtmf_pad_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the in-call dialog before dismissing the keypad dialog, so there is no gap
				// with neither dialog up.
				if (dtmf_enabled) {
					dialog_incall.show();
					dialog_dtmf.dismiss();
					dtmf_enabled = false;
				}

			}
		});
		// Connectivity changes reach onNetworkAvailable and onNetworkUnavailable through this
		// listener.
		networkStateReceiver = new NetworkStatusReceiver(this);
		networkStateReceiver.addListener(this);
		this.registerReceiver(networkStateReceiver, new IntentFilter(
				android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.incoming__call_, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// timerHandler exists only after a call connected, hence the guard.
		if (handlerset) {
			timerHandler.removeCallbacks(timerRunnable);
		}
		// receiver is null if an error dialog's OK already unregistered it; a second unregister
		// would throw IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Registered unconditionally in onCreate, so it is always unregistered here.
		unregisterReceiver(networkStateReceiver); // unregister
		super.onDestroy();
	}

	void registerrecv() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle notificationData = intent.getExtras();
				// Example: "CALL_IS_EARLY_UAC,3" gives the tag CALL_IS_EARLY_UAC and call id 3.
				final String message = notificationData.getString(MESSAGE_EXTRA);

				msg_list = message.split(",");
				// Stores the value after the tag as the SIP account in MyPrefs.
				if (msg_list[0].equals("REG_AGAIN_SUCCESS")) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(Sip_account, msg_list[1]);
					editor.commit();

				} else if (msg_list[0].equals("REG_TIMED_OUT")) {

				} else if (msg_list[0].equals("REG_WRONG_PWD")) {
					// A non-cancelable error dialog. OK unregisters this receiver and clears the
					// field, so no later status broadcasts are handled and onDestroy skips the
					// unregister.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							Make_Call_Activity.this);

					// Setting Dialog Title
					alertDialog.setTitle("Error");

					// Setting Dialog Message
					alertDialog
							.setMessage(
									"Username or Password is incorrect.Please try again.")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (receiver != null) {
												unregisterReceiver(receiver);
												receiver = null;
											}
										}
									});
					AlertDialog alertDialogbuilder = alertDialog.create();

					// Showing Alert Message
					alertDialogbuilder.show();

				} else if (msg_list[0].equals("REG_USER_UNKNOWN")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							Make_Call_Activity.this);

					// Setting Dialog Title
					alertDialog.setTitle("Error");

					// Setting Dialog Message
					alertDialog.setMessage("Username does not exists.")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (receiver != null) {
												unregisterReceiver(receiver);
												receiver = null;
											}
										}
									});
					AlertDialog alertDialogbuilder = alertDialog.create();

					// Showing Alert Message
					alertDialogbuilder.show();

				} else if (msg_list[0].equals("REG_SERVICE_DOWN")) {
					// Closes whichever call dialog is up and restores normal audio, but leaves the
					// activity open.
					ShowAlert alert = new ShowAlert();
					alert.show(
							"Service is currently unavailable.Please try again later.",
							Make_Call_Activity.this);
					if (dialog_dtmf.isShowing()) {
						dialog_dtmf.dismiss();
					}
					if (dialog_incall.isShowing()) {
						dialog_incall.dismiss();
					}
					reset_buttons_and_audio_mode();

				} else if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAC")) {
					// The same teardown runs whether the disconnect is reported as UAC or UAS:
					// stop the timer, close the dialog, reset audio, then finish.
					if (handlerset) {
						timerHandler.removeCallbacks(timerRunnable);
					}
					dialog_incall.dismiss();
					// perform on end call

					reset_buttons_and_audio_mode();
					finish();
				} else if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAS")) {
					if (handlerset) {
						timerHandler.removeCallbacks(timerRunnable);
					}
					dialog_incall.dismiss();

					reset_buttons_and_audio_mode();
					finish();
				} else if (msg_list[0].equals("CALL_IS_INCOMING")) {

				} else if (msg_list[0].equals("CALL_IS_EARLY_UAC")) {
					// Ringing: shows "Ringing" in place of the timer and captures the call id
					// later used for mute and DTMF.
					call_time.setText("Ringing");
					call_id = Integer.parseInt(msg_list[1]);

				} else if (msg_list[0].equals("CALL_IS_CONNECTED_UAC")) {
					// A fresh Handler on the main thread starts the timer at 0:0:00, updating
					// immediately and then every 500 ms.
					timerHandler = new Handler();
					handlerset = true;
					startTime = System.currentTimeMillis();
					timerHandler.postDelayed(timerRunnable, 0);

				} else if (msg_list[0].equals("PWD_RESET_SUCCESS")) {

				} else if (msg_list[0].equals("WAV_LOAD_SUCCESS")) {

				} else if (msg_list[0].equals("WAV_LOAD_FAIL")) {
					ShowAlert alert = new ShowAlert();
					alert.show(
							"There was an error while loading Audio.Please try again.",
							Make_Call_Activity.this);

				} else if (msg_list[0].equals("WAV_DESTROY_SUCCESS")) {

				} else if (msg_list[0].equals("WAV_DESTROY_FAIL")) {
					ShowAlert alert = new ShowAlert();
					alert.show(
							"There was an error while unloading audio.Application will restart.",
							Make_Call_Activity.this);
					sharedpreferences = getSharedPreferences(MyPREFERENCES,
							Context.MODE_PRIVATE);

				}

			}
		};
		// Passing CONST.EVENTS as the broadcast permission means only senders holding that
		// permission reach this receiver.
		registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
	}

	/**
	 * Returns the mute and speaker controls to their idle state and the audio to MODE_NORMAL with
	 * the speaker off. The speaker icon is touched only on devices with a telephony radio,
	 * matching onCreate where only those devices get the toggle.
	 */
	void reset_buttons_and_audio_mode() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			activate_speaker.setImageResource(R.drawable.speaker);
			activate_speaker.setBackgroundResource(R.drawable.btn_dial);
			speaker_enabled = false;
		}
		mute_active_call.setImageResource(R.drawable.mute);
		mute_active_call.setBackgroundResource(R.drawable.btn_dial);
		mute_enabled = false;
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up button just finishes the activity and does not hang up.
		if (item.getItemId() == android.R.id.home) {

			finish();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every keypad button follows one pattern: play the local tone, then send the same character
	 * to the call identified by call_id.
	 */
	void init_dtmf_listener() {
		tonegen = new ToneGen();
		one_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.one_dtmf));
		one_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('1');
				pjsua.SendDTMF(call_id, "1");

			}
		});

		two_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.two_dtmf));
		two_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('2');
				pjsua.SendDTMF(call_id, "2");

			}
		});

		three_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.three_dtmf));
		three_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('3');
				pjsua.SendDTMF(call_id, "3");

			}
		});

		four_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.four_dtmf));
		four_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('4');
				pjsua.SendDTMF(call_id, "4");

			}
		});

		five_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.five_dtmf));
		five_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('5');
				pjsua.SendDTMF(call_id, "5");

			}
		});

		six_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.six_dtmf));
		six_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('6');
				pjsua.SendDTMF(call_id, "6");

			}
		});

		seven_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.seven_dtmf));
		seven_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('7');
				pjsua.SendDTMF(call_id, "7");

			}
		});

		eight_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.eight_dtmf));
		eight_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('8');
				pjsua.SendDTMF(call_id, "8");

			}
		});

		nine_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.nine_dtmf));
		nine_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('9');
				pjsua.SendDTMF(call_id, "9");

			}
		});

		zero_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.zero_dtmf));
		zero_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('0');
				pjsua.SendDTMF(call_id, "0");

			}
		});

		star_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.star_dtmf));
		star_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('*');
				pjsua.SendDTMF(call_id, "*");

			}
		});

		pound_dtmf = ((ImageButton) dialog_dtmf.findViewById(R.id.pound_dtmf));
		pound_dtmf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tonegen.genTone('#');
				pjsua.SendDTMF(call_id, "#");

			}
		});
	}

	/**
	 * Regaining connectivity does nothing.
	 */
	@Override
	public void onNetworkAvailable() {

	}

	@Override
	public void onNetworkUnavailable() {
		// Losing connectivity dismisses whichever call dialog is showing and hangs up. With
		// neither dialog up, nothing happens.
		if (dialog_dtmf.isShowing()) {
			dialog_dtmf.dismiss();
			pjsua.pjsuaHangupcall();
		}
		if (dialog_incall.isShowing()) {
			dialog_incall.dismiss();
			pjsua.pjsuaHangupcall();
		}
	}

}
