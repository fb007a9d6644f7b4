/*
 * Callback that receives a clicked view together with its list position.
 */
package org.galnonix.wicallapp;

import android.view.View;

public interface OnCustomClickListener {
    public void OnCustomClick(View v, int position);
}
