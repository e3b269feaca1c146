package host;

import android.app.Activity;

/** Holds the activity that a dialog's default click and cancel branches finish. */
public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
