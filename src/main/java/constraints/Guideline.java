package constraints;

/** A guideline: a widget that other widgets may connect to across its centre line. */
public class Guideline extends ConstraintWidget {
}
