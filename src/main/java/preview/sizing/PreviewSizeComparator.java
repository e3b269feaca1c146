/*
 * Orders preview sizes from highest to lowest policy score against one fixed target, so after
 * sorting the first element is the preferred size. Sizes with equal scores compare as equal.
 */
package preview.sizing;

import java.util.Comparator;

import com.journeyapps.barcodescanner.Size;

/**
 * Sorts sizes by preference
 */
public final class PreviewSizeComparator implements Comparator {
    public final PreviewFitPolicy policy;
    public final Size target;

    public PreviewSizeComparator(PreviewFitPolicy policy, Size target) {
        this.policy = policy;
        this.target = target;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Size lhs = (Size) o1;
        Size rhs = (Size) o2;
        float lhsScore = policy.score(lhs, target);
        return Float.compare(policy.score(rhs, target), lhsScore);
    }
}
