package Core;

import Interface.JoinPredicate;
import Interface.Region;
import Interface.Sample;

import Structures.GMQLBuilder;

import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class, given two samples, finds all the regions in both that, taken singularly, satisfy a given condition.
 * This is accomplished by scanning the samples, region by region. Thanks to this scanning a join can be computed
 * in a worst case amortized time of O(n+m) while the auxiliary space is bounded by k, with k being the maximum number
 * of right regions an a single left region can possibly match.
 */
public class GenometricJoiner {

    /**
     * Enable debug mode.
     */
    private static final boolean DEBUG = false;
    /**
     * Join results.
     */
    protected Sample results;
    /**
     * Reference regions.
     */
    protected Sample ref_regions;
    /**
     * Experiment regions.
     */
    protected Sample exp_regions;
    /**
     * True if results are post processed.
     */
    boolean postProcessed;
    /**
     * The new id to be assigned to the resulting regions. This effectively lets one decide where the result of a join needs to go.
     */
    private long newId;
    /**
     * Vector of extra predicates this object needs to consider at join time.
     */
    private List<JoinPredicate> otherPredicates;
    

    /**
     * processResult decides the output coordinates. INTERSECTION and CONNECTION use
     * GenometricTools.and and con, LEFT and RIGHT copy one side's coordinates, and PROJECT_* keep
     * only that side's values. DIFFERENCE emits each reference region that has no accepted
     * partner.
     */
    public enum JoinRegionOp {

        CONNECTION, INTERSECTION, LEFT, RIGHT, LEFT_DISTINCT, RIGHT_DISTINCT, PROJECT_LEFT,
        PROJECT_RIGHT, PROJECT_LEFT_DISTINCT, PROJECT_RIGHT_DISTINCT, DIFFERENCE
    }

    /**
     * BOTH_SEPARATED computes the left-only and right-only minimums independently and returns both
     * sets together.
     */
    public enum DirectionOption {

        LEFT_ONLY, RIGHT_ONLY, ANY, BOTH_SEPARATED
    }
    /**
     * Chromosome name of the sentinel region that the min-distance and first-after scans place
     * after the experiment regions. Their inner loops stop when they reach a region with this name.
     */
    private final String dummyChr = "ZZZ";
    private GMQLBuilder gb;
    /**
     * Set by processResult for DIFFERENCE and reset for each reference region. It records whether
     * that region had at least one accepted partner.
     */
    private boolean refRegionWasProcessed;

    /**
     * Instantiates a new Genometric joiner.
     *
     * @param reference the reference regions
     * @param other     the experiment regions
     */
    public GenometricJoiner(Sample reference, Sample other) {
        ref_regions = reference;
        exp_regions = other;
        otherPredicates = new ArrayList<JoinPredicate>();
        newId = -1L;
        // New result samples and regions are built through this builder, which is seeded with the
        // reference sample.
        gb = new GMQLBuilder(reference);
    }

    /**
     * Instantiates a new Genometric joiner.
     *
     * @param reference the reference regions
     * @param other     the experiment regions
     * @param id        the id to be assigned to the resulting regions.
     */
    public GenometricJoiner(Sample reference, Sample other, long id) {
        ref_regions = reference;
        exp_regions = other;
        otherPredicates = new ArrayList<JoinPredicate>();
        newId = id;
        gb = new GMQLBuilder(reference);
    }

    /**
     * Adds a predicate to this joiner.
     *
     * @param predicate JoinPredicate implementation.
     */
    public void addPredicate(JoinPredicate predicate) {
        otherPredicates.add(predicate);
    }

    /**
     * Directly scans two sorted samples of regions, discovering a.r. couples that are strictly within the given distance
     * and performing a region operation on the couple of regions.
     *
     * @param offset_l  the left offset.
     * @param offset_r  the right offset.
     * @param operation join region operation.
     */
    public void scanDistanceLessThan(int offset_l, int offset_r, JoinRegionOp operation) {
        scanDistanceLessThan(offset_l, offset_r, operation, false);
    }

