/*
 * Runs activity work chosen by kind: scrolling to the top, retrying blocked deliveries, or
 * clearing all pairing data. The two background kinds, 1 and 3, finish by posting kind 2 or 4 to
 * the UI thread, and both of those only refresh the page.
 */
package app.help;

import app.pos2.PosHelper;

import com.alrera.mobilehelper.MainActivity;

import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ScrollView;

public final class MainTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Throws Kotlin's lateinit exception if the scroll view has not been set up yet.
                ScrollView view = activity.scrollView;
                if (view != null) {
                    view.smoothScrollTo(0, 0);
                } else {
                    throw new kotlin.UninitializedPropertyAccessException("lateinit property scroll has not been initialized");
                }
                return;
            case 1:
                SQLiteOpenHelper helper = activity.getState().pairingStore;
                // Locking the store object keeps this update from interleaving with other blocks
                // synchronized on it, such as the delete in kind 3.
                synchronized (helper) {
                    // Every blocked event becomes waiting with an empty error, so none remain
                    // blocked when the delivery schedule is refreshed.
                    helper.getWritableDatabase().execSQL("UPDATE events SET state = 'waiting', error = '' WHERE state = 'blocked'");
                }
                PosHelper.refreshDeliverySchedule(activity);
                activity.runOnUiThread(new MainTask(activity, 2));
                return;
            case 2:
                activity.refreshPage();
                return;
            case 3:
                // The monitor lock makes clearing pairing, events, session and the paused flag one
                // step against other code holding the same monitor; commit writes synchronously,
                // so paused is already false when the refresh is posted.
                synchronized (activity.getState().monitor) {
                    activity.getState().settingsStore.clearPairing();
                    SQLiteOpenHelper eventStore = activity.getState().pairingStore;
                    synchronized (eventStore) {
                        eventStore.getWritableDatabase().delete("events", null, null);
                    }
                    activity.getState().sessionManager.clearState();
                    activity.getState().settingsStore.prefs.edit().putBoolean("paused", false).commit();
                }
                activity.runOnUiThread(new MainTask(activity, 4));
                return;
            default:
                activity.refreshPage();
                return;
        }
    }

    public MainTask(MainActivity activity, int i) {
        kind = i;
        this.activity = activity;
    }
}
