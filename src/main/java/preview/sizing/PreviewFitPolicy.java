package preview.sizing;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

/**
 * Scores a preview size against a target size and computes the rectangle
 * the preview is drawn into.
 */
public abstract class PreviewFitPolicy {
    /**
     * Returns the rectangle, in target coordinates, that the preview is drawn into.
     */
    public abstract Rect cropRect(Size preview, Size target);
    /**
     * Higher scores mean a better match for the target size.
     */
    public abstract float score(Size preview, Size target);
}
