package Core;

import Interface.Region;
import Interface.Sample;

import Structures.GMQLBuilder;

import java.util.Comparator;
import java.util.List;

/**
 * Provides genometric tools for regions
 */
public class GenometricTools {

    /**
     * Method creates a copy not changing original r.
     * The left end of the copy is moved by l_offset and the right end by
     * r_offset. When stranded is true and the strand value on region is '-',
     * the offsets are swapped and applied in the opposite direction.
     * The left end is clamped to 0; if the resulting region is invalid,
     * null is returned.
     *
     * @param r region
     * @param l_offset left offset
     * @param r_offset right offset
     * @param stranded whether offsets are reversed for '-' strands
     * @return copy and extend of region r
     */
    public static Region copyAndExtendRegion(Region r, int l_offset, int r_offset, boolean stranded) {
        GMQLBuilder gb = new GMQLBuilder(r);
        Region toRet = gb.getNewRegion();
        toRet.setCoordinates(r);
        toRet.setId(r.getId());
        toRet.setValues(r.getValues());

        int newLeft;
        int newRight;

        // On '-' strands with stranded set, offsets swap and change sign: ends 100 and 200 with
        // l_offset -10 and r_offset 20 give 80 and 210, against 90 and 220 otherwise.
        if(stranded && r.getStrand().equals("-")) {
            newLeft = r.getLeftEnd() - r_offset;
            newRight = r.getRightEnd() - l_offset;
        }
        else{
            newLeft = r.getLeftEnd() + l_offset;
            newRight = r.getRightEnd() + r_offset;
        }
        // The left end clamps to 0; a region whose right end drops below 0 or falls left of the
        // left end is discarded, while equal ends are kept.
        if(newLeft < 0) newLeft = 0;
        if(newRight < 0) return null;
        if(newLeft > newRight) return null;
        toRet.setLeftEnd(newLeft);
        toRet.setRightEnd(newRight);
        return toRet;
    }

