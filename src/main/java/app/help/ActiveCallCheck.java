package app.help;

import kotlin.jvm.functions.Function0;

import com.alrera.mobilehelper.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActiveCallCheck implements Function0<Boolean> {
    public final MainActivity activity;
    public final long callId;
    public final AtomicBoolean active;

    public ActiveCallCheck(AtomicBoolean active, MainActivity activity, long callId) {
        this.active = active;
        this.activity = activity;
        this.callId = callId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Boolean invoke() {
        // Returns true only while the flag is set, forwarding is on, and the stored epoch still
        // equals the one captured at construction.
        if (this.active.get() && this.activity.getState().settingsStore.isEnabled() && this.activity.getState().settingsStore.getEpoch() == this.callId) {
            return true;
        }
        return false;
    }
}
