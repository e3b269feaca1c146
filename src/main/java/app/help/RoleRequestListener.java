/*
 * Dialog button handler that turns on forwarding for one role name in the settings store and then
 * refreshes the delivery schedule and the page.
 */
package app.help;

import android.app.role.RoleManager;
import android.content.DialogInterface;

import com.alrera.mobilehelper.MainActivity;
import app.pos2.PosHelper;

public final class RoleRequestListener implements DialogInterface.OnClickListener {
  public final MainActivity activity;

  public final String role;

  public RoleRequestListener(MainActivity mainActivity, String str) {
    this.activity = mainActivity;
    this.role = str;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    MainActivity mainActivity = this.activity;
    mainActivity
        .getState().settingsStore.setForwarding(this.role, true);
    // For calls only, setup continues: without the call screening role it requests that role,
    // otherwise it moves on to checkCallStatusAccess.
    if (this.role.equals("calls")) {
      RoleManager roleManager = mainActivity.getSystemService(RoleManager.class);
      if (!roleManager.isRoleHeld("android.app.role.CALL_SCREENING")) {
        mainActivity.requestCallScreeningRole();
      } else {
        mainActivity.checkCallStatusAccess();
      }
    }
    // Both refreshes run for every role, after the setting is stored, so they see the new value.
    PosHelper.refreshDeliverySchedule(mainActivity);
    mainActivity.refreshPage();
  }
}
