package swipe;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * A SwipeDismissBehavior whose drag settings stay readable by its drag callback: c is set while it
 * asks the parent not to intercept touches, d is the swipe direction, e and f_2 the fractions of the
 * width where fading starts and ends. The short names are the ones the callback reads.
 */
public class DismissBehavior<V extends View> extends SwipeDismissBehavior<V> {
    public ViewDragHelper viewDragHelper;
    public boolean c;
    public int d = SWIPE_DIRECTION_ANY;
    public float e = 0f;
    public float f_2 = 0.5f;

    @Override
    public void setSwipeDirection(int direction) {
        super.setSwipeDirection(direction);
        d = direction;
    }

    @Override
    public void setStartAlphaSwipeDistance(float fraction) {
        super.setStartAlphaSwipeDistance(fraction);
        e = fraction;
    }

    @Override
    public void setEndAlphaSwipeDistance(float fraction) {
        super.setEndAlphaSwipeDistance(fraction);
        f_2 = fraction;
    }

    /** Whether the view may be swiped away. */
    public boolean v(View view) {
        return canSwipeDismissView(view);
    }
}
