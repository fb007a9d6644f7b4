/*
 * Lets the user pick a recording from the app's folder, a destination and a future date and time,
 * then uploads it to a server. onCreate limits the date picker to today onward, sets the time
 * picker to now in 24-hour form and lists the files; tapping a row stores its position in the
 * static counter and its absolute path in recordedFiletoplay. Submit rebuilds the chosen moment
 * from the pickers, rejects times in the past, less than 360 seconds ahead, or with no recording
 * chosen, and otherwise asks for confirmation. Confirming calls uploadFile, which posts
 * asynchronously, and finishes with RESULT_OK.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

//this activity for scheduling call
public class ScheduleCall extends Activity
{
	ListView lv;
	Button submitButton;
	/**
	 * Null until a row is tapped; submit checks it, and since only the list's click listener sets
	 * it, a confirmed schedule always has lv in place.
	 */
	public String recordedFiletoplay = null;
	/**
	 * Static and never reset here, but recordedFiletoplay is per instance, so a fresh activity
	 * still needs a tap before submitting.
	 */
	static int counter = -1;
	ArrayList<String> FilesInFolder;
	ShedIndexListViewAdapter indexlistviewAdapter;
	private static final String AUDIO_RECORDER_FOLDER = "/WiCall_App/wavs";
	private int hour;
	private int minute;
	EditText destinationedittext;
	Long currenttime;
	DatePicker mdatepicker;
	TimePicker mtimepicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_call);
		
		
		mdatepicker = (DatePicker) findViewById(R.id.mdatePicker);
		mtimepicker = (TimePicker) findViewById(R.id.mtimePicker);
		TimeZone timezone;
		
		timezone = TimeZone.getDefault();

		
		Calendar c = Calendar.getInstance();
	 	hour = c.get(Calendar.HOUR_OF_DAY);
	    minute = c.get(Calendar.MINUTE);
		
	 
	    String day = Integer.toString(mdatepicker.getDayOfMonth());
	    // One second before now, so today stays selectable while earlier days do not.
	    mdatepicker.setMinDate(c.getTimeInMillis() - 1000);
	    
	    mtimepicker.setIs24HourView(true);
		mtimepicker.setCurrentHour(hour);
		mtimepicker.setCurrentMinute(minute);
		
		
		addListenerOnButton();
		
		// With an empty folder GetFiles returns null, no listener is attached, and submit can only
		// report that no recording is selected.
		if (GetFiles(Environment.getExternalStorageDirectory().toString()
				+ AUDIO_RECORDER_FOLDER) != null) 
		{
			
			FilesInFolder = GetFiles(Environment.getExternalStorageDirectory()
					.toString() + AUDIO_RECORDER_FOLDER);
			lv = (ListView) findViewById(R.id.list_wav_files);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			indexlistviewAdapter = new ShedIndexListViewAdapter(this, FilesInFolder);
			showList(FilesInFolder);
			lv.setAdapter(indexlistviewAdapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
				
					counter = position;
				
					indexlistviewAdapter.notifyDataSetChanged();
					
					recordedFiletoplay = Environment.getExternalStorageDirectory().toString() + AUDIO_RECORDER_FOLDER + "/" + ((lv.getItemAtPosition(counter)));
				}
			});
		}
	}
    void showList(ArrayList<String> values) {

    }

    public ArrayList<String> GetFiles(String DirectoryPath) 
	{
		ArrayList<String> MyFiles = new ArrayList<String>();
		File f = new File(DirectoryPath);
    	
		f.mkdirs();
		File[] files = f.listFiles();
		if (files == null || files.length == 0)
			return null;
		else 
		{
			for (int i = 0; i < files.length; i++)
				MyFiles.add(files[i].getName());
		}

		return MyFiles;
	}

	public void addListenerOnButton() 
	{
		submitButton = (Button) findViewById(R.id.btnSubmit);
		
		Button.OnClickListener mScheduleListener = new Button.OnClickListener() 
		{

			public void onClick(View v) 
			{
				
				int hh = mtimepicker.getCurrentHour();
				int min = mtimepicker.getCurrentMinute();
				int dd = mdatepicker.getDayOfMonth();
				// DatePicker months start at 0, hence the +1.
				int mm = mdatepicker.getMonth()+1;
				int yyyy = mdatepicker.getYear();
					
			    // Fields are not zero-padded, e.g. hour 9 and minute 7 end the string with 9:7;
			    // parsing still accepts them because the fields are separated.
			    String str_date = dd + "-" + mm + "-"+yyyy + " "+hh + ":"+min;
				// Parsed in the device's default time zone, so localtimestamp is the true epoch
				// second of the chosen local moment.
				DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				Date date = null;
				try {
					date = formatter.parse(str_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Long localtimestamp = date.getTime() / 1000;
				
				DateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

				Date gmtdate = null;
				try {
					gmtdate = dateFormatGmt.parse(str_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The same wall-clock text read as GMT: in a zone at GMT+2 this is 7200 greater
				// than localtimestamp.
				Long timestamp = gmtdate.getTime() / 1000;
				
// Create a new instance of a calendar.
			    Calendar calendar = Calendar.getInstance();
			   //current time in seconds to compare it with scheduled epoch time in order to restrict the user not to schedule into past
			    currenttime = calendar.getTimeInMillis() / 1000;

			    //Check whether selected time stamp is greater than current 
			    if ( localtimestamp < currenttime)
			    {
			    	ShowAlert alert = new ShowAlert();
					alert.show("Please select future time.", ScheduleCall.this);
					
				}
			    else if( localtimestamp < (currenttime + 360))
			    {
			    	// Reached only for times not in the past; 360 seconds is the six minutes in
			    	// the message, so 300 s ahead is rejected here and 400 s ahead passes.
			    	ShowAlert alert = new ShowAlert();
					alert.show("There should be a minimum gap of 6 mins between current time and specified time.", ScheduleCall.this);
			    }
			    else if (recordedFiletoplay == null)
			    {
			    	// Time checks run first, so a bad time is reported even when no recording is
			    	// chosen.
			    	ShowAlert alert = new ShowAlert();
					alert.show("Please select a recording.", ScheduleCall.this);
			    }
			    else
			    {
			    	
			    
		    		String destination = ((EditText) findViewById(R.id.inputDestinationsched)).getText().toString();
			    	
					// show() does not block. Schedule uploads the call and finishes with RESULT_OK,
					// and Cancel only dismisses the dialog.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScheduleCall.this);
					
					// Setting Dialog Title
					alertDialog.setTitle("Schedule Call");

					
					// Setting Dialog Message
					alertDialog.setMessage("Schedule Call");
					// Replaces the message set just above; setCancelable(false) leaves the two
					// buttons as the only way to close the dialog.
					alertDialog.setMessage("Destination: " + destination.toString() + ",filename:" + (lv.getItemAtPosition(counter)).toString() + ",scheduled at " + str_date + "?")
					 .setCancelable(false)
						       .setPositiveButton("Schedule",new DialogInterface.OnClickListener() 
						       {
						           public void onClick(DialogInterface dialog, int id)
						           {
						        	   // The upload runs asynchronously, so the activity finishes
						        	   // before the server answers, and the failure toast uses the
						        	   // application context, which remains valid after the
						        	   // finish.
						        	   uploadFile(recordedFiletoplay.toString(),(lv.getItemAtPosition(counter)).toString(),str_date,localtimestamp,destination);
						        	   Intent resultIntent = new Intent();
										setResult(RESULT_OK, resultIntent);
										finish();
						           }
						       })
						       .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						       {
						           public void onClick(DialogInterface dialog, int id)
						           {
						        	
						           }
						       });
					
					AlertDialog alert = alertDialog.create();
					alert.show();
			    }
			}	
				
        };

		submitButton.setOnClickListener(mScheduleListener);
	}
	
	
	/**
	 * Returns the length in milliseconds as text, e.g. "3500"; the player is released even when
	 * opening the file throws.
	 */
	public String getSoundDuration(String fileselected) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		   MediaPlayer mediaPlayer = new MediaPlayer();   
		   try {
		   mediaPlayer.setDataSource(fileselected);
		   mediaPlayer.prepare();
		   return String.valueOf(mediaPlayer.getDuration());
		   } finally {
	     mediaPlayer.release();
		   }
	   
	}


	/**
	 * Sends a multipart form with the file and four text fields; a missing file shows a toast and
	 * nothing is sent.
	 */
	public void uploadFile(String filePath, String fileName, String string_local_date, Long localtimestamp, String destination) 
	{
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			Toast.makeText(getApplicationContext(), "Recording " + fileName + " not found.", Toast.LENGTH_LONG).show();
			return;
		}
		params.put("filename", fileName);
		params.put("destination", destination);
		params.put("localtime", string_local_date);
		params.put("timestamp", String.valueOf(localtimestamp));
		// Server base from shared preferences, with a built-in default when none is stored.
		String server = getSharedPreferences(ListViewsFragment.MyPREFERENCES, MODE_PRIVATE)
				.getString(ListViewsFragment.SERVER, "http://203.0.113.10");
		// The path is appended directly, so a stored server value ending in a slash yields a
		// double slash.
		new AsyncHttpClient().post(server + "/schedule.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Log.i("wicall", "call scheduled");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				Toast.makeText(getApplicationContext(), "The call could not be scheduled. Please try again.", Toast.LENGTH_LONG).show();
			}
		});
	}

	 }
