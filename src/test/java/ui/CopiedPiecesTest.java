/*
 * Checks several library pieces under Robolectric: how preview sizes are ranked against a wanted
 * size, how constraint anchors connect and report margins, how the swipe-to-dismiss callback
 * clamps and releases a view, and how a tint list recolours a drawable. Each test builds its own
 * objects directly, taking views from the Robolectric application that TestEnv.context returns,
 * and shares no state with the others.
 */
package ui;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import app.pos2.PosHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import com.journeyapps.barcodescanner.Size;

import constraints.ConstraintWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import preview.sizing.PreviewFitStrategy;
import preview.sizing.PreviewSizeComparator;
import support.TestEnv;
import swipe.DismissBehavior;
import ui.behavior.SwipeDismissCallback;

/** The copied library pieces keep their rules: preview choice, anchor links, swipes, tinting. */
@RunWith(RobolectricTestRunner.class)
public class CopiedPiecesTest {
    @Test
    public void previewSizesAreOrderedBestFitFirst() {
        // The wanted size 1280x720 is itself in the list, and 1280 is the only such width, so
        // checking the width alone identifies it as first.
        List<Size> sizes = new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(960, 720), new Size(1920, 1080), new Size(1280, 720)));
        sizes.sort(new PreviewSizeComparator(new PreviewFitStrategy(0), new Size(1280, 720)));
        assertEquals(1280, sizes.get(0).width);
        // The list is not reset between sorts, so each strategy starts from the order the previous
        // sort left.
        sizes.sort(new PreviewSizeComparator(new PreviewFitStrategy(1), new Size(1280, 720)));
        assertEquals(1280, sizes.get(0).width);
        sizes.sort(new PreviewSizeComparator(new PreviewFitStrategy(2), new Size(1280, 720)));
        assertEquals(1280, sizes.get(0).width);
    }

    @Test
    public void anchorsLinkOnlyToCompatibleSides() {
        ConstraintWidget first = new ConstraintWidget();
        ConstraintWidget second = new ConstraintWidget();
        // The third argument is the margin used while the target is gone, as the later assertion
        // shows; here the target is visible, so the normal margin 8 is reported.
        assertTrue(first.right.connect(second.left, 8, Integer.MIN_VALUE, false));
        assertTrue(first.right.isConnected());
        assertEquals(8, first.right.getMargin());
        // A refused link returns false rather than throwing.
        assertFalse("a left side does not link to a top side", first.left.connect(second.top, 0, Integer.MIN_VALUE, false));
        second.visibility = View.GONE;
        // Reconnecting after the target became GONE, with a gone margin of 4, makes getMargin
        // report 4 instead of 8.
        first.right.connect(second.left, 8, 4, false);
        assertEquals("gone margin while the target is gone", 4, first.right.getMargin());
        // After reset the target must keep no list of dependents at all, not merely an empty one.
        first.right.reset();
        assertNull(second.left.dependents);
    }

    @Test
    public void aSwipeIsClampedToOneWidth() {
        View view = new View(TestEnv.context());
        // Laying out at 0..100 gives the view a width of 100 and a left of 0, the values the clamp
        // works from.
        view.layout(0, 0, 100, 40);
        DismissBehavior<View> behavior = new DismissBehavior<>();
        behavior.setSwipeDirection(DismissBehavior.SWIPE_DIRECTION_START_TO_END);
        SwipeDismissCallback callback = new SwipeDismissCallback(behavior);
        callback.onViewCaptured(view, 1);
        // Start-to-end allows positions from the captured left up to one width to the right: 250
        // becomes 0 + 100 = 100, and -30 is raised to 0.
        assertEquals(100, callback.clampViewPositionHorizontal(view, 250, 0));
        assertEquals(0, callback.clampViewPositionHorizontal(view, -30, 0));
    }

    @Test
    public void aSwipeReleasedAtItsFullWidthIsDismissed() {
        // ViewDragHelper works on the parent, so the view needs one.
        FrameLayout parent = new FrameLayout(TestEnv.context());
        View view = new View(TestEnv.context());
        parent.addView(view);
        view.layout(0, 0, 100, 40);
        DismissBehavior<View> behavior = new DismissBehavior<>();
        List<View> dismissed = new ArrayList<>();
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override public void onDismiss(View v) { dismissed.add(v); }
            @Override public void onDragStateChanged(int state) {}
        });
        behavior.viewDragHelper = ViewDragHelper.create(parent, new SwipeDismissCallback(behavior));
        behavior.viewDragHelper.captureChildView(view, 0);
        // Moving the view by its full width of 100 by hand stands in for a drag before the
        // release.
        view.offsetLeftAndRight(100);
        // captureChildView has put the helper into dragging, so this ACTION_UP releases the view
        // to the callback.
        behavior.viewDragHelper.processTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 20, 0));
        // List equality proves the listener ran exactly once, with this view.
        assertEquals(Arrays.asList(view), dismissed);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTintListColoursTheDrawable() {
        // Native graphics mode, set on this test, makes the drawing really land in this one-pixel
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // With SRC_IN the tint colour is kept where the drawable is opaque; the white is fully
        // opaque, so the pixel should come out as pure red.
        Drawable tinted = PosHelper.tintDrawable(new ColorDrawable(Color.WHITE), ColorStateList.valueOf(Color.RED), PorterDuff.Mode.SRC_IN);
        // Default bounds are empty, and nothing would be drawn without these.
        tinted.setBounds(0, 0, 1, 1);
        tinted.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }
}
