/*
 * Runs one of two deferred jobs chosen by kind, using four loosely typed slots whose meaning
 * depends on that choice. Kind 0 finishes a pairing dialog: if the shared flag is still set, it
 * clears the code field, dismisses the dialog, and refreshes the activity page, the health check
 * and the delivery schedule. Any other kind saves a call status through the session manager and
 * refreshes the schedule on success. On failure it records a user-facing error, and on every path
 * it finishes the broadcast's pending result.
 */
package app.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.alrera.mobilehelper.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.pos2.CallState2;
import app.pos2.PosHelper;

public final class DeferredUiTask implements Runnable {
    /** 0 closes the pairing dialog and refreshes the page; any other value saves a call status. */
    public final int kind;
    public final Object state;
    public final Object payload;
    public final Object context;
    public final Object target;

    public DeferredUiTask(Object state, Object payload, Object context, Object target, int kind) {
        this.kind = kind;
        this.state = state;
        this.payload = payload;
        this.context = context;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        Object contextArg = this.context;
        Object payload = this.payload;
        Object state = this.state;
        switch (kind) {
            case 0:
                AtomicBoolean atomicBoolean = (AtomicBoolean) state;
                TextView textView = (TextInputEditText) payload;
                AlertDialog pairingViews = (AlertDialog) contextArg;
                MainActivity mainActivity = (MainActivity) target;
                // When the flag has been cleared, the task does nothing and leaves both the dialog
                // and the field as they are.
                if (atomicBoolean.get()) {
                    textView.setText("");
                    pairingViews.dismiss();
                    mainActivity.refreshPage();
                    mainActivity.checkHealth();
                    PosHelper.refreshDeliverySchedule(mainActivity);
                    return;
                }
                return;
            default:
                AppContainer appContainer = (AppContainer) state;
                CallState2 callStatus = (CallState2) payload;
                Context context = (Context) contextArg;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) target;
                try {
                    // The schedule is refreshed only when confirmPhoneState returns true; a false
                    // result ends quietly with no error recorded.
                    if (appContainer.sessionManager.confirmPhoneState(callStatus)) {
                        PosHelper.refreshDeliverySchedule(context);
                    }
                    return;
                } catch (Exception exception) {
                    appContainer.settingsStore.setLastError("Could not save call status. Reopen the helper and check phone access.");
                    return;
                } finally {
                    pendingResult.finish();
                }
        }
    }
}
