/*
 * Pig function that joins two region samples by genomic distance through GenometricJoiner. The
 * string constructor reads a list of positional parameters: a main predicate, offsets, a search
 * direction, optional extra distance predicates, an output operation and a strand flag. exec
 * unpacks the two bags and builds a joiner with an id derived from both samples. It then registers
 * the extra predicates, runs the scan chosen by the main predicate and returns the joined regions
 * as a bag. outputSchema describes that bag to Pig.
 */
package DorroFen;

import Core.GenometricJoiner;
import Core.PredicateDistanceGreaterThanValue;
import Core.PredicateDistanceLessThanValue;

import Interface.JoinPredicate;
import Interface.Region;

import Structures.PigSample;

import java.util.ArrayList;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Genometric join: input {(region-dbag, region-dbag)}. The result is a bag of
 * joined regions, with items in the form (id, region, value). The region items
 * are in the form (chr, left, right, strand).
 *
 */
public class Join extends EvalFunc<DataBag> {
    /**
     * Distance bounds passed to the joiner scan; for firstAfter predicates both hold the same
     * maximum distance.
     */
    private Integer left_offset;
    private Integer right_offset;
    /**
     * Read from params[1] for the firstAfter and minDistance predicates.
     */
    private Integer numberOfRegions;
    private boolean stranded;
    private GenometricJoiner.JoinRegionOp operation;
    private String main_predicate;
    private List<JoinPredicate> other_predicates;
    /**
     * Limits which side the scan searches; it is ANY unless a parameter narrows it, and null in
     * the no-argument constructor.
     */
    private GenometricJoiner.DirectionOption direction;

    private static final Logger logger = LoggerFactory.getLogger(Join.class);

    /**
     * Defaults to an intersection join with zero offsets and no extra predicates; stranded stays
     * false.
     */
    public Join() {
        this.left_offset = 0;
        this.right_offset = 0;
        this.operation = GenometricJoiner.JoinRegionOp.INTERSECTION;
        this.main_predicate = "distanceLessThan";
        this.other_predicates = new ArrayList<>();
    }

    /**
     * params[0] names the main predicate. The last entry is always the strand flag and the one
     * before it the join operation, whatever the list length. For example, {"firstAfterUpstream",
     * "3", "1000", "and", "stranded"} gives 3 regions, offsets of 1000, LEFT_ONLY, INTERSECTION
     * and strand matching.
     */
    public Join(String... params) {
        main_predicate = params[0];

        direction = GenometricJoiner.DirectionOption.ANY;

        //case firstAfter: params[1] is numberOfRegions and params[2] is maxDistance
        if (main_predicate.startsWith("firstAfter")) {
            this.numberOfRegions = Integer.parseInt(params[1]);
            left_offset = right_offset = Integer.parseInt(params[2]);
            if (main_predicate.equals("firstAfterUpstream")) {
                direction = GenometricJoiner.DirectionOption.LEFT_ONLY;
            }
            if (main_predicate.equals("firstAfterDownstream")) {
                direction = GenometricJoiner.DirectionOption.RIGHT_ONLY;
            }
        } else
            //case minDistance: params[1] is numberOfRegions
            if (main_predicate.equals("minDistance")) {
                this.numberOfRegions = Integer.parseInt(params[1]);
            } else {
                // Here params[1] and params[2] are the left and right offsets. NONE sets that
                // offset to 0 and limits the scan to the other side: {"distanceLessThan", "NONE",
                // "500", "and", "x"} gives left 0, right 500 and RIGHT_ONLY. If both are NONE, the
                // right check runs last, so the direction ends as LEFT_ONLY.
                if (!params[1].equals("NONE")) {
                    this.left_offset = Integer.parseInt(params[1]);
                } else {
                    this.left_offset = 0;
                    direction = GenometricJoiner.DirectionOption.RIGHT_ONLY;

                }

                if (!params[2].equals("NONE")) {
                    this.right_offset = Integer.parseInt(params[2]);
                } else {
                    this.right_offset = 0;
                    direction = GenometricJoiner.DirectionOption.LEFT_ONLY;
                }
            }

        other_predicates = new ArrayList<>();

        //optional parameter
        if (params.length > 5) {
            int other_left = 0;
            int other_right = 0;

            if (!params[4].equals("NONE")) {
                other_left = Integer.parseInt(params[4]);
            }

            if (!params[5].equals("NONE")) {
                other_right = Integer.parseInt(params[5]);
            }

            switch (params[3]) {
                case "distanceLessThan":
                    PredicateDistanceLessThanValue p1 = new PredicateDistanceLessThanValue(other_left, other_right);
                    this.other_predicates.add(p1);
                    break;
                case "distanceGreaterThan":
                    PredicateDistanceGreaterThanValue p2 = new PredicateDistanceGreaterThanValue(other_left, other_right);
                    this.other_predicates.add(p2);
                    break;
            }
        }

        if (params[params.length - 1].equals("stranded")) {
            this.stranded = true;
        } else {
            this.stranded = false;
        }

        // Both "or" and "con" map to CONNECTION; any value not listed leaves operation unset.
        switch (params[params.length - 2]) {
            case "and":
                this.operation = GenometricJoiner.JoinRegionOp.INTERSECTION;
                break;
            case "or":
            case "con":
                this.operation = GenometricJoiner.JoinRegionOp.CONNECTION;
                break;
            case "r1":
                this.operation = GenometricJoiner.JoinRegionOp.LEFT;
                break;
            case "r2":
                this.operation = GenometricJoiner.JoinRegionOp.RIGHT;
                break;
            case "project_r1":
                this.operation = GenometricJoiner.JoinRegionOp.PROJECT_LEFT;
                break;
            case "project_r2":
                this.operation = GenometricJoiner.JoinRegionOp.PROJECT_RIGHT;
                break;
            case "project_r1_distinct":
                this.operation = GenometricJoiner.JoinRegionOp.PROJECT_LEFT_DISTINCT;
                break;
            case "project_r2_distinct":
                this.operation = GenometricJoiner.JoinRegionOp.PROJECT_RIGHT_DISTINCT;
                break;
            case "r1_distinct":
                this.operation = GenometricJoiner.JoinRegionOp.LEFT_DISTINCT;
                break;
            case "r2_distinct":
                this.operation = GenometricJoiner.JoinRegionOp.RIGHT_DISTINCT;
                break;
        }
    }

