/*
 * Contract for a yes-or-no condition over a pair of regions, deciding whether they join.
 */
package Interface;

public interface JoinPredicate {
    public boolean applyPredicate(Region a, Region b);
}
