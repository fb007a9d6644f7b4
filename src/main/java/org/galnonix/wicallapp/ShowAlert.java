package org.galnonix.wicallapp;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in an alert with an OK button.
 */
public class ShowAlert {
    String title() {
        return "Alert";
    }

    public void show(String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title())
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
