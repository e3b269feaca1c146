package app.help;

import callbacks.ClickAction;

import com.alrera.mobilehelper.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActiveCallCheck implements ClickAction {
    public final MainActivity activity;
    public final long callId;
    public final AtomicBoolean active;

    public ActiveCallCheck(AtomicBoolean active, MainActivity activity, long callId) {
        this.active = active;
        this.activity = activity;
        this.callId = callId;
    }

    @Override // callbacks.ClickAction
    public final Object invoke() {
        // Returns true only while the flag is set, call status is allowed, and the stored active
        // call still equals the callId captured at construction.
        if (this.active.get() && this.activity.getState().settingsStore.isCallStatusAllowed() && this.activity.getState().settingsStore.getActiveCallId() == this.callId) {
            return true;
        }
        return false;
    }
}
