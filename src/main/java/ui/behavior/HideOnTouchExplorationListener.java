/*
 * Reacts to touch exploration being switched on by bringing a scrolled-away view back. Kind 0
 * treats the behavior as a bottom-view behavior and slides the view up if it is scrolled down. Any
 * other kind treats it as a general hide-on-scroll behavior and slides the view in if it is
 * scrolled out. Turning exploration off does nothing, and a behavior that does not match its kind
 * fails the cast.
 */
package ui.behavior;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class HideOnTouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int kind;
    public final CoordinatorLayout.Behavior behavior;
    public final View view;

    public HideOnTouchExplorationListener(CoordinatorLayout.Behavior behavior, View view, int kind) {
        this.kind = kind;
        this.behavior = behavior;
        this.view = view;
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        switch (this.kind) {
            case 0: {
                HideBottomViewOnScrollBehavior bottomBehavior = (HideBottomViewOnScrollBehavior) this.behavior;
                if (enabled && bottomBehavior.isScrolledDown()) {
                    bottomBehavior.slideUp(this.view);
                }
                return;
            }
            default: {
                HideViewOnScrollBehavior viewBehavior = (HideViewOnScrollBehavior) this.behavior;
                if (enabled && viewBehavior.isScrolledOut()) {
                    viewBehavior.slideIn(this.view);
                }
                return;
            }
        }
    }
}
