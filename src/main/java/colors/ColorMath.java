package colors;

public final class ColorMath {
    /** One reusable XYZ scratch array per thread. */
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    private ColorMath() {}
}
