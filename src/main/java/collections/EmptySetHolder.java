package collections;

import java.util.Collections;
import java.util.Set;

public final class EmptySetHolder {
    /** The one shared empty set. */
    public static final Set INSTANCE = Collections.emptySet();

    private EmptySetHolder() {}
}
