/*
 * Passes a click on some view on to a MaterialSwitch by calling its performClick, but only when
 * the enabled flag captured at construction is true.
 */
package app.help;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class ClickForwardListener implements View.OnClickListener {
  public final boolean enabled;

  public final MaterialSwitch button;

  public ClickForwardListener(boolean z, MaterialSwitch settingsSwitch) {
    this.enabled = z;
    this.button = settingsSwitch;
  }

  @Override
  public final void onClick(View view) {
    // The flag is fixed when the listener is built, so a listener built while disabled never
    // forwards; a new listener is needed to change that.
    if (this.enabled) {
      this.button.performClick();
    }
  }
}
