package constraints;

/** A solver variable: its kind and the value the solver computed for it. */
public final class SolverVariable {
    public final int type;
    public float computedValue;
    public boolean isFinalValue;

    public SolverVariable(int type) {
        this.type = type;
    }

    public void reset() {
        computedValue = 0f;
        isFinalValue = false;
    }
}
