package cards;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card background: a rounded rectangle of the given radius, inset by the shadow padding when
 * insetForPadding is set, with insetForRadius.
 */
public final class RoundRectBackground extends Drawable {
    public float radius;
    public float padding;
    public boolean insetForPadding;
    public boolean insetForRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boundsF = new RectF();

    public RoundRectBackground(int color, float radius) {
        paint.setColor(color);
        this.radius = radius;
    }

    /** Recomputes the drawn rectangle from the given bounds, or from the current ones for null. */
    public void updateBounds(Rect bounds) {
        if (bounds == null) bounds = getBounds();
        boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        if (insetForPadding) {
            float horizontal = ShadowPadding.calculateHorizontalPadding(padding, radius, insetForRadius);
            float vertical = ShadowPadding.calculateVerticalPadding(padding, radius, insetForRadius);
            boundsF.inset(horizontal, vertical);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
