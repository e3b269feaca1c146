package callbacks;

import androidx.lifecycle.Lifecycle;

import com.alrera.mobilehelper.MainActivity;

/**
 * Refreshes the page, then again after a short delay while the activity stays resumed, so results
 * that the services write show up without a tap.
 */
public final class RefreshRunnable implements Runnable {
    public static final long DELAY_MS = 1000L;
    public final int kind;
    public final MainActivity activity;

    public RefreshRunnable(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPage();
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            activity.handler.postDelayed(this, DELAY_MS);
        }
    }
}
