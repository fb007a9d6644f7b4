package org.galnonix.wicallapp;

import android.content.Context;

import java.util.ArrayList;

/**
 * Recording rows of ScheduleCall; the row at ScheduleCall.counter is marked as selected.
 */
public class ShedIndexListViewAdapter extends IndexListViewAdapter {
    public ShedIndexListViewAdapter(Context context, ArrayList<String> files) {
        super(context, files);
    }

    @Override
    int selected() {
        return ScheduleCall.counter;
    }
}
