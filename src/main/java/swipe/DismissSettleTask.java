/*
 * Runs once per animation frame after a drag is released, reposting itself while the behavior's
 * ViewDragHelper reports that it is still settling. When settling ends, or no helper is set, it
 * calls the behavior's dismiss listener, but only if this task was created with dismiss true.
 */
package swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

/** Moves a released view on, frame by frame, until it settles; then reports a dismissal. */
public final class DismissSettleTask implements Runnable {
    public final DismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public DismissSettleTask(DismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
            return;
        }
        SwipeDismissBehavior.OnDismissListener listener = behavior.getListener();
        if (dismiss && listener != null) listener.onDismiss(view);
    }
}
