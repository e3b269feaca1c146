package cards;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card background: a rounded rectangle of radius a, inset by the shadow padding e when f (inset
 * for padding) is set, with g (inset for radius). The short names are the ones the card code reads.
 */
public final class RoundRectBackground extends Drawable {
    public float a;
    public float e;
    public boolean f;
    public boolean g;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boundsF = new RectF();

    public RoundRectBackground(int color, float radius) {
        paint.setColor(color);
        this.a = radius;
    }

    /** Recomputes the drawn rectangle from the given bounds, or from the current ones for null. */
    public void b(Rect bounds) {
        if (bounds == null) bounds = getBounds();
        boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        if (f) {
            float horizontal = ShadowPadding.calculateHorizontalPadding(e, a, g);
            float vertical = ShadowPadding.calculateVerticalPadding(e, a, g);
            boundsF.inset(horizontal, vertical);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        b(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, a, a, paint);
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
