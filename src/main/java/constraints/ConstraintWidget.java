package constraints;

/** A layout widget as its connection points see it: visibility, name, baseline and four sides. */
public class ConstraintWidget {
    /** The widget's visibility; View.GONE hides it. */
    public int visibility;
    public String debugName;
    /** Whether the widget has a baseline to connect. */
    public boolean hasBaseline;
    public final ConstraintAnchor left = new ConstraintAnchor(this, 2);
    public final ConstraintAnchor top = new ConstraintAnchor(this, 3);
    public final ConstraintAnchor right = new ConstraintAnchor(this, 4);
    public final ConstraintAnchor bottom = new ConstraintAnchor(this, 5);
}