    /**
     * Checks if regions can be combined. Two regions are combinable if their
     * coordinates and strands are the same
     *
     * @param r1 first region
     * @param r2 second region
     * @param attributesList list of indices of attribute values that must be the
     *                       same in order for regions to be combinable. If this
     *                       parameter is null no values are compared
     * @return true if regions are combinable, false otherwise
     */
    public static boolean regionsAreCombinable(Region r1, Region r2, List<Integer> attributesList) {
        if(r1 == null || r2 == null)
            return false;
        if(!r1.getChromosome().equals(r2.getChromosome()))
            return false;
        if(r1.getLeftEnd() != r2.getLeftEnd())
            return false;
        if(r1.getRightEnd() != r2.getRightEnd())
            return false;
        if(!r1.getStrand().equals(r2.getStrand()))
            return false;
        // Only the listed indices are compared; other values may differ.
        if(attributesList != null) {
            for(Integer i : attributesList) {
                if(r1.getValue(i) == null && r2.getValue(i) == null) {
                    continue;
                }
                if(r1.getValue(i) == null && r2.getValue(i) != null) {
                    return false;
                }
                // Reached with r1's value non-null; equals returns false for a null argument, so a
                // one-sided null never matches.
                if(!r1.getValue(i).equals(r2.getValue(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * checks if two regions are equal apart from their strand
     * @param r1 first region
     * @param r2 second region
     * @return true if chromosome, coordinates and values are equal, false otherwise
     */
    public static boolean regionsAreOnlyStrandDifferent(Region r1, Region r2) {
        if(r1 == null || r2 == null)
            return false;
        if(!r1.getChromosome().equals(r2.getChromosome()))
            return false;
        if(r1.getLeftEnd() != r2.getLeftEnd())
            return false;
        if(r1.getRightEnd() != r2.getRightEnd())
            return false;
        // Strand is never read, so regions that also share their strand return true.
        List<Object> vals1 = r1.getValues();
        List<Object> vals2 = r2.getValues();
        if(vals1.size() != vals2.size())
            return false;
        for(int i = 0; i < vals1.size(); i++) {
            // A null value matches only another null.
            if(vals1.get(i) == null ? vals2.get(i) != null : !vals1.get(i).equals(vals2.get(i)))
                return false;
        }
        return true;
    }

    /**
     * Checks whether r1, widened by offset_l on the left and offset_r on the
     * right, overlaps r2 on the same chromosome.
     */
    public static boolean distanceLessThan(Region r1, Region r2, int offset_l, int offset_r) {
        if(!r1.getChromosome().equals(r2.getChromosome()))
            return false;
        // do offset_l offset_r value changing
        int t1_left = r1.getLeftEnd();
        t1_left -= offset_l;
        int t1_right = r1.getRightEnd();
        t1_right += offset_r;

        int t2_left = r2.getLeftEnd();
        int t2_right = r2.getRightEnd();

        // Strict comparisons: widened r1 [90,210] and r2 [210,300] do not overlap. Negative
        // offsets shrink r1 instead of widening it.
        return t1_left < t2_right && t1_right > t2_left;
    }

    /**
     * Calculates distance between two regions
     * @param r1 first of region being compared
     * @param r2 second of region being compared
     * @return -2 if chromosomes differ
     *         -1 if r1 and r2 overlap
     *         positive distance otherwise
     */
    public static int distance(Region r1, Region r2) {
        if(!r1.getChromosome().equals(r2.getChromosome())) {
            return -2;
        }
        if(intersection(r1, r2)) {
            return -1;
        }
        int t1_left = r1.getLeftEnd();
        int t1_right = r1.getRightEnd();

        int t2_left = r2.getLeftEnd();
        int t2_right = r2.getRightEnd();

        // d1 is positive when r2 lies right of r1; otherwise d2 measures r2 lying left of r1. r1
        // [100,200] and r2 [250,300] give 50. Touching regions intersect, so neither is 0.
        int d1 = t2_left - t1_right;
        int d2 = t1_left - t2_right;
        if(d1 > 0)
            return d1;
        return d2;
    }

    /**
     * Retrieves minimal distance from regions contained in R to r1
     *
     * @param r1 region
     * @param R data set of regions
     * @return -2 if chromosomes differ
     *         -1 if r1 and r2 overlap
     *         positive distance otherwise
     */
    public static int minDistance(Region r1, Sample R) {
        // An empty sample, or one with no region on r1's chromosome, returns -2; an overlap ends
        // the scan early, since no distance is smaller.
        int minDist = -2;
        for(Region ri : R) {
            int temp = distance(r1, ri);
            if(temp != -2 && (temp < minDist || minDist == -2))
                minDist = temp;
            if(minDist == -1) {
                return minDist;
            }
        }
        return minDist;
    }

    /**
     * Method calculates intersection between region r1 and r2
     * @return true if regions intersect, false otherwise
     */
    public static boolean intersection(Region r1, Region r2) {
        // Offsets 1 and 1 widen r1 by one position on each side before the strict test, so
        // regions that share a position or touch, r1 [100,200] and r2 [200,300] either way
        // round, count as intersecting.
        return distanceLessThan(r1, r2, 1, 1);
    }

    /**
     * Returns the overlap of two intersecting regions, or null. Only chromosome, ends and strand
     * are set; differing strands give "*".
     */
    public static Region and(Region r1, Region r2){
        if(!intersection(r1, r2)) return null;
        int start1 = r1.getLeftEnd();
        int stop1 = r1.getRightEnd();
        int start2 = r2.getLeftEnd();
        int stop2 = r2.getRightEnd();
        String strand1 = r1.getStrand();
        String strand2 = r2.getStrand();
        GMQLBuilder rb = new GMQLBuilder(r1);
        Region nt = rb.getNewRegion();
        nt.setChromosome(r1.getChromosome());
        if(start1 > start2) nt.setLeftEnd(start1);
        else nt.setLeftEnd(start2);
        if(stop1 < stop2) nt.setRightEnd(stop1);
        else nt.setRightEnd(stop2);
        if (strand1.equals(strand2)) nt.setStrand(strand1);
        else nt.setStrand("*");
        return nt;
    }

    /**
     * Returns the span of two intersecting regions, or null; strand follows the same rule as and.
     */
    public static Region or(Region r1, Region r2){
        if(!intersection(r1, r2)) return null;
        int start1 = r1.getLeftEnd();
        int stop1 = r1.getRightEnd();
        int start2 = r2.getLeftEnd();
        int stop2 = r2.getRightEnd();
        String strand1 = r1.getStrand();
        String strand2 = r2.getStrand();
        GMQLBuilder rb = new GMQLBuilder(r1);
        Region nt = rb.getNewRegion();
        nt.setChromosome(r1.getChromosome());
        if(start1 < start2) nt.setLeftEnd(start1);
        else nt.setLeftEnd(start2);
        if(stop1 > stop2) nt.setRightEnd(stop1);
        else nt.setRightEnd(stop2);
        if (strand1.equals(strand2)) nt.setStrand(strand1);
        else nt.setStrand("*");
        return nt;
    }

    /**
     * Like or but needs only the same chromosome, so a gap is bridged: [100,200] and [300,400]
     * give [100,400].
     */
    public static Region con(Region r1, Region r2){
        if(!r1.getChromosome().equals(r2.getChromosome())) return null;
        int start1 = r1.getLeftEnd();
        int stop1 = r1.getRightEnd();
        int start2 = r2.getLeftEnd();
        int stop2 = r2.getRightEnd();
        String strand1 = r1.getStrand();
        String strand2 = r2.getStrand();
        GMQLBuilder rb = new GMQLBuilder(r1);
        Region nt = rb.getNewRegion();
        nt.setChromosome(r1.getChromosome());
        if(start1 < start2) nt.setLeftEnd(start1);
        else nt.setLeftEnd(start2);
        if(stop1 > stop2) nt.setRightEnd(stop1);
        else nt.setRightEnd(stop2);
        if (strand1.equals(strand2)) nt.setStrand(strand1);
        else nt.setStrand("*");
        return nt;
    }

    public static Region sub(Region r1, Region r2){
        GMQLBuilder rb = new GMQLBuilder(r1);
        Region r = rb.getNewRegion();
        if(!intersection(r1, r2)) {
            r.setCoordinates(r1);
        } else {
            if (r1.getLeftEnd() >= r2.getLeftEnd()) {

            }
        }
        return r;
    }

    /**
     * Returns a new comparator on every call.
     */
    public static Comparator<Region> getCompareRegions() {
        return new CompareRegions();
    }

    /**
     * Orders regions by chromosome, start, stop and then strand.
     */
    private static class CompareRegions implements Comparator<Region>{

        @Override
        public int compare(Region o1, Region o2) {
            String chr1 = o1.getChromosome();
            String chr2 = o2.getChromosome();
            // Chromosomes compare as plain strings, so "chr10" sorts before "chr2".
            if(chr1.compareTo(chr2) < 0) return -1;
            if(chr1.compareTo(chr2) > 0) return 1;
            Integer start1 = o1.getLeftEnd();
            Integer stop1 = o1.getRightEnd();
            Integer start2 = o2.getLeftEnd();
            Integer stop2 = o2.getRightEnd();
            // select minimal start
            if(start1 < start2) return -1;
            if(start1 > start2) return 1;
            // select minimal stop
            if(stop1 < stop2) return -1;
            if(stop1 > stop2) return 1;
            // select minimal by strand
            if(o1.getStrand().compareTo(o2.getStrand()) > 0) {
                return 1;
            }
            if(o1.getStrand().compareTo(o2.getStrand()) < 0) {
                return -1;
            }
            // Zero only for equal chromosome, ends and strand, the same grouping key that
            // combineRegionsOn relies on.
            return 0;
        }
    }

}
