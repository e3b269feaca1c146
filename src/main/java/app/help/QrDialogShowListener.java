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

/**
 * Runs once the pairing dialog is showing. It secures the window, starts discovery, registers the
 * QR result callback and sets the dialog's click action.
 */
public final class QrDialogShowListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;

  public final PosDiscoverer model;

  public final MainActivity activity;

  public final PairingInfo qrCode;

  public final Ref.ObjectRef<PairingInfo> state;

  public final TextInputEditText codeText;

  public final TextInputEditText input;

  public final TextInputLayout inputLayout;

  public final TextInputLayout inputLayout2;

  public final Ref.ObjectRef<List<DiscoveredPos>> state2;

  public final MaterialButton button;

  public final MaterialButton button2;

  public final String token;

  public final AtomicBoolean busy;

  public QrDialogShowListener(AlertDialog pairingViews, PosDiscoverer posDiscoverer,
      MainActivity mainActivity, PairingInfo pairingInfo, Ref.ObjectRef<PairingInfo> objectRef,
      TextInputEditText codeText, TextInputEditText textInputEditText5, TextInputLayout textInputLayout,
      TextInputLayout textInputLayout2, Ref.ObjectRef<List<DiscoveredPos>> objectRef2, MaterialButton materialButton,
      MaterialButton materialButton2, String str, AtomicBoolean atomicBoolean) {
    this.dialog = pairingViews;
    this.model = posDiscoverer;
    this.activity = mainActivity;
    this.qrCode = pairingInfo;
    this.state = objectRef;
    this.codeText = codeText;
    this.input = textInputEditText5;
    this.inputLayout = textInputLayout;
    this.inputLayout2 = textInputLayout2;
    this.state2 = objectRef2;
    this.button = materialButton;
    this.button2 = materialButton2;
    this.token = str;
    this.busy = atomicBoolean;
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
    // Discovery is posted to the discoverer's handler rather than run inside this callback.
    posDiscoverer.handler.post(new DiscoveryAction(posDiscoverer, 1));
    QrScanResultHandler handler = new QrScanResultHandler(this.state,
        this.codeText,
        this.input,
        pairingViews);
    MainActivity mainActivity = this.activity;
    // Kept on the activity so a later QR result reaches this dialog. ReleaseOnDismissListener
    // clears it when this dialog closes, provided it is still the current one.
    mainActivity.pairState = handler;
    // The listener is attached here, after show, with every field and flag it needs captured from
    // this listener.
    pairingViews.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PairingClickListener(this.inputLayout,
        this.inputLayout2,
        this.codeText,
        this.state2,
        this.state,
        this.input,
        this.button,
        pairingViews,
        this.button2,
        mainActivity,
        this.token,
        this.busy));
    // When the dialog opens with QR data, the click fires at once. This must come after
    // setOnClickListener so the new listener receives it.
    if (this.qrCode != null) {
      pairingViews.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
  }
}
