package v;

import java.util.ArrayList;

import u.d_2;

public final class h_2 {
    private h_2() {}

    /** Puts the widget, and every widget connected to its sides in this orientation, into one group. */
    public static n_2 b(d_2 widget, int orientation, ArrayList list, n_2 group) {
        if (group == null) {
            group = new n_2(orientation);
            list.add(group);
        }
        if (group.widgets.add(widget)) {
            if (orientation == 0) {
                widget.I.c(orientation, list, group);
                widget.K.c(orientation, list, group);
            } else {
                widget.J.c(orientation, list, group);
                widget.L.c(orientation, list, group);
            }
        }
        return group;
    }
}
