package org.galnonix.wicallapp;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.galnonix.wicallapp.fragment.BuyFragment;
import org.galnonix.wicallapp.model.DrawerItem;

import java.io.IOException;
import java.util.Arrays;

/**
 * The start: a drawer with the device list, the message history and Buy, and the receiver of
 * files that other devices send.
 */
public class MainActivity extends ActionBarActivity {
    public static DrawerLayout mDrawerLayout;
    public static ListView mDrawerList;
    /** True once the SIP library is started. */
    public static boolean ispjsua_loaded = false;
    private FileReceiver fileReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<DrawerItem>(this, R.layout.list_white_text, Arrays.asList(
                new DrawerItem("Devices"), new DrawerItem("Message history"), new DrawerItem("Buy"))));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        fileReceiver = new FileReceiver(getApplicationContext(),
                Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress()));
        try {
            fileReceiver.start();
        } catch (IOException e) {
            Log.e("wicall", "file receiver not started", e);
        }

        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.content_frame, ListViewsFragment.newInstance(this)).commit();
    }

    /**
     * The device list stays alive under the other screens, so that devices stay found, calls and
     * messages keep coming in; Message history and Buy are laid over it.
     */
    void selectItem(int position) {
        View other = findViewById(R.id.other_frame);
        Fragment shown = getFragmentManager().findFragmentById(R.id.other_frame);
        if (position == 0) {
            if (shown != null)
                getFragmentManager().beginTransaction().remove(shown).commit();
            other.setVisibility(View.GONE);
        } else {
            Fragment fragment = position == 1 ? CallHistoryFragment.newInstance(this) : BuyFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.other_frame, fragment).commit();
            other.setVisibility(View.VISIBLE);
        }
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    protected void onDestroy() {
        fileReceiver.stop();
        super.onDestroy();
        ispjsua_loaded = false; // the device list destroyed the SIP library with its view
    }
}
