package constraints;

import java.util.HashSet;

/** A group of widgets that depend on each other in one orientation (0 horizontal, 1 vertical). */
public final class WidgetGroup {
    public final int orientation;
    public final HashSet<ConstraintWidget> widgets = new HashSet<>();

    public WidgetGroup(int orientation) {
        this.orientation = orientation;
    }
}
