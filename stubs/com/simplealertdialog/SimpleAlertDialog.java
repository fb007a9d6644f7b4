package com.simplealertdialog;

import android.app.DialogFragment;
import android.view.View;

/**
 * STAND-IN for the SimpleAlertDialog library, which no registry serves: only the listener
 * interface that the app implements.
 */
public class SimpleAlertDialog extends DialogFragment {

    public interface OnClickListener {
        void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);

        void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);
    }
}
