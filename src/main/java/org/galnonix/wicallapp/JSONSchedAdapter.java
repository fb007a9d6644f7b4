/*
 * Turns a JSONArray of scheduled call jobs into list rows, one per object, showing the job id and
 * a line with the destination, file name and local time. The status field picks the wording: "f"
 * reads as completed, and any other value reads as scheduled.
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

public class JSONSchedAdapter extends BaseAdapter implements ListAdapter {
    private final Activity activity;
    private final JSONArray jsonArray;

    public JSONSchedAdapter(Activity activity, JSONArray jsonArray) {
        assert activity != null;
        assert jsonArray != null;

        this.jsonArray = jsonArray;
        this.activity = activity;
    }

    @Override public int getCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    /**
     * Returns null when the array is null, the index is out of range or the entry is not an
     * object.
     */
    @Override public JSONObject getItem(int position) {
        return jsonArray == null ? null : jsonArray.optJSONObject(position);
    }

    @Override public long getItemId(int position) {
        // Uses the job's id field, 0 if absent, or the position when there is no object.
        return getItem(position) == null ? position : getItem(position).optLong("id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is supplied.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_sched, null);
        }
        TextView mCallListText = (TextView) convertView.findViewById(R.id.txt);
        TextView jobIdText = (TextView) convertView.findViewById(R.id.jobidtxt);
        JSONObject json_data = getItem(position);
        // With no object at this position, a reused view keeps whatever text it showed before.
        if(json_data !=null) {
            try {
                            String destination = json_data.getString("destination");
                            String filename = json_data.getString("filename");
                            String localTime = json_data.getString("lcltime");
                String status = json_data.getString("status");
                String jobId = json_data.getString("job_id");

                jobIdText.setText(jobId);
                if(status.equals("f")){
                mCallListText.setText(destination +" filename: " + filename + " completed at: " + localTime );
                            }else {
                    mCallListText.setText(destination + " filename:" + filename + " scheduled at: " + localTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Formats seconds as h:m:s without padding; for example, 61 gives "0:1:1".
     */
    public String converttimetoString(int seconds){
        int hrs = seconds / 3600;
        int mnts = (seconds % 3600) / 60;
        int scs = seconds % 60;
        return hrs+":"+mnts+":"+scs;
    }
}
