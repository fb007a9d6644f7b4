/*
 * Lists the recordings found in the app's folder on external storage and lets the user load one
 * into a SoundPool, play and stop it, delete it, record a new one, or hand it back to the calling
 * activity. A tap stores the row in the static counter, builds the absolute path, and creates a
 * fresh SoundPool; when loading completes, MediaPlayer measures the length and Select, Play and
 * Delete are enabled. Play posts a Handler runnable that restores the buttons after that many
 * milliseconds, and Stop does the same at once and cancels it. onActivityResult rebuilds the list
 * after a recording session.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordedListActivity extends Activity {

	Button selectButton;
	Button playButton;
	Button deleteButton;
	Button newButton;
	Button stopButton;
	/**
	 * Stays null until a listing finds at least one file, in onCreate or onActivityResult.
	 */
	ListView lv;
	int mSoundId;
	/**
	 * Zero means no stream has been started yet, so Play skips stopping a previous one.
	 */
	int mStreamId = 0;
	/**
	 * Length of the selected recording in milliseconds, used as the auto-stop delay; it keeps its
	 * old value if measuring fails.
	 */
	long mStreamDuration = 0;
	SoundPool sp;
	/**
	 * Static, so it is shared by every instance of this activity; -1 means no row is selected.
	 */
	static int counter = -1;
	boolean bSoundpool_is_loaded = false;
	boolean music_is_playing = false;
	/**
	 * Both are kept in fields so Stop can cancel the pending auto-stop posted by the last Play.
	 */
	Handler musichandler = null;
	Runnable musicrunnable = null;
	/**
	 * Absolute path of the selected file, returned to the caller by Select under NAME_KEY.
	 */
	String recordedFiletoplay;
	ArrayList<String> FilesInFolder;
	private static final String AUDIO_RECORDER_FOLDER = "/WiCall_App/wavs";
	IndexListViewAdapter indexlistviewAdapter;
	MediaPlayer mediaPlayer;
	
	/**
	 * Result extras set by Select: NAME_KEY carries the full path, WAVE_KEY only the file name.
	 */
	public final static String NAME_KEY = "filename";
	public final static String WAVE_KEY = "wav_name";
	/** A tapped recording is selected and its sound loaded; then Select, Play and Delete work. */
	final AdapterView.OnItemClickListener playableItem = new AdapterView.OnItemClickListener() 
			{

				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) 
				{
					
				
					counter = position;
					indexlistviewAdapter.notifyDataSetChanged();
	
				    // The SoundPool below plays on STREAM_MUSIC, so that stream is raised to its
				    // maximum; any failure is ignored and loading still proceeds.
				    try
					{ AudioManager am =
							     (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	                    int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	                    am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					}
				    catch( Exception e)
				    {
				    	
				    }
					if (bSoundpool_is_loaded == true)
					{
						sp.release();
					}

					sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

					recordedFiletoplay = Environment.getExternalStorageDirectory().toString() + AUDIO_RECORDER_FOLDER + "/" + ((lv.getItemAtPosition(counter)));
					
					// Loading is asynchronous: the id comes back at once, but the sound is
					// playable only after the listener below fires.
					mSoundId = sp.load(recordedFiletoplay, 1);
					
					//code to get duration
					sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
					{
						public void onLoadComplete(SoundPool soundPool,
								int mySoundId, int status) 
						{
							try 
							{
								// SoundPool exposes no duration, so the file is opened again with
								// MediaPlayer to measure it.
								mStreamDuration = getSoundDuration(recordedFiletoplay);
							} 
							catch (IllegalArgumentException e) 
							{
								e.printStackTrace();
							} 
							catch (SecurityException e)
							{
								e.printStackTrace();
							} 
							catch (IllegalStateException e) 
							{
								e.printStackTrace();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							
							selectButton.setEnabled(true);
							playButton.setEnabled(true);
							deleteButton.setEnabled(true);
							bSoundpool_is_loaded = true;

						}
					});
					
				}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorded_list);

		selectButton = (Button) findViewById(R.id.btnSelect);
		playButton = (Button) findViewById(R.id.btnPlay);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		newButton = (Button) findViewById(R.id.btnNew);
		stopButton = (Button) findViewById(R.id.btnStop);

		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) 
		{
		    file.mkdirs();
		}

		addListenerOnButton();

		selectButton.setEnabled(false);
		playButton.setEnabled(false);
		deleteButton.setEnabled(false);
		
		stopButton.setVisibility(View.GONE);

		// GetFiles returns null for an empty folder, so with no recordings the list is never set
		// up and lv stays null.
		if (GetFiles(Environment.getExternalStorageDirectory().toString()
				+ AUDIO_RECORDER_FOLDER) != null) 
		{
			FilesInFolder = GetFiles(Environment.getExternalStorageDirectory()
					.toString() + AUDIO_RECORDER_FOLDER);
			lv = (ListView) findViewById(R.id.list_files);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			
			indexlistviewAdapter = new IndexListViewAdapter(this, FilesInFolder);
			showList(FilesInFolder);
			lv.setAdapter(indexlistviewAdapter);

			lv.setOnItemClickListener(playableItem);

		}
	}



	//code to get duration of a sound file from a file
	private long getSoundDuration(String fileselected) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		long duration = 0;
		 // prepare reads the file synchronously; the finally block releases the player even when
		 // setDataSource or prepare throws, and the exception then reaches the caller. A 3.5
		 // second file returns 3500.
		 MediaPlayer mediaPlayer = new MediaPlayer();   
		 try {
		 mediaPlayer.setDataSource(fileselected);
		 mediaPlayer.prepare();
		 duration = mediaPlayer.getDuration();
		 } finally {
	     mediaPlayer.release();
		 }
	      return duration;
	   
	}
	
	

    void showList(ArrayList<String> values) {

    }
    
    

	/**
	 * Creates the folder if needed, then returns the names of its entries in listFiles order, or
	 * null when nothing is listed.
	 */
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recorded_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		if (id == R.id.action_settings) 
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() 
	{
	   super.onBackPressed();
	   if( music_is_playing == false)
	     finish();
	}

	
	public void addListenerOnButton() 
	{
		
		selectButton = (Button) findViewById(R.id.btnSelect);
		playButton = (Button) findViewById(R.id.btnPlay);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		newButton = (Button) findViewById(R.id.btnNew);
		
		
		selectButton.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View arg0) 
			{	
				if (bSoundpool_is_loaded == true)
				{
					sp.release();
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra(NAME_KEY,recordedFiletoplay);
				// For row a.wav, WAVE_KEY gets a.wav and NAME_KEY the path ending in
				// /WiCall_App/wavs/a.wav.
				resultIntent.putExtra(WAVE_KEY, (lv.getItemAtPosition(counter)).toString());
				setResult(RESULT_OK, resultIntent);
				finish();
			}

		});
		playButton.setOnClickListener(new View.OnClickListener() 
		
		{

			public void onClick(View arg0) 
			{
				
				playButton.setVisibility(View.GONE);
				
				selectButton.setEnabled(false);
				newButton.setEnabled(false);
				deleteButton.setEnabled(false);
				// Locking the list keeps a new tap from replacing sp while a stream plays.
				lv.setEnabled(false);
				
				
				stopButton.setVisibility(View.VISIBLE);

				if (mStreamId != 0) 
				{
					sp.stop(mStreamId);
				}
				// Arguments: full left and right volume, priority 1, loop 0 to play once, rate 1
				// for normal speed.
				mStreamId = sp.play(mSoundId, 1, 1, 1, 0, 1);
				//code to stop after duration
				musichandler = new Handler();
				
				musicrunnable = new Runnable() 
				{

					public void run() 
					{	
						sp.stop(mStreamId);
						
						stopButton.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);

						selectButton.setEnabled(true);
						newButton.setEnabled(true);
						deleteButton.setEnabled(true);
						
						// remove callback
						musichandler.removeCallbacks(musicrunnable ,null );
						
						music_is_playing = false;
						
								lv.setEnabled(true);
					}
				};
				// The delay is the measured length, e.g. 3500 ms, so the controls return when the
				// clip ends.
				musichandler.postDelayed(musicrunnable, mStreamDuration);
				//end of code to stop after duration
				music_is_playing = true;
			
			}

		});
		
		
		//call onclick of stop button
		stopButton.setOnClickListener(new View.OnClickListener() 
		{

			// Cancels the pending auto-stop so it cannot run after this.
			public void onClick(View arg0) 
			{	
				
				sp.stop(mStreamId);
				
				stopButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);

				selectButton.setEnabled(true);
				newButton.setEnabled(true);
				deleteButton.setEnabled(true);
				
				// remove callback
				musichandler.removeCallbacks(musicrunnable ,null );
				
				music_is_playing = false;
				
				lv.setEnabled(true);
			}

		});
		
		
		
		
		
		deleteButton.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View arg0) 
			{	
				// Deletes the file in the selected row, then clears the selection and relists the
				// folder so the adapter shows what remains.
				File f = new File(Environment.getExternalStorageDirectory().toString()+ AUDIO_RECORDER_FOLDER + "/" + ((lv.getItemAtPosition(counter))));
				f.delete();
				selectButton.setEnabled(false);
				playButton.setEnabled(false);
				deleteButton.setEnabled(false);
				
				counter = -1;
				FilesInFolder = GetFiles(Environment.getExternalStorageDirectory()
						.toString() + AUDIO_RECORDER_FOLDER);
			
				
				indexlistviewAdapter.updateIndex(FilesInFolder);
				indexlistviewAdapter.notifyDataSetChanged();
				
			}

		});
		
		newButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent i = new Intent(getApplicationContext(), RecordActivity.class);
				// Request code 1; onActivityResult does not check the code or the result, so the
				// list is rebuilt either way.
				startActivityForResult(i, 1);
			}
		});
		
				
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
			// With a list already shown it is rebuilt unconditionally; otherwise only once the
			// folder has files. The local lists shadow the FilesInFolder field, which is left
			// unchanged.
			if (lv != null)
			{
					lv = null;
					ArrayList<String> FilesInFolder = GetFiles(Environment.getExternalStorageDirectory()
							.toString() + AUDIO_RECORDER_FOLDER);
								lv = (ListView) findViewById(R.id.list_files);
								
								lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							
							indexlistviewAdapter = new IndexListViewAdapter(this, FilesInFolder);
							showList(FilesInFolder);
							lv.setAdapter(indexlistviewAdapter);
		
							lv.setOnItemClickListener(playableItem);
			}
			
				else
			    {
					if (GetFiles(Environment.getExternalStorageDirectory().toString()
							+ AUDIO_RECORDER_FOLDER) != null) 
					{
						ArrayList<String> FilesInFolder = GetFiles(Environment.getExternalStorageDirectory()
								.toString() + AUDIO_RECORDER_FOLDER);
						lv = (ListView) findViewById(R.id.list_files);
						
						lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						indexlistviewAdapter = new IndexListViewAdapter(this, FilesInFolder);
						showList(FilesInFolder);
						lv.setAdapter(indexlistviewAdapter);
			
						lv.setOnItemClickListener(playableItem);
					}
			    }
		
	}

	

@Override
protected void onStart()
{
	// The selection is cleared whenever the activity becomes visible again, and with it the
	// buttons that act on it.
	counter = -1;
	selectButton.setEnabled(false);
	playButton.setEnabled(false);
	deleteButton.setEnabled(false);
	super.onStart();
}
@Override
   protected void onRestart()
   {
	super.onRestart();
   }

@Override
	public void onDestroy() 	
	{
		if (sp != null)
			sp.release();
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
	    super.onPause();
	
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
