package ui;

import static org.junit.Assert.*;

import android.view.View;

import com.journeyapps.barcodescanner.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import preview.sizing.PreviewFitStrategy;
import preview.sizing.PreviewSizeComparator;
import support.TestEnv;
import swipe.DismissBehavior;
import ui.behavior.SwipeDismissCallback;

/** The copied library pieces keep their rules: preview choice, anchor links, swipe clamping. */
@RunWith(RobolectricTestRunner.class)
public class CopiedPiecesTest {
    @Test
    public void previewSizesAreOrderedBestFitFirst() {
        List<Size> sizes = new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(1920, 1080), new Size(1280, 720)));
        sizes.sort(new PreviewSizeComparator(new PreviewFitStrategy(0), new Size(1280, 720)));
        assertEquals(1280, sizes.get(0).width);
        sizes.sort(new PreviewSizeComparator(new PreviewFitStrategy(2), new Size(1280, 720)));
        assertEquals(1280, sizes.get(0).width);
    }

    @Test
    public void anchorsLinkOnlyToCompatibleSides() {
        u.d_2 first = new u.d_2();
        u.d_2 second = new u.d_2();
        assertTrue(first.K.b(second.I, 8, Integer.MIN_VALUE, false));
        assertTrue(first.K.h());
        assertEquals(8, first.K.e());
        assertFalse("a left side does not link to a top side", first.I.b(second.J, 0, Integer.MIN_VALUE, false));
        second.g0 = 8;
        first.K.b(second.I, 8, 4, false);
        assertEquals("gone margin while the target is gone", 4, first.K.e());
        first.K.j();
        assertNull(second.I.a);
    }

    @Test
    public void aSwipeIsClampedToOneWidth() {
        View view = new View(TestEnv.context());
        view.layout(0, 0, 100, 40);
        DismissBehavior<View> behavior = new DismissBehavior<>();
        behavior.setSwipeDirection(DismissBehavior.SWIPE_DIRECTION_START_TO_END);
        SwipeDismissCallback callback = new SwipeDismissCallback(behavior);
        callback.onChildAttached(view, 1);
        assertEquals(100, callback.measureOffset(view, 250));
        assertEquals(0, callback.measureOffset(view, -30));
    }
}
