/*
 * When the dialog is shown, gives its list view a light grey divider inset 24 dp on the left and
 * right and at least one pixel tall. The dp values are converted through MainActivity.toPx.
 */
package app.help;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;

import androidx.appcompat.app.AlertDialog;

import com.alrera.mobilehelper.MainActivity;

public final class DialogDividerListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;

  public final MainActivity activity;

  public DialogDividerListener(AlertDialog pairingViews, MainActivity mainActivity) {
    this.dialog = pairingViews;
    this.activity = mainActivity;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    this.dialog.getListView().setDivider(new InsetDrawable(new ColorDrawable(Color.rgb(230, 233, 230)),
        this.activity.toPx(24),
        0,
        this.activity.toPx(24),
        0));
    // Math.max keeps the divider at one pixel even if toPx(1) returns 0.
    this.dialog.getListView()
        .setDividerHeight(Math.max(1, this.activity.toPx(1)));
  }
}
