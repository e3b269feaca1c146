package app.callstate;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Loads a drawable resource for the tint code. */
public interface DrawableLoader {
    Drawable getDrawable(Context context, int resId);
}
