/*
 * Models one linkable point of a layout widget. connect records a target and margins and adds this
 * point to the target's dependents, and reset undoes that. The getters derive the effective
 * margin, the opposite point on the same widget and whether a link is allowed. Validity is decided
 * from both points' type codes through AnchorType ordinals, with special cases for Guideline
 * owners and baselines.
 */
package constraints;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A connection point of a layout widget that can be linked to a connection
 * point of another widget.
 */
public final class ConstraintAnchor {
    public int finalValue;
    public boolean hasFinalValue;
    public ConstraintAnchor target;
    public SolverVariable solverVariable;
    /**
     * Filled by connect on the target side, so it holds the points that link to this one. It is
     * created on first use.
     */
    public HashSet dependents = null;
    public int margin = 0;
    /**
     * Integer.MIN_VALUE means no gone margin is set, which makes getMargin fall back to margin.
     */
    public int goneMargin = Integer.MIN_VALUE;
    public final ConstraintWidget owner;
    public final int type;

    public ConstraintAnchor(ConstraintWidget owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    public final void connect(ConstraintAnchor target, int margin) {
        connect(target, margin, Integer.MIN_VALUE, false);
    }

    /**
     * Returns false only when validation rejects the target and force is off. A null target
     * unlinks through reset and counts as success. On success this point joins the target's
     * dependents and both margins are overwritten.
     */
    public final boolean connect(ConstraintAnchor target, int margin, int goneMargin, boolean force) {
        if (target == null) {
            reset();
            return true;
        }
        if (!force && !isValidConnection(target)) {
            return false;
        }
        this.target = target;
        if (target.dependents == null) {
            target.dependents = new HashSet<>();
        }
        HashSet dependents = this.target.dependents;
        if (dependents != null) {
            dependents.add(this);
        }
        this.margin = margin;
        this.goneMargin = goneMargin;
        return true;
    }

    /**
     * Hands the owner widget of each point linked here to Grouping.findDependents with the same
     * kind, list and group. Nothing happens when no point links here.
     */
    public final void findDependents(int kind, ArrayList list, WidgetGroup group) {
        HashSet dependents = this.dependents;
        if (dependents != null) {
            for (ConstraintAnchor dependent : (HashSet<ConstraintAnchor>) dependents) {
                Grouping.findDependents(dependent.owner, kind, list, group);
            }
        }
    }

    /**
     * Returns finalValue only after setFinalValue has marked it set; reset clears both.
     */
    public final int getFinalValue() {
        if (!hasFinalValue) {
            return 0;
        }
        return finalValue;
    }

    /**
     * Example: margin 8 and goneMargin 0 give 0 when the target's widget is GONE and 8 when it is
     * visible. With goneMargin left at Integer.MIN_VALUE the result stays 8.
     */
    public final int getMargin() {
        if (owner.visibility == View.GONE) {
            return 0;
        }
        int goneMargin = this.goneMargin;
        if (goneMargin != Integer.MIN_VALUE) {
            ConstraintAnchor target = this.target;
            if (target != null && target.owner.visibility == View.GONE) {
                return goneMargin;
            }
        }
        return margin;
    }

    /**
     * Pairs points of one widget by AnchorType ordinal: 1 gives the owner's right, 3 its left, 2
     * its bottom and 4 its top. Ordinals 0 and 5 to 8 give null, and any other ordinal throws
     * AssertionError.
     */
    public final ConstraintAnchor getOpposite() {
        int type = this.type;
        int ordinal = AnchorType.ordinal(type);
        ConstraintWidget owner = this.owner;
        switch (ordinal) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return owner.right;
            case 2:
                return owner.bottom;
            case 3:
                return owner.left;
            case 4:
                return owner.top;
            default:
                throw new AssertionError(AnchorType.name(type));
        }
    }

    /**
     * True as soon as one point linked here also has its own opposite point connected.
     */
    public final boolean hasCenteredDependents() {
        HashSet dependents = this.dependents;
        if (dependents == null) {
            return false;
        }
        for (ConstraintAnchor dependent : (HashSet<ConstraintAnchor>) dependents) {
            if (dependent.getOpposite().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return target != null;
    }

    /** Whether this point may be linked to the given one, judged by both types. */
    public final boolean isValidConnection(ConstraintAnchor other) {
        // A null point is never valid. Equal types are accepted, except type 6, which needs both
        // owners to have a baseline.
        if (other != null) {
            ConstraintWidget otherOwner = other.owner;
            int otherType = other.type;
            int type = this.type;
            if (otherType == type) {
                if (type == 6 && (!otherOwner.hasBaseline || !owner.hasBaseline)) {
                    return false;
                }
            } else {
                // Mismatched types compare this point's ordinal with the other's raw type.
                // Ordinals 0, 7 and 8 refuse all, 1 and 3 accept 2 or 4, and 2 and 4 accept 3 or
                // 5. Ordinal 5 refuses 2 and 4, and ordinal 6 refuses 6, 8 and 9.
                switch (AnchorType.ordinal(type)) {
                    case 0:
                    case 7:
                    case 8:
                        return false;
                    case 1:
                    case 3:
                        {
                            boolean compatible;
                            if (otherType != 2 && otherType != 4) {
                                compatible = false;
                            } else {
                                compatible = true;
                            }
                            // If the other owner is a Guideline, a non-matching type is still accepted
                            // when it is 8, or 9 in the branch below.
                            if (otherOwner instanceof Guideline) {
                                // Example: ordinal 1 with other type 8 breaks out and returns true
                                // on a Guideline, but returns false on any other widget.
                                if (!compatible && otherType != 8) {
                                    return false;
                                }
                                break;
                            }
                            return compatible;
                        }
                    case 2:
                    case 4:
                        {
                            boolean compatible;
                            if (otherType != 3 && otherType != 5) {
                                compatible = false;
                            } else {
                                compatible = true;
                            }
                            if (otherOwner instanceof Guideline) {
                                if (!compatible && otherType != 9) {
                                    return false;
                                }
                                break;
                            }
                            return compatible;
                        }
                    case 5:
                        if (otherType != 2 && otherType != 4) {
                            break;
                        }
                        return false;
                    case 6:
                        if (otherType != 6 && otherType != 8 && otherType != 9) {
                            break;
                        }
                        return false;
                    default:
                        throw new AssertionError(AnchorType.name(type));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes this point from the target's set, dropping the set once it is empty, so null means
     * no dependents. Points linked here keep their own target; only this side's set is dropped.
     */
    public final void reset() {
        ConstraintAnchor target = this.target;
        if (target != null) {
            HashSet dependents = target.dependents;
            if (dependents != null) {
                dependents.remove(this);
                if (this.target.dependents.size() == 0) {
                    this.target.dependents = null;
                }
            }
        }
        this.dependents = null;
        this.target = null;
        margin = 0;
        // Restores the no-gone-margin value, so getMargin uses margin until the next connect.
        goneMargin = Integer.MIN_VALUE;
        hasFinalValue = false;
        finalValue = 0;
    }

    public final void resetSolverVariable() {
        SolverVariable variable = this.solverVariable;
        if (variable == null) {
            // The first call creates the variable with argument 1; later calls reset it instead of
            // allocating a new one.
            this.solverVariable = new SolverVariable(1);
            return;
        }
        variable.reset();
    }

    public final void setFinalValue(int value) {
        this.finalValue = value;
        hasFinalValue = true;
    }

    @Override
    public final String toString() {
        // Combines the owner's debugName with AnchorType's name for this type.
        return owner.debugName + ":" + AnchorType.name(type);
    }
}
