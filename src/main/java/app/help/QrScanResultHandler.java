package app.help;

import com.google.android.material.textfield.TextInputEditText;
import com.alrera.mobilehelper.MainActivity;
import app.pos2.PairingInfo;

/**
 * Receives a scanned PairingInfo, fills the code field, clears the other input and then triggers
 * the dialog's click action.
 */
public final class QrScanResultHandler implements C1.l_2 {
  public final D1.g state;

  public final TextInputEditText codeText;

  public final TextInputEditText input;

  public final e.f dialog;

  public QrScanResultHandler(D1.g objectRef, TextInputEditText codeText, TextInputEditText textInputEditText, e.f pairingViews) {
    this.state = objectRef;
    this.codeText = codeText;
    this.input = textInputEditText;
    this.dialog = pairingViews;
  }

  @Override
  public final Object b(Object obj) {
    PairingInfo pairingInfo = (PairingInfo) obj;
    int i = MainActivity.REQUEST_CODE;
    D1.d_2.e(pairingInfo, "qr");
    this.state.f = pairingInfo;
    String sb = v1.d_2.C(J1.c_2.w0(pairingInfo.code), "-", null, null, null, 62);
    this.codeText.setText(sb);
    // The other input is cleared so no earlier typed value is submitted with the scanned code.
    this.input.setText("");
    this.dialog.k.i.performClick();
    return u1.f.c;
  }
}
