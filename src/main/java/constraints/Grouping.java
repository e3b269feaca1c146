package constraints;

import java.util.ArrayList;

public final class Grouping {
    private Grouping() {}

    /** Puts the widget, and every widget connected to its sides in this orientation, into one group. */
    public static WidgetGroup findDependents(ConstraintWidget widget, int orientation, ArrayList list, WidgetGroup group) {
        if (group == null) {
            group = new WidgetGroup(orientation);
            list.add(group);
        }
        if (group.widgets.add(widget)) {
            if (orientation == 0) {
                widget.left.findDependents(orientation, list, group);
                widget.right.findDependents(orientation, list, group);
            } else {
                widget.top.findDependents(orientation, list, group);
                widget.bottom.findDependents(orientation, list, group);
            }
        }
        return group;
    }
}
