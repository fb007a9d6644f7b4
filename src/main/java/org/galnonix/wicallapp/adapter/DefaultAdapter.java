/*
 * Turns the shared device list into rows holding a name, an unread counter, a call button and a
 * message button. Each getView asks the message database for that device's unread count. It also
 * re-binds both buttons so a click reports the row's current position, passed to
 * OnCustomClickListener for a call or through MessageOnClickListener for a message.
 */
package org.galnonix.wicallapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.galnonix.wicallapp.MessageOnClickListener;
import org.galnonix.wicallapp.OnCustomClickListener;
import org.galnonix.wicallapp.OnMessageClickListener;
import org.galnonix.wicallapp.R;
import org.galnonix.wicallapp.model.DeviceModel;
import org.galnonix.wicallapp.model.MSGDBHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of the device list: the device's name, its unread messages, a call button and a message
 * button. The unread count is read again on every refresh.
 */
public class DefaultAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The list is held by reference, not copied, so devices added or removed elsewhere appear on
     * the next refresh. CopyOnWriteArrayList lets it change while rows are being drawn.
     */
    private final CopyOnWriteArrayList<DeviceModel> mDevices;
    private final boolean mDark;
    private final OnCustomClickListener mCallListener;
    private final OnMessageClickListener mMessageListener;
    private final MSGDBHelper mMessages;

    public DefaultAdapter(Context context, CopyOnWriteArrayList<DeviceModel> devices, boolean dark,
                          OnCustomClickListener callListener, OnMessageClickListener messageListener) {
        mContext = context;
        mDevices = devices;
        mDark = dark;
        mCallListener = callListener;
        mMessageListener = messageListener;
        // One database helper per adapter, reused for every row's unread query.
        mMessages = new MSGDBHelper(context);
    }

    public int getCount() {
        return mDevices.size();
    }

    public DeviceModel getItem(int position) {
        return mDevices.get(position);
    }

    public long getItemId(int position) {
        return getItem(position).getId();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_device, parent, false);
        DeviceModel device = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.device_name);
        name.setText(device.getname());
        // Opaque white text on the dark theme, opaque black otherwise.
        name.setTextColor(mDark ? 0xFFFFFFFF : 0xFF000000);
        // Unread messages are counted by the device's name, with one database query per row on
        // every redraw.
        int unread = mMessages.getUnreadableRows(device.getname());
        TextView count = (TextView) row.findViewById(R.id.unread_count);
        count.setText(String.valueOf(unread));
        // A count of zero hides the badge instead of showing "0".
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every call because recycled rows would otherwise report the
        // position they were first drawn for.
        row.findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallListener.OnCustomClick(v, position);
            }
        });
        // The message button gets the same row position as the call button, wrapped in
        // MessageOnClickListener.
        row.findViewById(R.id.message_button).setOnClickListener(new MessageOnClickListener(mMessageListener, position));
        return row;
    }
}