    /**
     * Directly scans two sorted samples of regions, discovering a.r. couples that are strictly within the given distance
     * and performing a region operation on the couple of regions.
     *
     * @param offset_l the left offset.
     * @param offset_r the right offset.
     * @param operation join region operation.
     * @param stranded the stranded
     */
    public void scanDistanceLessThan(int offset_l
            , int offset_r
            , JoinRegionOp operation
            , boolean stranded) {

        // Nothing is scanned when either sample is empty, and results is left as an earlier scan
        // set it, or null before any scan. postProcessed is not reset either.
        if (ref_regions.isEmpty() || exp_regions.isEmpty()) {
            return;
        }

        postProcessed = false;
        
        int _offset_l;
        int _offset_r;

        Iterator<Region> iterator_ref_regions = ref_regions.iterator();
        Iterator<Region> iterator_exp_regions = exp_regions.iterator();

        results = gb.getNewSample();

        Region exp_region = iterator_exp_regions.next();
        // Cache of experiment regions the iterator has already passed that may still match later
        // reference regions. Reference regions are assumed sorted by chromosome and start, so this
        // cache is what keeps the scan single-pass.
        Sample prev_inter_regions = gb.getNewSample();

        while (iterator_ref_regions.hasNext()) {

            Region ref_region = iterator_ref_regions.next();
            // Must be reset for every reference region, or one match would suppress every later
            // DIFFERENCE output.
            refRegionWasProcessed = false;

            // On the minus strand the two offsets swap, so left and right are measured relative to
            // the strand rather than the coordinate axis.
            if (ref_region.getStrand().equals("-")) {
                _offset_l = offset_r;
                _offset_r = offset_l;
            } else {
                _offset_r = offset_r;
                _offset_l = offset_l;
            }

            //Let's move forward to the chromosome of the current ref region
            while (iterator_exp_regions.hasNext()
                    && exp_region.getChromosome().compareTo(ref_region.getChromosome()) < 0) {
                exp_region = iterator_exp_regions.next();
            }

            //let's revisit the intersections coming from the previous ref regions
            if (!prev_inter_regions.isEmpty()) {

                Sample temp = gb.getNewSample();

                for (Region r : prev_inter_regions) {
                    //The current region satisfies our predicate -> we output it
                    if (GenometricTools.distanceLessThan(ref_region, r, _offset_l, _offset_r)) {
                        // With stranded set, a pair is accepted only if the strands are equal or
                        // either side is "*". The cached region is still kept either way, because
                        // a later reference region on another strand may accept it.
                        if (!stranded
                                || r.getStrand().equals("*")
                                || r.getStrand().equals(ref_region.getStrand())
                                || ref_region.getStrand().equals("*")) {
                            processResult(ref_region, r, operation);
                        }

                        temp.add(r);
                    } else {
                        //we want to know whether the current region will satisfy successive ref_regions...
                        //we don't want to keep this region if the current ref_region is ahead of this one
                        if (GenometricTools.distanceLessThan(ref_region, r, _offset_r, _offset_l)) {
                            temp.add(r);
                        } else if (r.getRightEnd() >= ref_region.getLeftEnd()) {
                            temp.add(r);
                        }
                    }
                }
                // Regions dropped here can never match again, so the cache only holds regions
                // still in reach.
                prev_inter_regions = temp;
            }

            while (true) {

                if (GenometricTools.distanceLessThan(ref_region, exp_region, _offset_l, _offset_r)) {
                    if (!stranded
                            || exp_region.getStrand().equals("*")
                            || exp_region.getStrand().equals(ref_region.getStrand())
                            || ref_region.getStrand().equals("*")) {
                        processResult(ref_region, exp_region, operation);
                    }
                    // A region that matches is cached so that following reference regions can test
                    // it without rewinding the iterator.
                    if (iterator_exp_regions.hasNext()) {
                        // the last exp_region stays the current one,
                        // so only the others are cached for further ref_regions
                        prev_inter_regions.add(exp_region);
                    }
                } else if (GenometricTools.distanceLessThan(ref_region, exp_region, _offset_r, _offset_l)) {
                    if (iterator_exp_regions.hasNext()) {
                        // the last exp_region stays the current one,
                        // so only the others are cached for further ref_regions
                        prev_inter_regions.add(exp_region);
                    }
                }

                // The iterator advances while experiment regions start before the reference end
                // plus its strand's right offset. For example, with a reference ending at 1000 and
                // _offset_r 200, scanning stops at the first region starting at 1200 or later.
                int exp_left = exp_region.getLeftEnd();
                int ref_right = ref_region.getRightEnd();
                ref_right += _offset_r;

                // A region on a later chromosome stops the scan and stays current, so the next
                // reference region starts from it.
                if (exp_left < ref_right
                        && exp_region.getChromosome().compareTo(ref_region.getChromosome()) <= 0
                        && iterator_exp_regions.hasNext()) {
                    exp_region = iterator_exp_regions.next();
                } else {
                    break;
                }

            }

            // Under DIFFERENCE, processResult only raises the flag. The reference region itself is
            // emitted here, unchanged, when no accepted pair raised the flag.
            if (operation.equals(JoinRegionOp.DIFFERENCE)) {
                if (!refRegionWasProcessed) {
                    results.add(ref_region);
                }
            }

        }

        postProcess(operation);

    }

