/*
 * Shows the buy screen. Its button stores a buy option in the "MyPrefs" preferences and starts
 * PurchaseActivity for a result. When the stored MAC value ends in "99", the button is hidden and
 * the text and image switch to the full-version state. onCreateView checks this on each view
 * creation, and onActivityResult checks it again after a "Success" result, also setting
 * ListViewsFragment's static fullversion flag. Both this class's static sharedpreferences field
 * and ListViewsFragment's are reassigned on these paths.
 */
package org.galnonix.wicallapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.galnonix.wicallapp.ListViewsFragment;
import org.galnonix.wicallapp.PurchaseActivity;
import org.galnonix.wicallapp.R;

public class BuyFragment extends Fragment {
	
	/**
	 * Preference file name and keys; of these, only MAC and BUYOPTION are read or written here.
	 */
	public static final String MyPREFERENCES = "MyPrefs" ;
	public static final String Username = "userKey";
	public static final String MAC = "userMac";
	public static final String EMAILID = "emailid";
	public static final String DEVICEID = "deviceid";
	public static final String FIRSTRUN = "firstRun";
	public static final String FILESSHARED = "filesshared";
	public static final String VOICECALLS = "voicecalls";
	public static final String MESSAGES = "messages";
	public static final String RATE = "userRated";
	public static final String DND = "userDnd";
	public static final String Trans = "userTrans";
	public static final String Recv = "userRecv";
	public static final String BUYOPTION = "buyoption";
	/**
	 * Static, so it is shared by every instance and reassigned on each click and each view
	 * creation.
	 */
	public static SharedPreferences sharedpreferences;
	
	ImageView buybutton, cartimage;
	TextView buybuttontext;

	public static BuyFragment newInstance() {
	      BuyFragment myFragment = new BuyFragment();
	      return  myFragment; 
	   }

	 
	

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {

		
		if (container != null) {
			// Removes any views already in the container; inflate is then called with attachToRoot
			// false so the framework attaches the returned root itself.
			container.removeAllViews();
	      }
		/*
		 * Inflate the layout for this fragment
		 */
		View rootView = inflater.inflate(R.layout.fragment_buy,
				container, false);
		buybutton = (ImageView)rootView.findViewById(R.id.button1);
		cartimage = (ImageView)rootView.findViewById(R.id.imageView1);
		buybuttontext = (TextView)rootView.findViewById(R.id.simpleTextView);
		
		buybutton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString(BUYOPTION, "1");
				// commit writes synchronously, so the value is stored before the purchase screen
				// starts.
				editor.commit();  
		    	 
		    	Intent i = new Intent(getActivity(), PurchaseActivity.class);
		    	// Request code 3999 must match the check in onActivityResult or the result is
		    	// ignored.
		    	startActivityForResult(i, 3999);
		      }
		    });
		
		// Checked on every view creation, so a re-created view shows the stored state rather than
		// the default buy button.
		sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// A MAC value ending in "99" marks the full version
		if ((sharedpreferences.getString(MAC, "")).endsWith("99")) {
			buybutton.setVisibility(ImageView.GONE);
			buybuttontext.setText("Enjoy Full Version Features");
			cartimage.setImageResource(R.drawable.updated);
		}
		return rootView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		 super.onActivityCreated(savedInstanceState);
		 
	}

	@Override
	public void onDetach(){
		
		super.onDetach();
		Log.i("wicallrohit","Buyfragment on detach called");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.i("wicallrohit", "FragmentA.onDestroyView() has been called.");
		
		
	}
	
	public void onPause() {
		super.onPause();
		Log.i("wicallrohit", "FragmentA.onPause() has been called.");		
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden) {
			Log.i("wicallrohit", getClass().getSimpleName() + " is NOT on screen");
		} else {
			Log.i("wicallrohit", getClass().getSimpleName() + " is on screen");
		}
	}
	
	/**
	 * Acts only on request 3999 with extras present. The "MESSAGE" extra must equal "Success"
	 * exactly; putting the literal first makes a missing extra simply fail the test. Even on
	 * success, nothing changes unless the stored MAC now ends in "99".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	     
		Log.i("wicallrohit","onactivity of buyfragment called");
	        if (requestCode == 3999 && data != null && data.getExtras() != null) { 
	            String name = data.getExtras().getString("MESSAGE");
	            Log.i("wicallrohit","Name value in onactivityresult is "+name);
	            if ("Success".equals(name)) {
	            	ListViewsFragment.sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	            	
	            	if ((ListViewsFragment.sharedpreferences.getString(MAC, "")).endsWith("99")) {
	        			// Sets the static flag ListViewsFragment reads, in addition to updating
	        			// this screen's views.
	        			ListViewsFragment.fullversion = true;
	        			buybutton.setVisibility(ImageView.GONE);
	        			buybuttontext.setText("Enjoy Full Version Features");
	        			cartimage.setImageResource(R.drawable.updated);
	        		}
	            }
	         } 
	     }

}
