/*
 * Runs the status card's main button as a Kotlin no-argument callback. From flags captured when
 * the card was built, it picks one next setup step and asks MainActivity to perform it. The
 * conditions are tested in a fixed order, so the first unmet one wins. When none applies, it shows
 * a three-item connection menu whose clicks go to DialogClickHandler case 3. Each path returns
 * Unit.INSTANCE.
 */
package app.help;

import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.R;
import app.pos2.PosConnection;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConnectionButtonAction implements Function0<Object> {
  public final PosConnection pos;

  public final MainActivity activity;

  public final boolean enabled;

  public final boolean connectionOk;

  public final boolean callerIdGranted;

  public final boolean callStateGranted;

  public final boolean notificationGranted;

  public final boolean notificationNeeded;

  public final boolean callStateNeeded;

  public ConnectionButtonAction(boolean enabled, MainActivity activity, PosConnection pos,
      boolean connectionOk, boolean callerIdGranted, boolean callStateGranted, boolean notificationGranted, boolean notificationNeeded, boolean callStateNeeded) {
    this.enabled = enabled;
    this.activity = activity;
    this.pos = pos;
    this.connectionOk = connectionOk;
    this.callerIdGranted = callerIdGranted;
    this.callStateGranted = callStateGranted;
    this.notificationGranted = notificationGranted;
    this.notificationNeeded = notificationNeeded;
    this.callStateNeeded = callStateNeeded;
  }

  @Override
  public final Object invoke() {
    MainActivity mainActivity = this.activity;
    // While forwarding is off, the only action is to switch it back on; none of the setup checks
    // run.
    if (!this.enabled) {
      mainActivity.setForwardingEnabled(true);
    } else {
      PosConnection posConnection = this.pos;
      // With no saved connection, pairing comes before the health check or any permission step.
      if (posConnection == null) {
        mainActivity.showPairDialog(null);
      } else if (!this.connectionOk) {
        mainActivity.checkHealth();
      } else if (this.callerIdGranted && !this.callStateGranted) {
        mainActivity.requestCallScreeningRole();
      } else if (this.callerIdGranted && !this.notificationGranted) {
        mainActivity.checkCallStatusAccess();
      } else if (this.notificationNeeded && !this.callStateNeeded) {
        mainActivity.requestNotificationAccess();
      } else if (this.notificationNeeded && posConnection.whatsappEndpoint == null) {
        mainActivity.showPairDialog(null);
      } else {
        // Everything is set up: offer the connection management menu
        String[] labels = {"Check connection", "Update connection", "Disconnect POS"};
        int[] icons = {R.drawable.ic_ready, R.drawable.ic_update, R.drawable.ic_disconnect};
        IconListAdapter adapter = new IconListAdapter(mainActivity, labels, icons);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
        builder.setTitle("POS connection");
        DialogClickHandler listener = new DialogClickHandler(3, mainActivity);
        builder.setAdapter(adapter, listener);
        AlertDialog dialog = builder.create();
        // The list divider is styled by DialogDividerListener when the dialog is shown, since it
        // works on the dialog's list view.
        dialog.setOnShowListener(new DialogDividerListener(dialog, mainActivity));
        dialog.show();
      }
    }
    return Unit.INSTANCE;
  }
}