    /**
     * Directly scans two sorted samples of regions, discovering a.r. couples that are the two regions with the minimum distance
     * and performing a region operation on such couples of regions.
     *
     * @param operation join region operation
     */
    public void scanMinDistance(JoinRegionOp operation) {

        if (ref_regions.isEmpty() || exp_regions.isEmpty()) {
            return;
        }

        postProcessed = false;

        // The sentinel follows the experiment regions in the scan only; the sample itself is left
        // as it is. The loop below depends on reaching it, and its bare next() does not check
        // hasNext.
        Region dummyLastRegion = new GMQLBuilder(exp_regions.iterator().next()).getNewRegion();
        dummyLastRegion.setCoordinates(dummyChr, 0, 1);

        Iterator<Region> iterator_ref_regions = ref_regions.iterator();
        Iterator<Region> iterator_exp_regions = Iterators.concat(exp_regions.iterator(), Iterators.singletonIterator(dummyLastRegion));

        Region exp_region = iterator_exp_regions.next();
        Sample next_candidate_regions = gb.getNewSample();

        results = gb.getNewSample();

        while (iterator_ref_regions.hasNext()) {

            Region ref_region = iterator_ref_regions.next();
            // -2 means "no minimum yet". The same value is excluded when it comes back from
            // GenometricTools.distance, which the first-after scan treats as a region on another
            // chromosome.
            int min_distance = -2;
            Sample min_distance_regions = gb.getNewSample();
            
            Sample temp = gb.getNewSample();
            // Candidates left over from the previous reference region are re-measured first,
            // because the iterator has already moved past them. Regions on later chromosomes are
            // kept untouched for their own chromosome.
            for (Region t : next_candidate_regions) {

                int distance = GenometricTools.distance(ref_region, t);

                if (t.getChromosome().compareTo(ref_region.getChromosome()) > 0) {
                    temp.add(t);
                } else if (distance != -2 && (distance < min_distance || min_distance == -2)) {

                    // A strictly smaller distance replaces both the tie set and the carry-over
                    // cache. Equal distances are appended, so every tied region is joined.
                    min_distance = distance;
                    min_distance_regions = gb.getNewSample();
                    temp = gb.getNewSample();
                    min_distance_regions.add(t);
                    temp.add(t);
                    
                } else if (distance != -2 && distance == min_distance) {
                    min_distance_regions.add(t);
                    temp.add(t);
                }

            }
            next_candidate_regions = temp;

            while (!exp_region.getChromosome().equals(dummyChr)) {

                if (exp_region.getChromosome().compareTo(ref_region.getChromosome()) < 0) {
                    exp_region = iterator_exp_regions.next();
                } else if (exp_region.getChromosome().compareTo(ref_region.getChromosome()) > 0) {
                    break;
                } else {
                    
                    int distance = GenometricTools.distance(ref_region, exp_region);
                    boolean added_to_cache = false;

                    if (distance != -2 && (distance < min_distance || min_distance == -2)) {

                        min_distance = distance;
                        min_distance_regions = gb.getNewSample();
                        next_candidate_regions = gb.getNewSample();
                        min_distance_regions.add(exp_region);
                        next_candidate_regions.add(exp_region);

                        added_to_cache = true;

                    } else if (distance != -2 && distance == min_distance) {
                        min_distance_regions.add(exp_region);
                        next_candidate_regions.add(exp_region);

                        added_to_cache = true;
                    }

                    int exp_left = exp_region.getLeftEnd();
                    int ref_right = ref_region.getRightEnd();

                    // Once a region starts past the reference end without being a new or tied
                    // minimum, later regions in sorted order start even further right. The scan
                    // stops and the current region stays for the next reference region.
                    if ((!added_to_cache && (exp_left > ref_right))
                            || (exp_region.getChromosome().compareTo(ref_region.getChromosome()) > 0)) {
                        break;
                    } else if (iterator_exp_regions.hasNext()) {
                        exp_region = iterator_exp_regions.next();
                    } else {
                        break;
                    }
                }

            }

            for (Region t : min_distance_regions) {
                processResult(ref_region, t, operation);
            }

        }

        postProcess(operation);

    }

