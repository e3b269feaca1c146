package collections;

public final class CollectionSizing {
    private CollectionSizing() {}

    /** A hash capacity that holds this many elements without rehashing. */
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 3) return expectedSize + 1;
        if (expectedSize < (1 << 30)) return (int) (expectedSize / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
