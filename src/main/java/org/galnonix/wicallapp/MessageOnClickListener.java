/*
 * Click listener that stores a list position when it is built and passes each click, with that
 * position, to an OnMessageClickListener.
 */
package org.galnonix.wicallapp;

import android.view.View;

public class MessageOnClickListener implements View.OnClickListener{

    private OnMessageClickListener callback;
    private int position;

    public MessageOnClickListener(OnMessageClickListener callback, int pos) {
        this.position = pos;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.callback.OnMessageClick(v, this.position);
    }
}
