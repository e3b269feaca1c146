package app.help;

import android.view.View;

/**
 * Every kind runs the same action, so kind only tells instances apart. Clicks arrive on the UI
 * thread, so the action runs there.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final C1.a_2 action;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                action.a();
                return;
            case 1:
                action.a();
                return;
            default:
                action.a();
                return;
        }
    }

    public ClickHandler(C1.a_2 clickAction, int i) {
        kind = i;
        action = clickAction;
    }
}
