package org.galnonix.wicallapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import org.galnonix.wicallapp.billing.Store;

/**
 * Buys the full version from the store. A paid purchase marks the stored MAC with the ending
 * 99 that the trial checks look for, and answers MESSAGE "Success".
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (Store.purchase(Store.FULL_VERSION)) {
            SharedPreferences prefs = getSharedPreferences(ListViewsFragment.MyPREFERENCES, Context.MODE_PRIVATE);
            String mac = prefs.getString(ListViewsFragment.MAC, "");
            prefs.edit().putString(ListViewsFragment.MAC, mac.substring(0, Math.max(0, mac.length() - 2)) + "99").commit();
            result.putExtra("MESSAGE", "Success");
            setResult(RESULT_OK, result);
        } else {
            Toast.makeText(this, "The purchase was not completed.", Toast.LENGTH_LONG).show();
            result.putExtra("MESSAGE", "NotPaid");
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
