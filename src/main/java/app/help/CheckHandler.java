package app.help;

import com.google.android.material.chip.Chip;

import android.widget.CompoundButton;

/**
 * Kind 0 passes only the new checked state to a callback. Other kinds forward the event to the
 * chip's stored listener; when none is set the change is dropped.
 */
public final class CheckHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0:
                C1.l_2 callback = (C1.l_2) owner;
                D1.d_2.e(compoundButton, "<unused var>");
                callback.b(checked);
                return;
            default:
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = ((Chip) owner).n;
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