    /**
     * Directly scans two sorted samples of regions, searching for the first region after the reference one in the experiment sample
     * Offsets have to be given in a "reference point" fashion and relative to the lowest one of the two.
     *
     * @param offset_l  the left offset
     * @param offset_r  the right offset
     * @param operation join region operation
     */
    public void scanFirstAfter(int offset_l, int offset_r, JoinRegionOp operation) {

        if (ref_regions.isEmpty() || exp_regions.isEmpty()) {
            return;
        }

        postProcessed = false;

        Region dummyLastRegion = new GMQLBuilder(exp_regions.iterator().next()).getNewRegion();
        dummyLastRegion.setCoordinates(dummyChr, 0, 1);

        Iterator<Region> iterator_ref_regions = ref_regions.iterator();
        Iterator<Region> iterator_exp_regions = Iterators.concat(exp_regions.iterator(), Iterators.singletonIterator(dummyLastRegion));

        results = gb.getNewSample();

        Region exp_region = iterator_exp_regions.next();
        Sample candidate_regions = null;

        Sample next_chr_candidate_regions = gb.getNewSample();
        // The larger offset gives a symmetric window, used only to decide when cached candidates
        // can be dropped and when scanning can stop.
        int max_offset = Math.max(offset_l, offset_r);
        String last_chr = "";

        while (iterator_ref_regions.hasNext()) {

            Region ref_region = iterator_ref_regions.next();
            int _offset_l;
            int _offset_r;

            if (ref_region.getStrand().equals("-")) {
                _offset_l = offset_r;
                _offset_r = offset_l;
            } else {
                _offset_l = offset_l;
                _offset_r = offset_r;
            }

            int min_distance = -2;

            //If we changed chromosome...
            if (!ref_region.getChromosome().equals(last_chr)) {

                last_chr = ref_region.getChromosome();
                candidate_regions = gb.getNewSample();

                Sample temp_next_chr_candidate_regions = gb.getNewSample();

                //Scan through further chromosomes looking for the new one...
                while (iterator_exp_regions.hasNext()) {

                    if (exp_region.getChromosome().compareTo(ref_region.getChromosome()) < 0) {
                        exp_region = iterator_exp_regions.next();
                    }

                    if (exp_region.getChromosome().compareTo(last_chr) < 0) {
                        continue;
                    }

                    break;
                }

                //preserve correct order of samples
                for (Region candidate : next_chr_candidate_regions) {

                    if (candidate.getChromosome().equals(ref_region.getChromosome())) {
                        candidate_regions.add(candidate);
                    } else {
                        temp_next_chr_candidate_regions.add(candidate);
                    }

                }

                next_chr_candidate_regions = temp_next_chr_candidate_regions;

            }

            Sample temp = gb.getNewSample();
            Sample min_distance_regions = gb.getNewSample();

            for (Region c : candidate_regions) {

                boolean new_min_distance = false;

                // Only candidates outside the offset window compete for the minimum.
                if (!GenometricTools.distanceLessThan(ref_region, c, _offset_l, _offset_r)) {

                    int distance = GenometricTools.distance(ref_region, c);

                    if (distance < min_distance || min_distance == -2) {

                        min_distance = distance;
                        min_distance_regions = gb.getNewSample();
                        min_distance_regions.add(c);
                        new_min_distance = true;

                    } else if (distance == min_distance && min_distance != -2) {
                        min_distance_regions.add(c);
                    }

                }

                // A new minimum to the left of the reference and beyond the wide window means
                // earlier candidates are farther away. They are discarded before the current one
                // is re-added.
                if (!GenometricTools.distanceLessThan(ref_region, c, max_offset, max_offset)
                        && (c.getLeftEnd() < ref_region.getLeftEnd())
                        && (new_min_distance)) {
                    temp = gb.getNewSample();

                }

                temp.add(c);
            }

            candidate_regions = temp;

            while (true) {

                int distance = GenometricTools.distance(ref_region, exp_region);
                boolean accepted = false;
                boolean new_min_distance = false;

                if (!GenometricTools.distanceLessThan(ref_region, exp_region, _offset_l, _offset_r) && (distance != -2)) {

                    if (distance < min_distance || min_distance == -2) {

                        min_distance = distance;
                        min_distance_regions = gb.getNewSample();
                        min_distance_regions.add(exp_region);
                        accepted = true;
                        new_min_distance = true;

                    } else if (distance == min_distance && min_distance != -2) {
                        min_distance_regions.add(exp_region);
                        accepted = true;
                    }

                }

                // A region on another chromosome is stashed for the reference regions of that
                // chromosome, and the iterator steps past it so it is not seen twice.
                if (distance == -2) {
                    next_chr_candidate_regions.add(exp_region);
                    if (iterator_exp_regions.hasNext()) {
                        exp_region = iterator_exp_regions.next();
                    }
                    break; //new chromosome reached
                } else if (!GenometricTools.distanceLessThan(ref_region, exp_region, max_offset, max_offset)
                        && (exp_region.getLeftEnd() < ref_region.getLeftEnd())
                        && (new_min_distance)) {

                    candidate_regions = gb.getNewSample();
                    candidate_regions.add(exp_region);

                } else if (!GenometricTools.distanceLessThan(ref_region, exp_region, max_offset, max_offset)
                        && (exp_region.getLeftEnd() > ref_region.getRightEnd())
                        && !accepted) {

                    break; //we know that min_distance_regions is correct

                } else {
                    candidate_regions.add(exp_region);
                }

                if (iterator_exp_regions.hasNext()) {

                    exp_region = iterator_exp_regions.next();
                } else {
                    break;
                }

            }

            for (Region r : min_distance_regions) {
                processResult(ref_region, r, operation);
            }
        }

        postProcess(operation);

    }

