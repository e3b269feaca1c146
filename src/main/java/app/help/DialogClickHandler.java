/*
 * Shared dialog click listener in which the constructor's integer picks one of the behaviours 0 to
 * 9. The Object target is cast to MainActivity in those cases and to ActivityHolder for any other
 * value. Most cases ignore the clicked position, but case 3 dispatches on it as the connection
 * menu built by ConnectionButtonAction. Its Disconnect item opens a confirmation whose positive
 * button is another instance of this class with case 9. The field named which selects the case,
 * while the onClick parameter named which is the clicked position.
 */
package app.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alrera.mobilehelper.MainActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import host.ActivityHolder;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
  public final int which;

  public final Object target;

  public DialogClickHandler(int i, Object obj) {
    this.which = i;
    this.target = obj;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int i = this.which;
    Object obj = this.target;
    switch (i) {
      case 0:
        MainActivity mainActivity = (MainActivity) obj;
        // Opens the system details page for this app, found through a package: URI built from
        // getPackageName().
        mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity.getPackageName())));
        return;
      case 1:
        MainActivity mainActivity2 = (MainActivity) obj;
        mainActivity2.lastItems = null;
        mainActivity2.refreshPage();
        return;
      case 2:
        MainActivity mainActivity3 = (MainActivity) obj;
        mainActivity3.setForwardingEnabled(false);
        return;
      case 3:
        MainActivity mainActivity4 = (MainActivity) obj;
        // Positions follow the menu labels: 0 is Check connection, 1 is Update connection and 2 is
        // Disconnect POS; any other position does nothing.
        if (which != 0) {
          if (which != 1) {
            if (which != 2) {
              return;
            }
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity4).setTitle("Disconnect this POS?")
                .setMessage("This removes the connection token and all saved events from this phone. Forwarding stops until you connect again.");
            // A null listener means Cancel only closes the confirmation.
            dialogBuilder.setNegativeButton("Cancel", null);
            dialogBuilder.setPositiveButton("Disconnect and remove events", new DialogClickHandler(9, mainActivity4));
            dialogBuilder.show();
            return;
          }
          mainActivity4.showPairDialog(null);
          return;
        }
        mainActivity4.checkHealth();
        return;
      case 4:
        MainActivity mainActivity5 = (MainActivity) obj;
        mainActivity5.lastItems = null;
        mainActivity5.refreshPage();
        return;
      case 5:
        MainActivity mainActivity6 = (MainActivity) obj;
        // Request code 20 identifies this contacts request when the activity receives the
        // permission result.
        mainActivity6.requestPermissions(new String[] { "android.permission.READ_CONTACTS" }, 20);
        return;
      case 6:
        MainActivity mainActivity7 = (MainActivity) obj;
        mainActivity7.lastItems = null;
        mainActivity7.refreshPage();
        return;
      case 7:
        MainActivity mainActivity8 = (MainActivity) obj;
        mainActivity8.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        return;
      case 8:
        MainActivity mainActivity9 = (MainActivity) obj;
        // Having prompted before while Android reports no rationale to show is how this code
        // detects that the system will not ask again, so it opens the app settings page instead.
        if (mainActivity9.getState().settingsStore.prefs.getBoolean("call_state_prompted", false) && !mainActivity9.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
          mainActivity9.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity9.getPackageName())));
          return;
        } else {
          // commit writes synchronously, so the prompted flag is already stored when the
          // permission result (code 22) arrives and on the next click.
          mainActivity9.getState().settingsStore.prefs.edit().putBoolean("call_state_prompted", true).commit();
          mainActivity9.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 22);
          return;
        }
      case 9:
        MainActivity mainActivity10 = (MainActivity) obj;
        // The paused flag is committed synchronously before MainTask with code 3 is handed to the
        // background executor, so it is stored before that task can start.
        mainActivity10.getState().settingsStore.prefs.edit().putBoolean("paused", true).commit();
        mainActivity10.getState().backgroundExecutor.execute(new MainTask(mainActivity10, 3));
        return;
      default:
        ((ActivityHolder) obj).activity.finish();
        return;
    }
  }
}
