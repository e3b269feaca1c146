package cards;

import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

/**
 * What the card elevation code works on: the card's background (g), the card (h) and its shadow
 * padding (p0). The short member names are the ones that code reads.
 */
public final class CardShadowHost {
    public Drawable g;
    public final CardView h;

    public CardShadowHost(CardView cardView, Drawable cardBackground) {
        this.h = cardView;
        this.g = cardBackground;
    }

    public void p0(int left, int top, int right, int bottom) {
        h.setContentPadding(left, top, right, bottom);
    }
}
