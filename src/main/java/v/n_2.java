package v;

import java.util.HashSet;

import u.d_2;

/** A group of widgets that depend on each other in one orientation (0 horizontal, 1 vertical). */
public final class n_2 {
    public final int orientation;
    public final HashSet<d_2> widgets = new HashSet<>();

    public n_2(int orientation) {
        this.orientation = orientation;
    }
}
