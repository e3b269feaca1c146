package constraints;

/** Connection point types, stored as their position plus one: 1 NONE ... 9 CENTER_Y. */
public final class AnchorType {
    private static final String[] NAMES = {"NONE", "LEFT", "TOP", "RIGHT", "BOTTOM", "BASELINE", "CENTER", "CENTER_X", "CENTER_Y"};

    private AnchorType() {}

    public static int ordinal(int type) {
        if (type == 0) throw null;
        return type - 1;
    }

    public static String name(int type) {
        return type == 0 ? "null" : NAMES[type - 1];
    }
}