    /**
     * Scan for min distance.
     *
     * @param offset_l  the offset l
     * @param offset_r  the offset r
     * @param direction the direction
     * @param operation the operation
     * @param stranded  the stranded
     */
    public void scanMinDistance(int offset_l
            , int offset_r
            , DirectionOption direction
            , JoinRegionOp operation
            , boolean stranded) {

        if (!stranded) {
            scanMinDistance(offset_l, offset_r, direction, operation);
            return;
        }

        //we build pairs of samples from which to find couples of regions
        Sample exp_regions_pos = gb.getNewSample();
        Sample exp_regions_neg = gb.getNewSample();
        Sample exp_regions_all = exp_regions;
        Sample ref_regions_und = gb.getNewSample();
        Sample ref_regions_neg = gb.getNewSample();
        Sample ref_regions_pos = gb.getNewSample();
        Sample ref_regions_all = ref_regions;
        Sample temp_results = gb.getNewSample();

        //experiment sample splitting
        for (Region r : exp_regions) {
            if (r.getStrand().equals("-") || r.getStrand().equals("*")) {
                exp_regions_neg.add(r);
            }
            if (r.getStrand().equals("+") || r.getStrand().equals("*")) {
                exp_regions_pos.add(r);
            }
        }

        //reference sample splitting
        for (Region r : ref_regions) {
            // Minus-strand references go to the minus list and also to the "und" list. In the
            // "und" pass, _scanMinDistanceAndFriends is called with negativeStrand false and skips
            // them, so only "*" references meet every experiment region.
            if (r.getStrand().equals("-")) {
                ref_regions_neg.add(r);
            }
            if (r.getStrand().equals("+")) {
                ref_regions_pos.add(r);
            } else {
                ref_regions_und.add(r);
            }
        }

        //For positive region couples
        exp_regions = exp_regions_pos;
        ref_regions = ref_regions_pos;

        switch (direction) {
            case BOTH_SEPARATED:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, false, false, operation);
                temp_results.addAll(getResults());
                _scanMinDistanceAndFriends(offset_l, offset_r, false, true, false, operation);
                temp_results.addAll(getResults());
                break;
            case LEFT_ONLY:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, false, false, operation);
                temp_results.addAll(getResults());
                break;
            case RIGHT_ONLY:
                _scanMinDistanceAndFriends(offset_l, offset_r, false, true, false, operation);
                temp_results.addAll(getResults());
                break;
            case ANY:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, true, false, operation);
                temp_results.addAll(getResults());
                break;
        }
        //For not positive reference regions against all experiment regions:
        exp_regions = exp_regions_all;
        ref_regions = ref_regions_und;
        switch (direction) {
            case BOTH_SEPARATED:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, false, false, operation);
                temp_results.addAll(getResults());
                _scanMinDistanceAndFriends(offset_l, offset_r, false, true, false, operation);
                temp_results.addAll(getResults());
                break;
            case LEFT_ONLY:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, false, false, operation);
                temp_results.addAll(getResults());
                break;
            case RIGHT_ONLY:
                _scanMinDistanceAndFriends(offset_l, offset_r, false, true, false, operation);
                temp_results.addAll(getResults());
                break;
            case ANY:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, true, false, operation);
                temp_results.addAll(getResults());
                break;
        }
        //For negative region couples, left and right swap as they follow the strand:
        exp_regions = exp_regions_neg;
        ref_regions = ref_regions_neg;
        switch (direction) {
            case BOTH_SEPARATED:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, false, true, operation);
                temp_results.addAll(getResults());
                _scanMinDistanceAndFriends(offset_l, offset_r, false, true, true, operation);
                temp_results.addAll(getResults());
                break;
            case LEFT_ONLY:
                _scanMinDistanceAndFriends(offset_l, offset_r, false, true, true, operation);
                temp_results.addAll(getResults());
                break;
            case RIGHT_ONLY:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, false, true, operation);
                temp_results.addAll(getResults());
                break;
            case ANY:
                _scanMinDistanceAndFriends(offset_l, offset_r, true, true, true, operation);
                temp_results.addAll(getResults());
                break;
        }

        // The fields are restored before postProcess, which reads the value counts from the first
        // region of each sample.
        results = temp_results;
        exp_regions = exp_regions_all;
        ref_regions = ref_regions_all;
        postProcess(operation);
    }

    /**
     * Directly scans two sorted samples of regions, discovering a.r. couples that are the two regions with the minimum distance.
     * Best couples have to satisfy given offsets and a directional limitation is imposed on what is acceptable as a couple.
     * Finally a Genometric region operation is performed on the best regions.
     *
     * @param offset_l  the offset l
     * @param offset_r  the offset r
     * @param direction the direction
     * @param operation the operation
     */
    public void scanMinDistance(int offset_l, int offset_r, DirectionOption direction, JoinRegionOp operation) {
        
        Sample temp = gb.getNewSample();

        boolean canBeLeft = true;
        boolean canBeRight = true;

        switch (direction) {

            case LEFT_ONLY:
                canBeRight = false;
                break;
            case RIGHT_ONLY:
                canBeLeft = false;
                break;
            case BOTH_SEPARATED:
                // The recursive LEFT_ONLY call computes, and already post-processes, the left
                // side. Its results are saved in temp, and this call then covers only the right
                // side.
                scanMinDistance(offset_l, offset_r, DirectionOption.LEFT_ONLY, operation);
                canBeLeft = false;
                temp = getResults();
                break;
            case ANY:
                break;
        }

        // The pass returns true when it skipped minus-strand references. Those are then scanned
        // with the direction flags swapped below, so left and right follow their strand.
        boolean negativeStrand = _scanMinDistanceAndFriends(offset_l, offset_r, canBeLeft, canBeRight, false, operation);
        
        Sample temp2 = gb.getNewSample();
        temp2.addAll(getResults());
        temp2.addAll(temp);
                
        if (negativeStrand) {
            _scanMinDistanceAndFriends(offset_l, offset_r, canBeRight, canBeLeft, true, operation);
            Sample temp3 = gb.getNewSample();
            temp3.addAll(temp2);
            temp3.addAll(getResults());

            results = temp3;
        } else {
            results = temp2;
        }

        postProcess(operation);
    }

    /**
     * Regions on different chromosomes never pair. canBeLeft false rejects experiment regions
     * ending at or before the reference start, and canBeRight false rejects those starting at or
     * after its end.
     */
    private boolean validCouple(Region ref,
            Region exp,
            int offset_l,
            int offset_r,
            boolean canBeLeft,
            boolean canBeRight) {

        if (ref.getChromosome().equals(exp.getChromosome()) == false) {
            return false;
        }
        
        if (canBeLeft == false) {
            if (exp.getRightEnd() <= ref.getLeftEnd()) {
                return false;
            }
        }
        if (canBeRight == false) {
            if (exp.getLeftEnd() >= ref.getRightEnd()) {
                return false;
            }
        }
        
        // The offset test is skipped only when both offsets are negative. Otherwise the experiment
        // region must fall outside the window.
        if (offset_l <= -1 && offset_r <= -1) {
            return true;
        } else {
            return !GenometricTools.distanceLessThan(ref, exp, offset_l, offset_r);
        }
    }

    /**
     * Returns true when a new minimum makes the cached candidates useless. With both offsets
     * negative that is every new minimum. Otherwise the new minimum must lie outside the window,
     * either to the left of the reference or at or after its end, depending on canBeLeft.
     */
    private boolean emptyCacheCondition(Region ref,
            Region exp,
            int offset_l,
            int offset_r,
            boolean canBeLeft,
            boolean canBeRight,
            boolean new_min_distance) {
        if (canBeLeft == true) {

            if (offset_l > -1 && offset_r > -1
                    && !GenometricTools.distanceLessThan(ref, exp, offset_l, offset_r)
                    && exp.getLeftEnd() < ref.getLeftEnd() && new_min_distance) {

                return true;

            } else if (offset_l <= -1 && offset_r <= -1 && new_min_distance) {

                return true;
            }

        } else {
            if (offset_l > -1 && offset_r > -1
                    && !GenometricTools.distanceLessThan(ref, exp, offset_l, offset_r)
                    && exp.getLeftEnd() >= ref.getRightEnd() && new_min_distance) {

                return true;

            } else if (offset_l <= -1 && offset_r <= -1 && new_min_distance) {

                return true;
            }
        }

        return false;
    }

    private boolean _scanMinDistanceAndFriends(Integer offset_l
            , Integer offset_r
            , boolean canBeLeft
            , boolean canBeRight
            , boolean negativeStrand
            , JoinRegionOp operation) {

        // results is cleared before the empty check, so callers that merge getResults() after each
        // pass never pick up a previous pass's output.
        results = gb.getNewSample();

        if (ref_regions.isEmpty() || exp_regions.isEmpty()) {
            return false;
        }

        postProcessed = false;
        
        boolean otherStrandFound = false;
        
        Region dummyLastRegion = gb.getNewRegion();
        dummyLastRegion.setCoordinates(dummyChr, 0, 1);

        Iterator<Region> iterator_ref_regions = ref_regions.iterator();
        Iterator<Region> iterator_exp_regions = Iterators.concat(exp_regions.iterator(), Iterators.singletonIterator(dummyLastRegion));

        Region exp_region = iterator_exp_regions.next();
        Sample candidate_regions = null;

        Sample next_chr_candidate_regions = gb.getNewSample();
        
        String last_chr = "";

        while (iterator_ref_regions.hasNext()) {
            
            Region ref_region = iterator_ref_regions.next();
            
            // The positive pass takes "+" and "*" references and the negative pass only "-" ones.
            // otherStrandFound tells the caller whether a second pass is needed.
            if( negativeStrand == false && ref_region.getStrand().equals("-")){
                otherStrandFound = true;
                continue;
            }
            else if (negativeStrand == true && (ref_region.getStrand().equals("*") || ref_region.getStrand().equals("+"))) {
                otherStrandFound = true;
                continue;
            }
            
            int min_distance = -2;
            
            //If we changed chromosome...
            if (!ref_region.getChromosome().equals(last_chr)) {
                last_chr = ref_region.getChromosome();
                candidate_regions = gb.getNewSample();
                
                Sample temp_next_chr_candidate_regions = gb.getNewSample();
                
                //Scan through further chromosomes looking for the new one...
                while (iterator_exp_regions.hasNext()) {
                    if (exp_region.getChromosome().compareTo(ref_region.getChromosome()) < 0) {
                        exp_region = iterator_exp_regions.next();
                    }
                    if (exp_region.getChromosome().compareTo(last_chr) < 0) {
                        continue;
                    }

                    break;

                }
                
                //preserve correct order of samples
                for (Region candidate : next_chr_candidate_regions) {
                    if (candidate.getChromosome().equals(ref_region.getChromosome())) {
                        candidate_regions.add(candidate);
                    } else {
                        temp_next_chr_candidate_regions.add(candidate);
                    }
                }
                
                next_chr_candidate_regions = temp_next_chr_candidate_regions;
            }
                                    
            Sample temp = gb.getNewSample();
            Sample min_distance_regions = gb.getNewSample();
            
            for (Region c : candidate_regions) {
                
                boolean new_min_distance = false;
                
                if (validCouple(ref_region, c, offset_l, offset_r, canBeLeft, canBeRight)) {
                    
                    int distance = GenometricTools.distance(ref_region, c);
                    
                    if (distance < min_distance || min_distance == -2) {
                        min_distance = distance;
                        min_distance_regions = gb.getNewSample();
                        min_distance_regions.add(c);
                        new_min_distance = true;

                    } else if (distance == min_distance && min_distance != -2) {
                        min_distance_regions.add(c);
                    }

                }
                
                if (emptyCacheCondition(ref_region, c, offset_l, offset_r, canBeLeft, canBeRight, new_min_distance)) {
                    temp = gb.getNewSample();
                }
                
                temp.add(c);
                
            }
            
            candidate_regions = temp;
            
            while (true) {
                
                int distance = GenometricTools.distance(ref_region, exp_region);
                boolean accepted = false;
                boolean new_min_distance = false;
                
                if (validCouple(ref_region, exp_region, offset_l, offset_r, canBeLeft, canBeRight) && (distance != -2)) {

                    if (distance < min_distance || min_distance == -2) {
                        min_distance = distance;
                        min_distance_regions = gb.getNewSample();
                        min_distance_regions.add(exp_region);
                        accepted = true;
                        new_min_distance = true;
                        
                    } else if (distance == min_distance && min_distance != -2) {
                        min_distance_regions.add(exp_region);
                        accepted = true;
                    }

                }
                
                // A negative offset_r is clamped to 0 for the stop test, so a disabled offset does
                // not shorten the scan. With a reference ending at 500 and offset_r -1, the scan
                // stops once a region starts after 500.
                int _offset_r = offset_r;
                if (_offset_r < 0) {
                    _offset_r = 0;
                }
                
                if (distance == -2) {
                    next_chr_candidate_regions.add(exp_region);
                    if (iterator_exp_regions.hasNext()) {
                        exp_region = iterator_exp_regions.next();
                    }
                    break; //new chromosome reached
                } else if (emptyCacheCondition(ref_region, exp_region, offset_l, offset_r, canBeLeft, canBeRight, new_min_distance)) {
                    
                    candidate_regions = gb.getNewSample();
                    candidate_regions.add(exp_region);
                    
                } else if (exp_region.getLeftEnd() > (ref_region.getRightEnd()+_offset_r)
                        && !accepted) {
                    
                    break; //we know that min_distance_regions is correct
                    
                } else {
                    
                    candidate_regions.add(exp_region);
                    
                }
                
                if (iterator_exp_regions.hasNext()) {
                    exp_region = iterator_exp_regions.next();
                } else {
                    break;
                }
                
            }
            
            for (Region r : min_distance_regions) {
                processResult(ref_region, r, operation);
            }
            
        }
        
        return otherStrandFound;
    }

    /**
     * Output values are laid out as all left values, then all right values, then the distance. For
     * example, with 3 left and 2 right values, a LEFT row is [l0, l1, l2, r0, r1, distance].
     * postProcess depends on this order.
     */
    private void processResult(Region leftR, Region rightR, JoinRegionOp op) {

        Integer distance = GenometricTools.distance(leftR, rightR);

        List<Object> vals = new ArrayList<>();
        
        //let's apply our join predicates...
        for(JoinPredicate p: otherPredicates){
            // Every extra predicate must accept the pair. A rejected pair produces nothing and,
            // under DIFFERENCE, does not count as a match.
            if(!p.applyPredicate(leftR, rightR)) return;
        }

        Region res;

        switch (op) {
            case INTERSECTION:
                res = GenometricTools.and(leftR, rightR);
                // A null intersection means the pair yields no output region.
                if (res != null) {
                    res.setId(newId);
                    vals.addAll(leftR.getValues());
                    vals.addAll(rightR.getValues());
                    vals.add(distance);
                    res.setValues(vals);
                    getResults().add(res);
                }
                break;

            case CONNECTION:

                res = GenometricTools.con(leftR, rightR);
                res.setId(newId);
                vals.addAll(leftR.getValues());
                vals.addAll(rightR.getValues());
                vals.add(distance);
                res.setValues(vals);
                getResults().add(res);
                break;

            case LEFT:
            case LEFT_DISTINCT:
                res = gb.getNewRegion();
                res.setCoordinates(leftR);
                vals.addAll(leftR.getValues());
                vals.addAll(rightR.getValues());
                vals.add(distance);
                res.setValues(vals);
                res.setId(newId);
                getResults().add(res);
                break;

            case RIGHT:
            case RIGHT_DISTINCT:
                res = gb.getNewRegion();
                res.setCoordinates(rightR);
                vals.addAll(leftR.getValues());
                vals.addAll(rightR.getValues());
                vals.add(distance);
                res.setValues(vals);
                res.setId(newId);
                getResults().add(res);
                break;

            case PROJECT_LEFT:
            case PROJECT_LEFT_DISTINCT:
                res = gb.getNewRegion();
                res.setCoordinates(leftR);
                vals.addAll(leftR.getValues());
                res.setValues(vals);
                res.setId(newId);
                getResults().add(res);
                break;

            case PROJECT_RIGHT:
            case PROJECT_RIGHT_DISTINCT:
                res = gb.getNewRegion();
                res.setCoordinates(rightR);
                vals.addAll(rightR.getValues());
                res.setValues(vals);
                res.setId(newId);
                getResults().add(res);
                break;

            case DIFFERENCE:
                refRegionWasProcessed = true;
                break;

            default:
                throw new UnsupportedOperationException("Unkwon region operation " + op);

        }

    }

    /**
     * Applies postprocessing to the resulting Sample.
     *
     * @param op join region operation.
     */
    private void postProcess(JoinRegionOp op) {

        // An empty result is left as it is, and the value counts below are never read.
        if (results.isEmpty()) {
            return;
        }

        DataTransformer dt = new DataTransformer(results);

        // Counts come from the first region of each sample, so every region in a sample is assumed
        // to carry the same number of values.
        int rightRegionValuesNumber = exp_regions.iterator().next().getValues().size();
        int leftRegionValuesNumber = ref_regions.iterator().next().getValues().size();

        switch (op) {
            case LEFT_DISTINCT:
                List<Integer> leftValues = new ArrayList<>();
                for (int i = 0; i < leftRegionValuesNumber; i++) {
                    leftValues.add(i + 0);
                }
                dt.combineRegionsOn(leftValues);
                break;

            case RIGHT_DISTINCT:
                List<Integer> rightValues = new ArrayList<>();
                for (int i = 0; i < rightRegionValuesNumber; i++) {
                    // Right values sit after the left ones in each result. With 3 left and 2 right
                    // values, the positions passed are 3 and 4.
                    rightValues.add(i + leftRegionValuesNumber);
                }
                dt.combineRegionsOn(rightValues);
                break;

            case PROJECT_LEFT_DISTINCT:
                List<Integer> lv = new ArrayList<>();
                for (int i = 0; i < leftRegionValuesNumber; i++) {
                    lv.add(i + 0);
                }
                dt.combineRegionsOn(lv);
                break;

            case PROJECT_RIGHT_DISTINCT:
                List<Integer> rv = new ArrayList<>();
                for (int i = 0; i < rightRegionValuesNumber; i++) {
                    // PROJECT_RIGHT results hold only the right values, so their positions start
                    // at 0.
                    rv.add(i);
                }
                dt.combineRegionsOn(rv);
                break;

        }

        results = dt.getData();

    }

    /**
     * Gets the results of the last computed join.
     *
     * @return the results sample.
     */
    public Sample getResults() {
        return results;
    }

}
