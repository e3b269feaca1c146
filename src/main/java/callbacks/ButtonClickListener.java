package callbacks;

import android.view.View;

import kotlin.jvm.functions.Function1;

/** Hands a click to its action together with the clicked view. */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Function1<? super View, ?> action;

    public ButtonClickListener(int kind, Function1<? super View, ?> action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.invoke(view);
    }
}
