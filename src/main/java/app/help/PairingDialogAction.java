/*
 * Callback that closes a bottom sheet and then opens the help sheet for a given HelpSection,
 * passing along the stored view. It returns Unit.INSTANCE.
 */
package app.help;

import android.view.View;

import com.alrera.mobilehelper.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class PairingDialogAction implements Function0<Object> {
  public final BottomSheetDialog dialog;

  public final MainActivity activity;

  public final HelpSection target;

  public final View view;

  public PairingDialogAction(BottomSheetDialog helpBottomSheet, MainActivity mainActivity,
      HelpSection helpSection, View view) {
    this.dialog = helpBottomSheet;
    this.activity = mainActivity;
    this.target = helpSection;
    this.view = view;
  }

  @Override
  public final Object invoke() {
    MainActivity mainActivity = this.activity;
    // The current sheet is dismissed first, so it is already closing when showHelpSheet opens the
    // next one.
    this.dialog.dismiss();
    mainActivity.showHelpSheet(this.target, this.view);
    return Unit.INSTANCE;
  }
}
