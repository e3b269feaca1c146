package app.help;

import android.view.View;

import com.alrera.mobilehelper.MainActivity;
import widget.SettingsSwitch;

/**
 * Forwards a click to the switch only when enabled. Otherwise the click is ignored.
 */
public final class ClickForwardListener implements View.OnClickListener {
  public final boolean enabled;

  public final SettingsSwitch button;

  public ClickForwardListener(boolean z, SettingsSwitch settingsSwitch) {
    this.enabled = z;
    this.button = settingsSwitch;
  }

  @Override
  public final void onClick(View view) {
    int i = MainActivity.REQUEST_CODE;
    if (this.enabled) {
      this.button.performClick();
    }
  }
}
