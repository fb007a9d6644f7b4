/*
 * Builds a circular image button and adds it directly to an activity's content frame. The Builder
 * collects the image, fill colour, gravity and margins in dp. create() converts sizes to pixels
 * with the screen density and attaches the button, so it is on screen as soon as create() returns.
 */
package org.galnonix.wicallapp.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A round button laid over an activity's content.
 */
public class FloatingActionButton extends ImageButton {
    /**
     * Diameter in dp, used for both width and height. At density 2.0 it becomes 112 px.
     */
    static final int SIZE_DP = 56;

    public FloatingActionButton(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        private int color;
        /**
         * Without withGravity the button sits bottom-right. Margins default to 0, and colour
         * defaults to 0, which is a fully transparent fill.
         */
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        private int left, top, right, bottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Margins in dp. */
        public Builder withMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        /**
         * Every call builds and adds another button from the current builder values, so a builder
         * reused twice puts two buttons on screen.
         */
        public FloatingActionButton create() {
            float density = activity.getResources().getDisplayMetrics().density;
            FloatingActionButton button = new FloatingActionButton(activity);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(color);
            button.setBackground(circle);
            button.setImageDrawable(drawable);
            // The cast truncates. For example, 56 dp at density 1.33 is 74.48, which becomes 74
            // px.
            int size = (int) (SIZE_DP * density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            // Each dp margin is scaled and truncated the same way as the size, so a 16 dp margin
            // at density 1.5 becomes 24 px.
            params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
            return button;
        }
    }
}
