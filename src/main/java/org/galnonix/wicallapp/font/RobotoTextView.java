/*
 * A TextView subclass with no members of its own. Each of its three constructors hands its
 * arguments unchanged to TextView's matching constructor, so it lays out and draws text exactly as
 * TextView does.
 */
package org.galnonix.wicallapp.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the call screens' labels and buttons.
 */
public class RobotoTextView extends TextView {
    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
