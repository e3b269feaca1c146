package app.help;

import com.alrera.mobilehelper.MainActivity;
import app.pos2.PosConnection;

public final class PairCheckAction implements C1.a_2 {
  public final PosConnection pos;

  public final MainActivity activity;

  public PairCheckAction(PosConnection posConnection, MainActivity mainActivity) {
    this.pos = posConnection;
    this.activity = mainActivity;
  }

  @Override
  public final Object a() {
    PosConnection posConnection = this.pos;
    MainActivity mainActivity = this.activity;
    // With no paired POS the row opens the pairing dialog. Once a POS is paired, it runs a health
    // check instead.
    if (posConnection == null) {
      int i = MainActivity.REQUEST_CODE;
      mainActivity.showPairDialog(null);
    } else {
      int i = MainActivity.REQUEST_CODE;
      mainActivity.checkHealth();
    }
    return u1.f.c;
  }
}
