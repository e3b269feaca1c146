/*
 * When the dialog it is attached to is dismissed, for any reason, moves input focus back to the
 * view given at construction.
 */
package app.help;

import android.content.DialogInterface;
import android.view.View;

public final class FocusOnDismissListener implements DialogInterface.OnDismissListener {
  public final View view;

  public FocusOnDismissListener(View view) {
    this.view = view;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    this.view.requestFocus();
  }
}
