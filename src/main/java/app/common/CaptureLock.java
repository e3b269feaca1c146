package app.common;

import android.content.Context;

import app.pos2.PosConnection;
import app.pos2.PosHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the connection after a successful health check: the POS is reachable, so the events
 * held back while it was not are handed to delivery now.
 */
public final class CaptureLock implements Function1<PosConnection, Unit> {
    public final Context context;

    public CaptureLock(Context context) {
        this.context = context;
    }

    @Override
    public Unit invoke(PosConnection connection) {
        PosHelper.refreshDeliverySchedule(context);
        return Unit.INSTANCE;
    }
}
