/*
 * Join predicate that holds when the reference region, widened by the stored offsets, does not
 * overlap the other region; regions on different chromosomes also pass, since the overlap test
 * fails for them.
 */
package Core;

import Interface.JoinPredicate;
import Interface.Region;

public class PredicateDistanceGreaterThanValue implements JoinPredicate{

    private int l_offset;
    private int r_offset;

    public PredicateDistanceGreaterThanValue(int l_offset, int r_offset){
        this.l_offset = l_offset;
        this.r_offset = r_offset;
    }

    @Override
    public boolean applyPredicate(Region reference, Region otherRegion) {
        int _offset_l = l_offset;
        int _offset_r = r_offset;
        // On a '-' strand the offsets swap, so l_offset 5 and r_offset 10 widen the left end by 10
        // and the right end by 5.
        if(reference.getStrand().equals("-")) {
            _offset_l = r_offset;
            _offset_r = l_offset;
        }
        return !GenometricTools.distanceLessThan(reference, otherRegion, _offset_l, _offset_r);
    }
}
