/*
 * Callback that MessageOnClickListener invokes with the clicked view and its position.
 */
package org.galnonix.wicallapp;

import android.view.View;

public interface OnMessageClickListener {
    public void OnMessageClick(View v, int position);

}
