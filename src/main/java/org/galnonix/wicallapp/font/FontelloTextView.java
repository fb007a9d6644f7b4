/*
 * Adds no behaviour to TextView. Each of the three constructors passes its arguments straight to
 * the matching TextView constructor, so creating it in code, by XML inflation or with a default
 * style gives an ordinary TextView.
 */
package org.galnonix.wicallapp.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the call screens' icon buttons.
 */
public class FontelloTextView extends TextView {
    public FontelloTextView(Context context) {
        super(context);
    }

    public FontelloTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontelloTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
