package app.help;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/** A Chip whose check changes reach the listener set on it through CheckHandler. */
public class ForwardingChip extends Chip {
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public ForwardingChip(Context context) {
        super(context);
        super.setOnCheckedChangeListener(new CheckHandler(1, this));
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }
}
