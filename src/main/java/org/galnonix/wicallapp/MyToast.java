/*
 * Shows a toast with the given text, long when isLong is true, else short.
 */
package org.galnonix.wicallapp;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void show(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
