/*
 * Runs one pairing attempt on the background executor: it tries the given addresses with the code,
 * confirms the resulting connection and, if the attempt is still current, stores it as the active
 * connection. Saving happens while holding the state monitor, and the event store is locked inside
 * it, so the lock order is monitor first, then event store. Success and every failure, including
 * the cancellation and route checks thrown as IllegalStateException, are reported on the UI thread
 * through separate runnables.
 */
package app.help;

import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alrera.mobilehelper.MainActivity;

import app.events.QueueCounts;
import app.pos.connection.PosConnector;
import app.pos.pairing.PosPairing;
import app.pos2.PosConnection;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PairingTask implements Runnable {
    public final List addresses;
    public final String code;
    public final String requestId;
    public final MainActivity activity;
    public final AtomicBoolean pairingActive;
    /**
     * Settings epoch captured at click time. A different epoch at save time marks the attempt as
     * stale.
     */
    public final long generation;
    public final TextInputEditText codeInput;
    public final AlertDialog views;
    public final TextInputLayout codeLayout;
    public final Button pairButton;
    public final MaterialButton scanButton;

    public PairingTask(List addresses, String code, String requestId, MainActivity activity, AtomicBoolean pairingActive, long generation, TextInputEditText codeInput, AlertDialog views, TextInputLayout codeLayout, Button pairButton, MaterialButton scanButton) {
        this.addresses = addresses;
        this.code = code;
        this.requestId = requestId;
        this.activity = activity;
        this.pairingActive = pairingActive;
        this.generation = generation;
        this.codeInput = codeInput;
        this.views = views;
        this.codeLayout = codeLayout;
        this.pairButton = pairButton;
        this.scanButton = scanButton;
    }

    @Override
    public final void run() {
        List addresses = this.addresses;
        String code = this.code;
        String requestId = this.requestId;
        MainActivity activity = this.activity;
        AtomicBoolean pairingActive = this.pairingActive;
        long generation = this.generation;
        TextInputEditText codeInput = this.codeInput;
        AlertDialog views = this.views;
        TextInputLayout codeLayout = this.codeLayout;
        Button pairButton = this.pairButton;
        MaterialButton scanButton = this.scanButton;
        try {
            // The call check is built from the same flag, activity and epoch that are tested again
            // under the monitor below.
            PosConnection connection = PosPairing.pairWithAnyAddress(addresses, code, requestId, new ActiveCallCheck(pairingActive, activity, generation));
            PosConnector posConnector = PosConnector.INSTANCE;
            // This runs before the monitor is taken, so a failure here aborts without touching
            // stored settings.
            PosConnector.confirmSource(connection);
            // Under this monitor, the staleness test, the route guard and the save form one step
            // for any other code that also synchronizes on it.
            synchronized (activity.getState().monitor) {
                // A newer pairing attempt or a cancel makes this result stale.
                if (!pairingActive.get() || !activity.getState().settingsStore.isEnabled() || activity.getState().settingsStore.getEpoch() != generation) {
                    throw new IllegalStateException("Pairing cancelled. Try again.");
                }
                PosConnection current = activity.getState().settingsStore.getConnection();
                QueueCounts counts = activity.getState().pairingStore.queueCounts();
                // Changing to a different route is refused while any events are waiting or
                // blocked; for example, 2 waiting and 0 blocked refuses. With no saved connection,
                // or the same route, the change is allowed.
                if (current != null && !current.sameRouteAs(connection) && counts.waiting + counts.blocked != 0) {
                    throw new IllegalStateException("Deliver saved events or disconnect before changing POS.");
                }
                activity.getState().settingsStore.setConnection(connection);
                // The verification time is recorded and the stored connection issue is cleared in
                // one asynchronous apply.
                activity.getState().settingsStore.prefs.edit().putLong("verified_at", System.currentTimeMillis()).putString("connection_issue", "").apply();
                SQLiteOpenHelper eventStore = activity.getState().pairingStore;
                synchronized (eventStore) {
                    // Blocked events become waiting again with their error cleared, and this
                    // happens only after the new connection is stored.
                    eventStore.getWritableDatabase().execSQL("UPDATE events SET state = 'waiting', error = '' WHERE state = 'blocked'");
                }
            }
            // Only the success path reaches this line. The UI runnable receives the flag, the code
            // field, the dialog and the activity.
            activity.runOnUiThread(new DeferredUiTask(pairingActive, codeInput, views, activity, 0));
            return;
        } catch (Exception pairingError) {
            // Any exception, whether from the network attempt or from the checks above, is passed
            // with the buttons to the error runnable on the UI thread.
            activity.runOnUiThread(new PairingErrorUpdater(pairingActive, codeLayout, pairingError, pairButton, scanButton));
            return;
        }
    }
}
