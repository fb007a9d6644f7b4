/*
 * Turns a JSONArray of call records into list rows, one per object, filling four text views with
 * the called number, a formatted duration, a status name decoded from a numeric cause code, and
 * the billed amount. getView reads each row through getItem, so it copes with a null array and
 * with entries that are not objects.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAdapter extends BaseAdapter implements ListAdapter {
	private final Activity activity;
	private final JSONArray jsonArray;
	
	public JSONAdapter(Activity activity, JSONArray jsonArray) {
		assert activity != null;
		assert jsonArray != null;

		this.jsonArray = jsonArray;
		this.activity = activity;
	}

	@Override public int getCount() {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override public JSONObject getItem(int position) {
		// optJSONObject returns null for an out-of-range index or a non-object entry, and getView
		// then shows the placeholder row.
		return jsonArray == null ? null : jsonArray.optJSONObject(position);
	}

	@Override public long getItemId(int position) {
		// Uses the record's id field, or 0 when it is absent, and falls back to the position when
		// no object is there.
		return getItem(position) == null ? position : getItem(position).optLong("id");
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a reused row keeps its old
        // text unless it is overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_single, null);
        }
        TextView destinationText = (TextView) convertView.findViewById(R.id.img);
        TextView durationText = (TextView) convertView.findViewById(R.id.txt);
        TextView statusText = (TextView) convertView.findViewById(R.id.img1);
        TextView amountText = (TextView) convertView.findViewById(R.id.txt1);
        JSONObject json_data = getItem(position);
        if(json_data !=null) {
            try {
                String destination = json_data.getString("calledstation");
                String sessionTime = json_data.getString("sessiontime");
                String status = json_data.getString("terminatecauseid");
                // Cause codes 1 to 4 map to names, and any other string becomes INCOMPLETE.
                if(status.equals("1"))
                {
                    status="ANSWERED";
                }else if(status.equals("2"))
                {
                    status="BUSY";
                }else if(status.equals("3"))
                {
                    status="NO ANSWER";
                }
                else if(status.equals("4"))
                {
                    status="CANCELED";
                }
                else {
                    status="INCOMPLETE";
                }

                String bill = json_data.getString("sessionbill");
                // A negative-zero bill string is shown as 0.
                if(bill.equals("-0"))
                {
                    bill="0";
                }

                destinationText.setText("Called Destination: " + destination );
                // sessiontime must be an integer string of seconds; for example, 3725 is shown as
                // 1:2:5.
                durationText.setText("Call Duration: " +converttimetoString(Integer.parseInt(sessionTime)));
                statusText.setText("Call Status: " + status );
                amountText.setText("Amount Spent: $" +bill);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else
        {
            destinationText.setText("No Call Data Available for Display");
            durationText.setText("");
            statusText.setText("");
            amountText.setText("");
        }
        return convertView;
    }

    /**
     * Splits seconds without zero padding: 3725 gives 3725/3600=1 and 125/60=2, and 3725%60=5
     * yields "1:2:5".
     */
    public String converttimetoString(int seconds){
        int hrs = seconds / 3600;
        int mnts = (seconds % 3600) / 60;
        int scs = seconds % 60;
        return hrs+":"+mnts+":"+scs;
    }
}
