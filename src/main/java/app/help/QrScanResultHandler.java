/*
 * Receives a scanned PairingInfo and stores it in the shared ref. It shows the scanned code in the
 * code field, clears the address field, and presses the dialog's positive button so pairing starts
 * without another tap.
 */
package app.help;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import app.pos2.PairingInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class QrScanResultHandler implements Function1<Object, Unit> {
  public final Ref.ObjectRef<PairingInfo> pairingInfoRef;

  public final TextInputEditText codeText;

  public final TextInputEditText addressInput;

  public final AlertDialog dialog;

  public QrScanResultHandler(Ref.ObjectRef<PairingInfo> pairingInfoRef, TextInputEditText codeText, TextInputEditText addressInput, AlertDialog pairingViews) {
    this.pairingInfoRef = pairingInfoRef;
    this.codeText = codeText;
    this.addressInput = addressInput;
    this.dialog = pairingViews;
  }

  @Override
  public final Unit invoke(Object obj) {
    // The argument is cast, so anything other than a PairingInfo throws ClassCastException.
    PairingInfo pairingInfo = (PairingInfo) obj;
    this.pairingInfoRef.element = pairingInfo;
    // The code is shown in groups of four joined by hyphens; chunked keeps a shorter last group,
    // so ABCDEFGHIJ becomes ABCD-EFGH-IJ.
    String formattedCode = String.join("-", StringsKt.chunked(pairingInfo.code, 4));
    this.codeText.setText(formattedCode);
    // The address field is emptied before the click, so the submission sees only the scanned
    // details.
    this.addressInput.setText("");
    this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    return Unit.INSTANCE;
  }
}
