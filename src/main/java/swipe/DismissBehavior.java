package swipe;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * A SwipeDismissBehavior whose drag settings stay readable by its drag callback: the swipe
 * direction, and the fractions of the width where fading starts and ends.
 */
public class DismissBehavior<V extends View> extends SwipeDismissBehavior<V> {
    public ViewDragHelper viewDragHelper;
    public boolean requestingDisallowInterceptTouchEvent;
    public int swipeDirection = SWIPE_DIRECTION_ANY;
    public float alphaStartSwipeDistance = 0f;
    public float alphaEndSwipeDistance = 0.5f;

    @Override
    public void setSwipeDirection(int direction) {
        super.setSwipeDirection(direction);
        swipeDirection = direction;
    }

    @Override
    public void setStartAlphaSwipeDistance(float fraction) {
        super.setStartAlphaSwipeDistance(fraction);
        alphaStartSwipeDistance = fraction;
    }

    @Override
    public void setEndAlphaSwipeDistance(float fraction) {
        super.setEndAlphaSwipeDistance(fraction);
        alphaEndSwipeDistance = fraction;
    }
}
