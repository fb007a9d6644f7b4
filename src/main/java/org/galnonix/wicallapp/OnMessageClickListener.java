package org.galnonix.wicallapp;

import android.view.View;

/**
 * Receives the clicks that MessageOnClickListener forwards, with the row position.
 */
public interface OnMessageClickListener {
    public void OnMesssageClick(View v, int position);

}
