/*
 * Wraps a no-argument action as a click listener; whatever the kind, a click runs that same action
 * and the clicked view is ignored.
 */
package app.help;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Function0<?> action;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                action.invoke();
                return;
            case 1:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }

    /**
     * The action is called on every click without a null check.
     */
    public ClickHandler(Function0<?> clickAction, int i) {
        kind = i;
        action = clickAction;
    }
}
