/*
 * Action for the checklist's Pair with POS row. With no saved connection it opens the pairing
 * dialog, otherwise it runs a health check. The connection is captured when the row is built, so
 * the choice reflects that moment.
 */
package app.help;

import com.alrera.mobilehelper.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.pos2.PosConnection;

public final class PairCheckAction implements Function0<Object> {
  public final PosConnection pos;

  public final MainActivity activity;

  public PairCheckAction(PosConnection posConnection, MainActivity mainActivity) {
    this.pos = posConnection;
    this.activity = mainActivity;
  }

  @Override
  public final Object invoke() {
    PosConnection posConnection = this.pos;
    MainActivity mainActivity = this.activity;
    if (posConnection == null) {
      mainActivity.showPairDialog(null);
    } else {
      mainActivity.checkHealth();
    }
    return Unit.INSTANCE;
  }
}
