/*
 * Routes a compound button's checked changes by kind: kind 0 passes the new state to a Kotlin
 * callback, and any other kind forwards the whole event to the listener currently stored on a
 * ForwardingChip.
 */
package app.help;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;

public final class CheckHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0:
                Function1<Boolean, ?> callback = (Function1<Boolean, ?>) owner;
                callback.invoke(checked);
                return;
            default:
                // The chip's listener is read on each change, so one set later still gets events;
                // with none set the change is dropped.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = ((ForwardingChip) owner).onCheckedChangeListener;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
                    return;
                }
                return;
        }
    }

    public CheckHandler(int i, Object owner) {
        kind = i;
        this.owner = owner;
    }
}
