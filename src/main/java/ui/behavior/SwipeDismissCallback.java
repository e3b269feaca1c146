package ui.behavior;

import android.view.View;
import android.view.ViewParent;

import swipe.DismissBehavior;
import swipe.DismissSettleTask;

import app.util.AppUtils;

public final class SwipeDismissCallback extends AppUtils {
    public final DismissBehavior behavior;
    /**
     * A value of -1 means no pointer is captured. It is set on capture and reset on release.
     */
    public int activePointerId = -1;
    public int initialLeft;

    public SwipeDismissCallback(DismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override // app.util.AppUtils
    public final boolean canDropOn(View view, int pointerId) {
        // Any pointer may start a drag while none is captured. After capture, only the captured
        // pointer is accepted.
        return (this.activePointerId == -1 || this.activePointerId == pointerId) && this.behavior.v(view);
    }

    @Override // app.util.AppUtils
    public final void onChildAttached(View view, int pointerId) {
        this.activePointerId = pointerId;
        // The left edge at capture is the origin for clamping, settling and fading.
        this.initialLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            DismissBehavior behavior = this.behavior;
            // Flag c is true only while the parent handles the disallow request.
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override // app.util.AppUtils
    public final void moveView(View view, float xVelocity, float yVelocity) {
        this.activePointerId = -1;
        int width = view.getWidth();
        boolean outOfBounds = false;
        DismissBehavior behavior = this.behavior;
        int targetLeft;
        // Settles back to the start unless the fling direction or the drag distance calls for a dismiss.
        settle: {
            // For a fling, mode 2 always dismisses. Mode 0 dismisses only toward the end edge and
            // mode 1 only toward the start edge, which flips in RTL. Any other mode settles back.
            if (xVelocity != 0.0f) {
                boolean layoutRtl;
                if (view.getLayoutDirection() == 1) {
                    layoutRtl = true;
                } else {
                    layoutRtl = false;
                }
                int swipeDirection = behavior.d;
                if (swipeDirection != 2 && (swipeDirection == 0 ? layoutRtl ? !(xVelocity < 0.0f) : !(xVelocity > 0.0f)
                        : swipeDirection != 1 || (layoutRtl ? !(xVelocity > 0.0f) : !(xVelocity < 0.0f)))) {
                    targetLeft = this.initialLeft;
                    break settle;
                }
            } else {
                int distance = view.getLeft() - this.initialLeft;
                // Without a fling, the view must be dragged at least half its width. A width of
                // 301 needs 151.
                int round = Math.round(view.getWidth() * 0.5f);
                if (Math.abs(distance) < round) {
                    targetLeft = this.initialLeft;
                    break settle;
                }
            }
            // A leftward fling exits left. Otherwise the view exits on the side it was dragged to.
            if (!(xVelocity < 0.0f)) {
                int left = view.getLeft();
                int startLeft = this.initialLeft;
                if (left >= startLeft) {
                    targetLeft = startLeft + width;
                } else {
                    targetLeft = this.initialLeft - width;
                }
            } else {
                targetLeft = this.initialLeft - width;
            }
            outOfBounds = true;
        }
        // The settle task is posted only when this call returns true; for a view already at its
        // target it runs once now, so a dismissal is still reported. outOfBounds is true only on
        // the dismiss path.
        if (behavior.viewDragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
            view.postOnAnimation(new DismissSettleTask(behavior, view, outOfBounds));
        } else {
            new DismissSettleTask(behavior, view, outOfBounds).run();
        }
    }

    @Override // app.util.AppUtils
    public final int measureOffset(View view, int left) {
        int layoutRtl;
        if (view.getLayoutDirection() == 1) {
            layoutRtl = 1;
        } else {
            layoutRtl = 0;
        }
        int swipeDirection = this.behavior.d;
        int minLeft;
        int maxLeft;
        // Bounds the drag to one width. Mode 0 in LTR allows [initialLeft, initialLeft + width],
        // mode 1 mirrors that, and other modes allow both sides.
        if (swipeDirection == 0) {
            if (layoutRtl != 0) {
                minLeft = this.initialLeft - view.getWidth();
                maxLeft = this.initialLeft;
            } else {
                minLeft = this.initialLeft;
                maxLeft = view.getWidth() + minLeft;
            }
        } else if (swipeDirection != 1) {
            minLeft = this.initialLeft - view.getWidth();
            maxLeft = this.initialLeft + view.getWidth();
        } else if (layoutRtl == 0) {
            minLeft = this.initialLeft - view.getWidth();
            maxLeft = this.initialLeft;
        } else {
            minLeft = this.initialLeft;
            maxLeft = view.getWidth() + minLeft;
        }
        return Math.min(Math.max(minLeft, left), maxLeft);
    }

    @Override // app.util.AppUtils
    public final int measureSpan(View view, int top) {
        // Keeps top unchanged, so the drag stays horizontal.
        return view.getTop();
    }

    @Override // app.util.AppUtils
    public final int getPaddingOffset(View view) {
        return view.getWidth();
    }

    @Override // app.util.AppUtils
    public final void onPositionSelected(int state) {
    }

    @Override // app.util.AppUtils
    public final void scrollToView(View view, int left, int top) {
        float width = view.getWidth();
        DismissBehavior behavior = this.behavior;
        // With width 200, e at 0.1 and f_2 at 0.6, the fade runs from 20 to 120, and 70 px gives
        // alpha 0.5.
        float fadeStart = width * behavior.e;
        float fadeEnd = view.getWidth() * behavior.f_2;
        float distance = Math.abs(left - this.initialLeft);
        // When fadeStart equals fadeEnd, the first two branches cover every distance, so the
        // division is never reached.
        if (distance <= fadeStart) {
            view.setAlpha(1.0f);
        } else if (distance >= fadeEnd) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distance - fadeStart) / (fadeEnd - fadeStart))), 1.0f));
        }
    }
}
