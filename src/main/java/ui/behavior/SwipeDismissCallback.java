package ui.behavior;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import swipe.DismissBehavior;
import swipe.DismissSettleTask;

public final class SwipeDismissCallback extends ViewDragHelper.Callback {
    public final DismissBehavior behavior;
    /**
     * A value of -1 means no pointer is captured. It is set on capture and reset on release.
     */
    public int activePointerId = -1;
    public int initialLeft;

    public SwipeDismissCallback(DismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final boolean tryCaptureView(View view, int pointerId) {
        // Any pointer may start a drag while none is captured. After capture, only the captured
        // pointer is accepted.
        return (this.activePointerId == -1 || this.activePointerId == pointerId) && this.behavior.canSwipeDismissView(view);
    }

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final void onViewCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        // The left edge at capture is the origin for clamping, settling and fading.
        this.initialLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            DismissBehavior behavior = this.behavior;
            // requestingDisallowInterceptTouchEvent is true only while the parent handles the
            // disallow request.
            behavior.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        this.activePointerId = -1;
        int width = view.getWidth();
        boolean outOfBounds = false;
        DismissBehavior behavior = this.behavior;
        int targetLeft;
        // Settles back to the start unless the fling direction or the drag distance calls for a dismiss.
        settle: {
            // For a fling, ANY always dismisses. START_TO_END dismisses only toward the end edge and
            // END_TO_START only toward the start edge, which flips in RTL. Any other mode settles back.
            if (xVelocity != 0.0f) {
                boolean layoutRtl;
                if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    layoutRtl = true;
                } else {
                    layoutRtl = false;
                }
                int swipeDirection = behavior.swipeDirection;
                if (swipeDirection != DismissBehavior.SWIPE_DIRECTION_ANY && (swipeDirection == DismissBehavior.SWIPE_DIRECTION_START_TO_END
                        ? layoutRtl ? !(xVelocity < 0.0f) : !(xVelocity > 0.0f)
                        : swipeDirection != DismissBehavior.SWIPE_DIRECTION_END_TO_START || (layoutRtl ? !(xVelocity > 0.0f) : !(xVelocity < 0.0f)))) {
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

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        int layoutRtl;
        if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            layoutRtl = 1;
        } else {
            layoutRtl = 0;
        }
        int swipeDirection = this.behavior.swipeDirection;
        int minLeft;
        int maxLeft;
        // Bounds the drag to one width. START_TO_END in LTR allows [initialLeft, initialLeft + width],
        // END_TO_START mirrors that, and other modes allow both sides.
        if (swipeDirection == DismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            if (layoutRtl != 0) {
                minLeft = this.initialLeft - view.getWidth();
                maxLeft = this.initialLeft;
            } else {
                minLeft = this.initialLeft;
                maxLeft = view.getWidth() + minLeft;
            }
        } else if (swipeDirection != DismissBehavior.SWIPE_DIRECTION_END_TO_START) {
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

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Keeps top unchanged, so the drag stays horizontal.
        return view.getTop();
    }

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final void onViewDragStateChanged(int state) {
    }

    @Override // androidx.customview.widget.ViewDragHelper.Callback
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        float width = view.getWidth();
        DismissBehavior behavior = this.behavior;
        // With width 200, the start at 0.1 and the end at 0.6, the fade runs from 20 to 120, and 70 px gives
        // alpha 0.5.
        float fadeStart = width * behavior.alphaStartSwipeDistance;
        float fadeEnd = view.getWidth() * behavior.alphaEndSwipeDistance;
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
