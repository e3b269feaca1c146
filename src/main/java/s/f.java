package s;

/** A solver variable: its kind and the value the solver computed for it. */
public final class f {
    public final int type;
    public float computedValue;
    public boolean isFinalValue;

    public f(int type) {
        this.type = type;
    }

    public void c() {
        computedValue = 0f;
        isFinalValue = false;
    }
}
