/*
 * Lists recording file names, one TextView row each, and highlights the row whose index equals a
 * static counter read through selected(). Because the counter is static, the highlight follows
 * whatever code last set it, and a subclass can point it at another screen's counter.
 */
package org.galnonix.wicallapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of recording file names; the row at RecordedListActivity.counter is marked as selected.
 */
public class IndexListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<String> mFiles;

    public IndexListViewAdapter(Context context, ArrayList<String> files) {
        mContext = context;
        mFiles = files;
    }

    /**
     * Only swaps the list; rows change once notifyDataSetChanged is called.
     */
    public void updateIndex(ArrayList<String> files) {
        mFiles = files;
    }

    /**
     * Overridden by ShedIndexListViewAdapter to read ScheduleCall.counter instead.
     */
    int selected() {
        return RecordedListActivity.counter;
    }

    public int getCount() {
        // A null list counts as empty, so nothing is drawn.
        return mFiles == null ? 0 : mFiles.size();
    }

    public String getItem(int position) {
        return mFiles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_white_text, parent, false));
        row.setText(getItem(position));
        // Rows are recycled, so every other row is reset to transparent. Without that, a reused
        // row would keep an earlier blue highlight.
        row.setBackgroundColor(position == selected() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
        return row;
    }
}