    @Override
    public DataBag exec(Tuple input) {
        // Expects one tuple whose first field is a tuple of the two region bags.
        if (input == null || input.size() == 0) {
            return null;
        }

        try {
            //********** LOAD THE SAMPLES
            DataBag regions_1 = (DataBag) ((Tuple) input.get(0)).get(0);
            DataBag regions_2 = (DataBag) ((Tuple) input.get(0)).get(1);

            PigSample data_regions_1 = new PigSample();
            PigSample data_regions_2 = new PigSample();

            data_regions_1.addAll(regions_1);
            data_regions_2.addAll(regions_2);

            // Unlike Difference, an empty sample on either side gives null.
            if (data_regions_1.isEmpty() || data_regions_2.isEmpty()) {
                return null;
            }

            // The new id is computed from the ids of the first region in each sample.
            Region t1 = data_regions_1.iterator().next();
            Region t2 = data_regions_2.iterator().next();

            long newId;
            newId = Utils.getNewId(t1.getId(), t2.getId());

            // **** Create GenometricJoiner
            GenometricJoiner gj = new GenometricJoiner(data_regions_1, data_regions_2, newId);

            // **** Define predicate
            for (JoinPredicate p : this.other_predicates) {
                // Extra predicates are added to the joiner before any scan runs.
                gj.addPredicate(p);
            }

            switch (this.main_predicate) {
                case "distanceLessThan":
                    gj.scanDistanceLessThan(this.left_offset, this.right_offset, this.operation, stranded);
                    break;
                case "minDistance":
                    // minDistance passes fixed bounds of -2 instead of the parsed offsets.
                    gj.scanMinDistance(-2, -2, direction, this.operation, stranded);
                    break;
                case "firstAfter":
                case "firstAfterDownstream":
                case "firstAfterUpstream":
                    // All three firstAfter variants share this call and differ only in the
                    // direction set by the constructor.
                    gj.scanMinDistance(left_offset, right_offset, direction, this.operation, stranded);
                    break;
                default:
                    // Any other main predicate throws, and the catch below turns that into a
                    // logged error and a null result.
                    throw new UnsupportedOperationException("Unkwon predicate.");
            }

            PigSample results = (PigSample) gj.getResults();
            return results.toBag();
        } catch (Exception e) {
            // Errors are logged with their stack trace and null is returned instead of throwing.
            logger.error("DorroFen.Join: error - " + e.getMessage(), e);
            return null;
        }

    }

    /**
     * Declares output_bag as a bag of (id, region (chr, left, right, strand), value) tuples; a
     * failure is logged and gives null.
     */
    @Override
    public Schema outputSchema(Schema input) {
        try {
            ArrayList<Schema.FieldSchema> fieldsForCoord = new ArrayList<>();
            fieldsForCoord.add(new Schema.FieldSchema("chr", DataType.CHARARRAY));
            fieldsForCoord.add(new Schema.FieldSchema("left", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("right", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));

            Schema coordinatesSchema = new Schema(fieldsForCoord);
            ArrayList<Schema.FieldSchema> fields = new ArrayList<>();
            fields.add(new Schema.FieldSchema("id", DataType.LONG));
            fields.add(new Schema.FieldSchema("region", coordinatesSchema, DataType.TUPLE));
            fields.add(new Schema.FieldSchema("value", DataType.TUPLE));

            Schema region_schema = new Schema(fields);
            Schema.FieldSchema tuples_schema = new Schema.FieldSchema("items", region_schema, DataType.TUPLE);
            Schema bagSchema = new Schema(tuples_schema);
            Schema.FieldSchema bagFs = new Schema.FieldSchema("output_bag", bagSchema, DataType.BAG);

            return new Schema(bagFs);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
