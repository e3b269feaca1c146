/*
 * Finishes setting up the pairing dialog once it is shown. It marks the window secure, posts
 * DiscoveryAction with code 1 to the discoverer's handler, and registers a QrScanResultHandler as
 * the activity's pairState so that a scanned code fills the fields and submits. It then replaces
 * the positive button's click handling with a PairingClickListener that receives all the shared
 * views, refs, the request id and the busy flag. Because the scan handler and the click listener
 * share the same pairingInfoRef, a scan and a manual submit both read the same pairing info. If
 * the dialog was opened with a PairingInfo, it submits at once.
 */
package app.help;

import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alrera.mobilehelper.MainActivity;
import app.pos.pairing.DiscoveredPos;
import app.pos.pairing.DiscoveryAction;
import app.pos.pairing.PosDiscoverer;
import app.pos2.PairingInfo;

import kotlin.jvm.internal.Ref;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QrDialogShowListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;

  public final PosDiscoverer model;

  public final MainActivity activity;

  public final PairingInfo qrCode;

  public final Ref.ObjectRef<PairingInfo> pairingInfoRef;

  public final TextInputEditText codeText;

  public final TextInputEditText addressInput;

  public final TextInputLayout codeLayout;

  public final TextInputLayout addressLayout;

  public final Ref.ObjectRef<List<DiscoveredPos>> discoveredRef;

  public final MaterialButton addressToggleButton;

  public final MaterialButton scanButton;

  public final String requestId;

  public final AtomicBoolean busy;

  public QrDialogShowListener(AlertDialog pairingViews, PosDiscoverer posDiscoverer,
      MainActivity mainActivity, PairingInfo pairingInfo, Ref.ObjectRef<PairingInfo> pairingInfoRef,
      TextInputEditText codeText, TextInputEditText addressInput, TextInputLayout codeLayout,
      TextInputLayout addressLayout, Ref.ObjectRef<List<DiscoveredPos>> discoveredRef, MaterialButton addressToggleButton,
      MaterialButton scanButton, String requestId, AtomicBoolean busy) {
    this.dialog = pairingViews;
    this.model = posDiscoverer;
    this.activity = mainActivity;
    this.qrCode = pairingInfo;
    this.pairingInfoRef = pairingInfoRef;
    this.codeText = codeText;
    this.addressInput = addressInput;
    this.codeLayout = codeLayout;
    this.addressLayout = addressLayout;
    this.discoveredRef = discoveredRef;
    this.addressToggleButton = addressToggleButton;
    this.scanButton = scanButton;
    this.requestId = requestId;
    this.busy = busy;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    AlertDialog pairingViews = this.dialog;
    Window window = pairingViews.getWindow();
    if (window != null) {
      // FLAG_SECURE: keep the pairing code out of screenshots
      window.addFlags(8192);
    }
    PosDiscoverer posDiscoverer = this.model;
    // Discovery is started from here, once the dialog is visible; ReleaseOnDismissListener calls
    // stopDiscovery when the dialog is dismissed.
    posDiscoverer.handler.post(new DiscoveryAction(posDiscoverer, 1));
    QrScanResultHandler handler = new QrScanResultHandler(this.pairingInfoRef,
        this.codeText,
        this.addressInput,
        pairingViews);
    MainActivity mainActivity = this.activity;
    // Kept on the activity so that activity code can pass a scanned PairingInfo to this dialog;
    // ReleaseOnDismissListener sets pairState back to null when this dialog closes.
    mainActivity.pairState = handler;
    // The listener goes on the Button itself, after show, because getButton returns the button
    // only once the dialog exists. Setting it this way replaces AlertDialog's own handling, which
    // would dismiss the dialog on every tap.
    pairingViews.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PairingClickListener(this.codeLayout,
        this.addressLayout,
        this.codeText,
        this.discoveredRef,
        this.pairingInfoRef,
        this.addressInput,
        this.addressToggleButton,
        pairingViews,
        this.scanButton,
        mainActivity,
        this.requestId,
        this.busy));
    // performClick goes through the PairingClickListener installed just above, so it must stay
    // after that line.
    if (this.qrCode != null) {
      pairingViews.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
  }
}
