/*
 * Join predicate that holds when the reference region, widened by the stored offsets, overlaps the
 * other region on the same chromosome; with equal offsets it is the exact negation of the
 * greater-than predicate.
 */
package Core;

import Interface.JoinPredicate;
import Interface.Region;

public class PredicateDistanceLessThanValue implements JoinPredicate{

    private int l_offset;
    private int r_offset;

    public PredicateDistanceLessThanValue(int l_offset, int r_offset){
        this.l_offset = l_offset;
        this.r_offset = r_offset;
    }

    @Override
    public boolean applyPredicate(Region reference, Region otherRegion) {
        int _offset_l = l_offset;
        int _offset_r = r_offset;
        if(reference.getStrand().equals("-")) {
            _offset_l = r_offset;
            _offset_r = l_offset;
        }
        // The test is strict, so a widened reference [90,210] does not match another region
        // starting at 210.
        return GenometricTools.distanceLessThan(reference, otherRegion, _offset_l, _offset_r);
    }
}
