package cards;

import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

/** What the card elevation code works on: the card's background, the card and its shadow padding. */
public final class CardShadowHost {
    public Drawable cardBackground;
    public final CardView cardView;

    public CardShadowHost(CardView cardView, Drawable cardBackground) {
        this.cardView = cardView;
        this.cardBackground = cardBackground;
    }

    public void setShadowPadding(int left, int top, int right, int bottom) {
        cardView.setContentPadding(left, top, right, bottom);
    }
}
