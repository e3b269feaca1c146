/*
 * Reads colours from the current theme for tinting, always recycling the TypedArray it obtains.
 * The state-set arrays are keys for looking up colours in a ColorStateList. getDisabledThemeColor
 * first uses the theme's colour list when it has states; otherwise it dims the plain theme colour
 * by the theme's disabledAlpha.
 */
package app.callstate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/** Theme colour look-ups for the tint tables, with the state sets they are keyed by. */
public final class ThemeColors {
    /**
     * A negative attribute id means "state not set", so this set matches a view that is not
     * enabled.
     */
    public static final int[] DISABLED_STATES = {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATES = {android.R.attr.state_focused};
    public static final int[] PRESSED_STATES = {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATES = {android.R.attr.state_checked};
    public static final int[] EMPTY_STATES = new int[0];

    private ThemeColors() {}

    public static int getThemeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            // An unset attribute gives 0, which is fully transparent black.
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Null means the theme does not set the attribute, so callers must handle a missing
            // list.
            return values.hasValue(0) ? values.getColorStateList(0) : null;
        } finally {
            values.recycle();
        }
    }

    /** The theme colour at the theme's disabled alpha. */
    public static int getDisabledThemeColor(Context context, int attr) {
        ColorStateList list = getThemeColorStateList(context, attr);
        if (list != null && list.isStateful()) return list.getColorForState(DISABLED_STATES, list.getDefaultColor());
        TypedValue alpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, alpha, true);
        int color = getThemeColor(context, attr);
        // Only the alpha is scaled. For example, alpha 255 with disabledAlpha 0.5 gives
        // round(127.5) = 128.
        return Color.argb(Math.round(Color.alpha(color) * alpha.getFloat()), Color.red(color), Color.green(color), Color.blue(color));
    }
}
