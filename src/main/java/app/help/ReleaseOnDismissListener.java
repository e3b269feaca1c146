/*
 * On dismissal of the pairing dialog, clears the busy flag and stops POS discovery. Only if the
 * activity's pairDialog still refers to this dialog does it also clear pairDialog and pairState.
 */
package app.help;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alrera.mobilehelper.MainActivity;
import app.pos.pairing.PosDiscoverer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReleaseOnDismissListener implements DialogInterface.OnDismissListener {
    public final AtomicBoolean busy;
    public final PosDiscoverer handle;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public ReleaseOnDismissListener(AtomicBoolean atomicBoolean, PosDiscoverer posDiscoverer, MainActivity mainActivity, AlertDialog pairingViews) {
        this.busy = atomicBoolean;
        this.handle = posDiscoverer;
        this.activity = mainActivity;
        this.dialog = pairingViews;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface2) {
        this.busy.set(false);
        this.handle.stopDiscovery();
        // The identity check keeps a late dismissal of an older dialog from clearing the state of
        // a newer pairing dialog that has replaced it.
        if (this.activity.pairDialog == this.dialog) {
            this.activity.pairDialog = null;
            this.activity.pairState = null;
        }
    }
}
