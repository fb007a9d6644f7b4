/*
 * Shows the screen for an incoming call handled by the pjsua layer, then runs the in-call controls
 * and an elapsed-time display. onCreate reads the call id and caller id from the launching intent
 * and builds three full-screen dialogs: ringing, in-call pad and DTMF keypad. Answering swaps the
 * ringing dialog for the in-call pad, and the DTMF button swaps the in-call pad for the keypad and
 * back. A broadcast receiver parses comma-separated event strings, and a disconnect event resets
 * audio and finishes the activity. A connectivity receiver hangs up if the network drops while the
 * in-call pad or the keypad is showing.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class Incoming_Call_Activity extends Activity implements NetworkStatusReceiver.NetworkStateReceiverListener {
	/**
	 * Set from the CALL_ID extra, with 200 as the default when extras exist but that key is
	 * absent; stays 0 when the intent has no extras. Every pjsua call in this class that takes a
	 * call id is passed this value.
	 */
	int call_id;
	String caller_id;
	TextView callerid;
	TextView answer_callerid;
	ImageButton answer_button;
	ImageButton hangup_button;
	AudioManager am;
	ImageButton mute_active_call;
	ImageButton end_active_call;
	ImageButton dtmf_pad;
	ImageButton activate_speaker;
	ImageButton dtmf_pad_back;
	/**
	 * Toggle states for the mute, speaker and keypad buttons; reset_buttons_and_audio_mode clears
	 * the first two.
	 */
	boolean mute_enabled=false;
	boolean speaker_enabled=false;
	boolean dtmf_enabled=false;
	SharedPreferences sharedpreferences;
	private NetworkStatusReceiver networkStateReceiver;
	/**
	 * Key of the string extra that carries the event text in MESSAGE_RECEIVED_ACTION broadcasts.
	 */
	public static final String MESSAGE_EXTRA =
			"com.vaani.MESSAGE_EXTRA";
	public static final String MESSAGE_RECEIVED_ACTION =
			"com.vaani.MESSAGE_RECEIVED_ACTION";
	private BroadcastReceiver receiver;
	/**
	 * Last received event split on commas: index 0 is the event name and later entries are its
	 * arguments.
	 */
	String[] msg_list;
	public static final String MESSAGE_NUMBER= "com.vaani.MESSAGE_NUMBER";
	public static final String Username = "userKey";
	public static final String Sip_account="sip_acc";
	public static final String MAC="userMac";
	/**
	 * Created in init_dtmf_listener and plays the local tone for each keypad press.
	 */
	ToneGen tonegen=null;

	TextView call_time;
	/**
	 * The ringing screen; dialog_incall and dialog_dtmf are the in-call pad and the keypad.
	 */
	Dialog dialog;
	Dialog dialog_incall;
	Dialog dialog_dtmf;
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
	String Subs_num=null;
	final String MyPREFERENCES = "MyPrefs" ;
	Boolean user_info_received=false;
	Handler timerHandler;
	long startTime = 0;
	/**
	 * Becomes true only after answering, when timerHandler is created; it guards every
	 * removeCallbacks call because timerHandler is null before that.
	 */
	boolean handlerset=false;
	/**
	 * Shows time since startTime as hours:minutes:seconds. For example, 3725000 ms gives 3725 s,
	 * minutes (3725/60)%60 = 2, hours 3725/3600 = 1 and seconds 3725%60 = 5, shown as "1:2:05".
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			long millis = System.currentTimeMillis() - startTime;
			int seconds = (int) (millis / 1000);
			int minutes = (seconds / 60) % 60;
			int hours=seconds/3600;
			seconds = seconds % 60;
			call_time.setText(String.format("%d:%d:%02d", hours, minutes, seconds));
			// Reposting every 500 ms keeps the display within a second of real time and runs until
			// removeCallbacks stops it.
			timerHandler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incoming__call_);
		Bundle extras=getIntent().getExtras();
		// Keep the incoming call visible over the lock screen and wake the display
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// With no extras, call_id stays 0 and caller_id stays null, so the caller text is set to
		// null.
		if(extras!=null)
		{
			call_id=getIntent().getIntExtra("CALL_ID", 200);
			caller_id=getIntent().getStringExtra("CALLER_ID");
		}
		// The event receiver is registered before the dialogs and views it touches are built.
		registerrecv();
		dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.recv_incoming_call);
		dialog_incall = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog_incall.setContentView(R.layout.answer_call_pad);
		dialog_dtmf= new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog_dtmf.setContentView(R.layout.dtmf_key_send);
		init_dtmf_listener();
		// Each view is looked up in the dialog whose layout holds it, not in the activity layout.
		callerid=(TextView)dialog.findViewById(R.id.call_num);
		callerid.setText(caller_id);
		hangup_button=(ImageButton)dialog.findViewById(R.id.end_call);
		end_active_call=(ImageButton)dialog_incall.findViewById(R.id.hangup_active_call);
		answer_button=(ImageButton)dialog.findViewById(R.id.take_call);
		mute_active_call=(ImageButton)dialog_incall.findViewById(R.id.mute_call);
		activate_speaker=(ImageButton)dialog_incall.findViewById(R.id.speaker);
		answer_callerid=(TextView)dialog_incall.findViewById(R.id.call_num);
		call_time = (TextView)dialog_incall.findViewById(R.id.call_time);
		dtmf_pad_back=(ImageButton)dialog_dtmf.findViewById(R.id.dtmf_pad_back);
		dtmf_pad=(ImageButton)dialog_incall.findViewById(R.id.dtmf_pad);
		// Used by the receiver to store the account value sent with REG_AGAIN_SUCCESS.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		init_dtmf_listener();
		dialog.show();

		answer_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Answers with status 200, then routes audio to the earpiece in call mode.
				pjsua.pjsuaCallAnswer(call_id,200);
				am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.setMode(AudioManager.MODE_IN_CALL);
				am.setSpeakerphoneOn(false);
				dialog.dismiss();
				dialog_incall.show();
				answer_callerid.setText(caller_id);
				// Created on the main thread inside the click handler, so timer updates run on the
				// UI thread; startTime is set just before the first post so the display starts at
				// 0:0:00.
				timerHandler = new Handler();
				startTime = System.currentTimeMillis();
				timerHandler.postDelayed(timerRunnable, 0);
				handlerset=true;
				// The in-call listeners are attached only once the call is answered, so the
				// in-call buttons do nothing before that.
				end_active_call.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the in-call pad is dismissed here; the activity is finished by the
						// CALL_IS_DISCONNECTED branches of the receiver, not by this handler.
						pjsua.pjsuaHangupcall();
						dialog_incall.dismiss();
						if(handlerset==true)
							timerHandler.removeCallbacks(timerRunnable);
					}
				});

				mute_active_call.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Icon and background are swapped together so the button shows the current
						// mute state.
						if(mute_enabled==false)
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
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// With no telephony radio the speaker button is hidden and gets no listener;
				// reset_buttons_and_audio_mode checks the same condition before touching it.
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				{
					activate_speaker.setVisibility(View.INVISIBLE);
				}
				else
				{
					activate_speaker.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(speaker_enabled==false)
							{
								activate_speaker.setImageResource(R.drawable.unspeaker);
								activate_speaker.setBackgroundResource(R.drawable.btn_undial);
								speaker_enabled=true;
								// Call mode is set again before each speaker change, so routing
								// holds even if the mode was changed elsewhere.
								am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								am.setMode(AudioManager.MODE_IN_CALL);
								am.setSpeakerphoneOn(true);
							}
							else
							{
								activate_speaker.setImageResource(R.drawable.speaker);
								activate_speaker.setBackgroundResource(R.drawable.btn_dial);
								speaker_enabled=false;
								am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								am.setMode(AudioManager.MODE_IN_CALL);
								am.setSpeakerphoneOn(false);
							}
						}
					});
				}

				dtmf_pad.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag keeps repeated taps from re-showing the keypad; the back button
						// clears it and restores the in-call pad.
						if(dtmf_enabled==false)
						{
							dialog_incall.dismiss();
							dialog_dtmf.show();
							dtmf_enabled=true;
						}
					}
				});

				dtmf_pad_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(dtmf_enabled==true)
						{
							dialog_incall.show();
							dialog_dtmf.dismiss();
							dtmf_enabled=false;
						}
					}
				});


			}
		});

		hangup_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejecting before answering: hangs up, resets audio, and finishes straight away
				// without waiting for a disconnect event.
				pjsua.pjsuaHangupcall();
				reset_buttons_and_audio_mode();
				dialog.dismiss();
				Incoming_Call_Activity.this.finish();
			}
		});
		// The listener callbacks are onNetworkAvailable and onNetworkUnavailable below; this
		// receiver is always registered here, so onDestroy unregisters it unconditionally.
		networkStateReceiver = new NetworkStatusReceiver(this);
		networkStateReceiver.addListener(this);
		this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.incoming__call_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wires the twelve keypad buttons; each press plays the digit locally through ToneGen and
	 * sends the same digit into the call with the call_id current at click time.
	 */
	void init_dtmf_listener()
	{
		tonegen=new ToneGen();
		one_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.one_dtmf);
		one_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('1');
				pjsua.SendDTMF(call_id, "1")	;
			}
		});
		two_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.two_dtmf);
		two_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('2');
				pjsua.SendDTMF(call_id, "2")	;
			}
		});
		three_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.three_dtmf);
		three_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('3');
				pjsua.SendDTMF(call_id, "3")	;
			}
		});
		four_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.four_dtmf);
		four_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('4');
				pjsua.SendDTMF(call_id, "4")	;
			}
		});
		five_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.five_dtmf);
		five_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('5');
				pjsua.SendDTMF(call_id, "5")	;
			}
		});
		six_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.six_dtmf);
		six_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('6');
				pjsua.SendDTMF(call_id, "6")	;
			}
		});
		seven_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.seven_dtmf);
		seven_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('7');
				pjsua.SendDTMF(call_id, "7")	;
			}
		});
		eight_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.eight_dtmf);
		eight_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('8');
				pjsua.SendDTMF(call_id, "8")	;
			}
		});
		nine_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.nine_dtmf);
		nine_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('9');
				pjsua.SendDTMF(call_id, "9")	;
			}
		});
		zero_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.zero_dtmf);
		zero_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('0');
				pjsua.SendDTMF(call_id, "0")	;
			}
		});
		star_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.star_dtmf);
		star_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('*');
				pjsua.SendDTMF(call_id, "*")	;
			}
		});
		pound_dtmf=(ImageButton)dialog_dtmf.findViewById(R.id.pound_dtmf);
		pound_dtmf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('#');
				pjsua.SendDTMF(call_id, "#")	;
			}
		});
	}

	void reset_buttons_and_audio_mode()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Mirrors the check in the answer handler, so the speaker button is only reset when it was
		// shown.
		if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			activate_speaker.setImageResource(R.drawable.speaker);
			activate_speaker.setBackgroundResource(R.drawable.btn_dial);
			speaker_enabled=false;
		}
		mute_active_call.setImageResource(R.drawable.mute);
		mute_active_call.setBackgroundResource(R.drawable.btn_dial);
		mute_enabled=false;
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets call mode and turns the speaker off, then switches to normal mode and turns it off
		// again, so the speaker is off in both modes before the audio mode returns to normal.
		am.setMode(AudioManager.MODE_IN_CALL);
		am.setSpeakerphoneOn(false);
		am.setMode(AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(false);

		// Stops the elapsed-time updates; without it the runnable keeps reposting after the call
		// ends.
		if(handlerset==true)
			timerHandler.removeCallbacks(timerRunnable);
	}


	void registerrecv()
	{
		// Messages look like "EVENT,arg"; for "REG_AGAIN_SUCCESS,acc" the split gives index 0
		// "REG_AGAIN_SUCCESS" and index 1 "acc".
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message=intent.getExtras().getString(MESSAGE_EXTRA);
				msg_list=message.split(",");
				if(msg_list[0].equals("REG_AGAIN_SUCCESS"))
				{
					SharedPreferences.Editor editor = sharedpreferences.edit();
					// Stores the account value from the message under the Sip_account key; commit
					// writes it synchronously.
					editor.putString(Sip_account,msg_list[1]);
					editor.commit();

				}
				else if(msg_list[0].equals("REG_TIMED_OUT"))
				{
				}
				else if(msg_list[0].equals("REG_WRONG_PWD"))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Incoming_Call_Activity.this);
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Username or Password is incorrect.Please try again.").setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Unregistering and setting the field to null stops further
									// events, and onDestroy then skips this receiver because of
									// its null check.
									if (receiver != null) {
										unregisterReceiver(receiver);
										receiver = null;
									}
								}
							});

					AlertDialog alertDialogbuilder = alertDialog.create();
					alertDialogbuilder.show();
				}
				else if(msg_list[0].equals("REG_USER_UNKNOWN"))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Incoming_Call_Activity.this);
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Username does not exists.").setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (receiver != null) {
										unregisterReceiver(receiver);
										receiver = null;
									}
								}
							});

					AlertDialog alertDialogbuilder = alertDialog.create();
					alertDialogbuilder.show();
				}
				else if(msg_list[0].equals("REG_SERVICE_DOWN"))
				{
					// ShowAlert presents the message through this activity.
					ShowAlert alert = new ShowAlert();
					alert.show("There is an issue Wifi Network Connectivity.",Incoming_Call_Activity.this);
				}
				else if(msg_list[0].equals("CALL_IS_DISCONNECTED_UAC"))
				{
					// A disconnect from either side resets mute, speaker, audio mode and timer
					// before the activity closes.
					reset_buttons_and_audio_mode();
					Incoming_Call_Activity.this.finish();
				}
				else if(msg_list[0].equals("CALL_IS_INCOMING"))
				{

				}

				else if(msg_list[0].equals("CALL_IS_DISCONNECTED_UAS"))
				{
					reset_buttons_and_audio_mode();
					Incoming_Call_Activity.this.finish();
				}
				else if(msg_list[0].equals("PWD_RESET_SUCCESS"));
				else if(msg_list[0].equals("WAV_LOAD_SUCCESS"))
				{

				}
				else if(msg_list[0].equals("WAV_LOAD_FAIL"))
				{
					ShowAlert alert = new ShowAlert();
					alert.show("There was an error while loading Audio.Please try again.",Incoming_Call_Activity.this);
				}
				else if(msg_list[0].equals("WAV_DESTROY_SUCCESS"))
				{

				}

				else if(msg_list[0].equals("WAV_DESTROY_FAIL"))
				{
					ShowAlert alert = new ShowAlert();
					alert.show("There was an error while unloading audio.Application will restart.",Incoming_Call_Activity.this);
					sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

				}
			}
		};
		// From API 33 a runtime receiver must declare whether it is exported; not exported limits
		// it to broadcasts from this app. Older versions instead require senders to hold the
		// CONST.EVENTS permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onDestroy(){
		// Timer, dialogs and both receivers are released before super.onDestroy so that nothing
		// refers to the finished activity's window.
		if(handlerset==true)
			timerHandler.removeCallbacks(timerRunnable);
		if(dialog.isShowing())
			dialog.dismiss();
		if(dialog_dtmf.isShowing())
			dialog_dtmf.dismiss();
		if(dialog_incall.isShowing())
			dialog_incall.dismiss();
		if (receiver != null)
			unregisterReceiver(receiver);
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}

	@Override
	public void onNetworkAvailable() {

	}

	/**
	 * Hangs up only when the keypad or the in-call pad is showing; while the ringing dialog is up,
	 * losing the network leaves the call alone.
	 */
	@Override
	public void onNetworkUnavailable() {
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
	}

}
