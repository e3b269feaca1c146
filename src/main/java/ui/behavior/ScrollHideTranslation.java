/*
 * Describes one hide direction for a scroll-hiding view by answering three questions for the base
 * type: which axis and sign to animate along, how far the view must travel to leave the screen,
 * and which edge code it reports. Direction 0 works vertically using height plus the bottom
 * margin. Direction 1 works horizontally using width plus the left margin and a negated offset.
 * Any other value works horizontally using width plus the right margin.
 */
package ui.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import app.util.AppUtils;

public final class ScrollHideTranslation extends AppUtils {
    public final int direction;

    public ScrollHideTranslation(int direction) {
        this.direction = direction;
    }

    @Override // app.util.AppUtils
    public final ViewPropertyAnimator getViewTranslationAnimator(View view, int offset) {
        switch (this.direction) {
            case 0:
                return view.animate().translationY(offset);
            case 1:
                return view.animate().translationX(-offset);
            default:
                return view.animate().translationX(offset);
        }
    }

    @Override // app.util.AppUtils
    public final int getSize(View view, ViewGroup.MarginLayoutParams marginLayoutParams) {
        switch (this.direction) {
            case 0:
                return view.getMeasuredHeight() + marginLayoutParams.bottomMargin;
            case 1:
                return view.getMeasuredWidth() + marginLayoutParams.leftMargin;
            default:
                return view.getMeasuredWidth() + marginLayoutParams.rightMargin;
        }
    }

    @Override // app.util.AppUtils
    public final int getViewEdge() {
        switch (this.direction) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }
}
