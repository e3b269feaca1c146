package u;

import java.util.ArrayList;
import java.util.HashSet;

import v.n_2;

/**
 * A connection point of a layout widget that can be linked to a connection
 * point of another widget.
 */
public final class c_2 {
    public int b;
    public boolean c;
    public c_2 f;
    public s.f i;
    public HashSet a = null;
    public int g = 0;
    /**
     * Integer.MIN_VALUE means no gone margin is set.
     */
    public int h = Integer.MIN_VALUE;
    public final d_2 d;
    public final int e;

    public c_2(d_2 owner, int type) {
        d = owner;
        this.e = type;
    }

    /**
     * Links without a gone margin and without forcing; the compatibility result is discarded.
     */
    public final void a(c_2 target, int margin) {
        b(target, margin, Integer.MIN_VALUE, false);
    }

    /**
     * A null target unlinks and returns true. Without force, an incompatible target leaves the
     * link unchanged and returns false. On success this point joins the target's dependents set,
     * which is created on first use.
     */
    public final boolean b(c_2 target, int margin, int goneMargin, boolean force) {
        if (target == null) {
            j();
            return true;
        }
        if (!force && !i(target)) {
            return false;
        }
        f = target;
        if (target.a == null) {
            target.a = new HashSet<>();
        }
        HashSet dependents = f.a;
        if (dependents != null) {
            dependents.add(this);
        }
        this.g = margin;
        this.h = goneMargin;
        return true;
    }

    public final void c(int kind, ArrayList list, n_2 measure) {
        HashSet dependents = this.a;
        if (dependents != null) {
            for (c_2 dependent : (HashSet<c_2>) dependents) {
                v.h_2.b(dependent.d, kind, list, measure);
            }
        }
    }

    /**
     * Returns b only after l has marked it set; j clears both.
     */
    public final int d() {
        if (!c) {
            return 0;
        }
        return b;
    }

    public final int e() {
        // 8 is View.GONE
        if (d.g0 == 8) {
            return 0;
        }
        // With margin 16 and gone margin 4, this gives 4 when the target's owner is gone and 16
        // otherwise; it gives 0 whenever this owner is gone.
        int goneMargin = this.h;
        if (goneMargin != Integer.MIN_VALUE) {
            c_2 target = f;
            if (target != null && target.d.g0 == 8) {
                return goneMargin;
            }
        }
        return g;
    }

    public final c_2 f() {
        int type = this.e;
        int ordinal = s.e_2.a(type);
        d_2 owner = d;
        switch (ordinal) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return owner.K;
            case 2:
                return owner.L;
            case 3:
                return owner.I;
            case 4:
                return owner.J;
            default:
                throw new AssertionError(s.e_2.name(type));
        }
    }

    public final boolean g() {
        HashSet dependents = this.a;
        if (dependents == null) {
            return false;
        }
        for (c_2 dependent : (HashSet<c_2>) dependents) {
            if (dependent.f().h()) {
                return true;
            }
        }
        return false;
    }

    public final boolean h() {
        return f != null;
    }

    /** Whether this point may be linked to the given one, judged by both types. */
    public final boolean i(c_2 other) {
        if (other != null) {
            d_2 otherOwner = other.d;
            int otherType = other.e;
            int type = this.e;
            if (otherType == type) {
                if (type == 6 && (!otherOwner.E || !d.E)) {
                    return false;
                }
            } else {
                switch (s.e_2.a(type)) {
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
                            // If the other owner is an h_2, a non-matching type is still accepted
                            // when it is 8, or 9 in the branch below.
                            if (otherOwner instanceof h_2) {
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
                            if (otherOwner instanceof h_2) {
                                if (!compatible && otherType != 9) {
                                    return false;
                                }
                                break;
                            }
                            return compatible;
                        }
                    // Ordinal 5 rejects types 2 and 4; ordinal 6 rejects 6, 8 and 9; any other
                    // type is accepted.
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
                        throw new AssertionError(s.e_2.name(type));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes this point from the target's set, dropping the set once it is empty, so null means
     * no dependents. Points linked here keep their own f; only this side's set is dropped.
     */
    public final void j() {
        c_2 target = f;
        if (target != null) {
            HashSet dependents = target.a;
            if (dependents != null) {
                dependents.remove(this);
                if (f.a.size() == 0) {
                    f.a = null;
                }
            }
        }
        this.a = null;
        f = null;
        g = 0;
        h = Integer.MIN_VALUE;
        c = false;
        b = 0;
    }

    /**
     * The variable is created on first use; an existing one is reused.
     */
    public final void k() {
        s.f variable = this.i;
        if (variable == null) {
            this.i = new s.f(1);
            return;
        }
        variable.c();
    }

    public final void l(int value) {
        this.b = value;
        c = true;
    }

    @Override
    public final String toString() {
        return d.h0 + ":" + s.e_2.name(e);
    }
}
