/*
 * Builds PorterDuff colour filters. SRC_IN keeps the drawable's alpha shape and replaces its
 * colour with the tint.
 */
package app.callstate;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class TintUtils {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    private TintUtils() {}

    public static PorterDuffColorFilter createColorFilter(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}
