package Core;

import Interface.JoinPredicate;
import Interface.Region;
import Interface.Sample;

import Structures.GMQLBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class, given a reference and an experiment sample, computes for each reference region a set of values
 * over the experiment regions that match it. Every reference region is in the result, matched or not.
 */
public class GenometricMapper {

    /**
     * Map results.
     */
    protected Sample results;
    /**
     * Operations to compute, in the order their values are appended.
     */
    private List<MapOp> operations;
    /**
     * For each operation, the index of the experiment value it reads, or -1.
     */
    private List<Integer> operationIndexes;
    /**
     * The new id to be assigned to the resulting regions.
     */
    private long newId;

    /**
     * COUNT is an Integer and EXIST and NOT_EXIST Booleans; SUM is 0.0 and the others null when no value is read, except BAG,
     * which is "&lt;&gt;".
     */
    public enum MapOp {

        COUNT, EXIST, NOT_EXIST, AVG, MIN, MAX, SUM, BAG, STD, MEDIAN
    }

    /**
     * Instantiates a new Genometric mapper.
     *
     * @param operations       the operations to compute
     * @param operationIndexes the experiment value index each operation reads
     * @param newId            the id to be assigned to the resulting regions
     */
    public GenometricMapper(List<MapOp> operations, List<Integer> operationIndexes, long newId) {
        this.operations = operations;
        this.operationIndexes = operationIndexes;
        this.newId = newId;
    }

    /**
     * Scans the experiment sample for each reference region. A pair matches under the same rules as
     * GenometricJoiner.scanDistanceLessThan: offsets swap for a "-" reference, and when stranded the strands must be
     * equal or either be "*".
     *
     * @param reference  the reference regions
     * @param experiment the experiment regions
     * @param offset_l   the left offset
     * @param offset_r   the right offset
     * @param stranded   the stranded
     */
    public void scan(Sample reference, Sample experiment, int offset_l, int offset_r, boolean stranded) {
        GMQLBuilder gb = new GMQLBuilder(reference);
        results = gb.getNewSample();
        JoinPredicate withinOffsets = new PredicateDistanceLessThanValue(offset_l, offset_r);

        for (Region ref_region : reference) {
            List<Region> matches = new ArrayList<>();
            for (Region exp_region : experiment) {
                if (withinOffsets.applyPredicate(ref_region, exp_region)
                        && (!stranded
                        || exp_region.getStrand().equals("*")
                        || exp_region.getStrand().equals(ref_region.getStrand())
                        || ref_region.getStrand().equals("*"))) {
                    matches.add(exp_region);
                }
            }

            Region res = gb.getNewRegion();
            res.setCoordinates(ref_region);
            res.setId(newId);
            List<Object> vals = ref_region.getValues();
            for (int i = 0; i < operations.size(); i++) {
                vals.add(compute(operations.get(i), operationIndexes.get(i), matches));
            }
            res.setValues(vals);
            results.add(res);
        }
    }

    /**
     * Computes one operation over the matching regions. Integer and Double values are read as doubles and nulls
     * are skipped, as CoverIndexer's aggregates read them.
     */
    private Object compute(MapOp op, int index, List<Region> matches) {
        switch (op) {
            case COUNT:
                return matches.size();
            case EXIST:
                return !matches.isEmpty();
            case NOT_EXIST:
                return matches.isEmpty();
            case BAG:
                String bag = "<";
                for (Region r : matches) {
                    if (r.getValue(index) == null) continue;
                    if (!bag.equals("<")) bag += "___";
                    bag += String.valueOf(r.getValue(index));
                }
                return bag + ">";
        }

        List<Double> values = new ArrayList<>();
        for (Region r : matches) {
            Number value = (Number) r.getValue(index);
            if (value != null) values.add(value.doubleValue());
        }
        double sum = 0.0;
        for (double value : values) sum += value;
        if (op == MapOp.SUM) return sum;
        if (values.isEmpty()) return null;

        double mean = sum / values.size();
        switch (op) {
            case AVG:
                return mean;
            case MIN:
                return Collections.min(values);
            case MAX:
                return Collections.max(values);
            case MEDIAN:
                Collections.sort(values);
                int mid = values.size() / 2;
                if (values.size() % 2 == 0) return (values.get(mid - 1) + values.get(mid)) / 2;
                return values.get(mid);
            default:
                // STD: population standard deviation, dividing by n.
                double squares = 0.0;
                for (double value : values) squares += Math.pow(value - mean, 2);
                return Math.sqrt(squares / values.size());
        }
    }

    /**
     * Gets the results of the last computed map.
     *
     * @return the results sample.
     */
    public Sample getResults() {
        return results;
    }

}
