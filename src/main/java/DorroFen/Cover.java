/*
 * Computes the cover or summit of a group of genomic regions as a Pig UDF. exec reads a group id,
 * a sample count, a bag of regions and an optional bag of extra regions. It splits the regions by
 * strand into up to three CoverSplitter instances that share the parsed accumulation bounds,
 * similarity bounds and aggregate operations. It runs the chosen algorithm on each, merges their
 * outputs and can drop regions that differ only by strand. It returns the region bag together with
 * four totals.
 */
package DorroFen;

import Core.GenometricTools;

import Interface.Region;
import Interface.Sample;

import Structures.PigRegion;
import Structures.PigSample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import org.apache.pig.EvalFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cover extends EvalFunc<Tuple> {

    /**
     * Chooses which CoverSplitter algorithm exec runs; the flat flag then picks the plain or the
     * _Flat variant of it.
     */
    public enum Type {
        COVER,
        SUMMIT
    }
    /**
     * Raw accumulation bounds, parsed again on each exec call. Each is "any", "all", "all"
     * followed by +N or -N, or a plain integer.
     */
    public String param_min;
    public String param_max;
    /**
     * True only when the constructor argument is exactly "merge".
     */
    public boolean merge;
    /**
     * When true, exec calls Cover_Flat or Summit_Flat instead of Cover or Summit.
     */
    public boolean flat;
    /**
     * Similarity bounds passed unchanged to every splitter; a constructor argument of "none" gives
     * 0 for the minimum and 1 for the maximum.
     */
    public float min_Similarity_index;
    public float max_Similarity_index;
    /**
     * When false, every regular region is given strand "*" and exec builds only the
     * undefined-strand splitter.
     */
    private boolean stranded;
    /**
     * Only takes effect when the outputs of the positive and negative splitters are merged into
     * the result.
     */
    public boolean removeDuplications = true;

    /**
     * Parallel lists: operations.get(i) is paired with operationIndexes.get(i), and both lists are
     * handed to every splitter.
     */
    private ArrayList<String> operations;
    private ArrayList<Integer> operationIndexes;
    private static final Logger logger = LoggerFactory.getLogger(Cover.class);

    /**
     * Walks the merged output and groups consecutive regions that differ only in strand from the
     * first region of the current group. Each group is reduced by _manageMultiStrandResult, and
     * the last group is flushed after the loop. Only adjacent duplicates are merged, so the result
     * depends on the order of the input. Example: A*, A+, B- gives the groups {A*, A+} and {B-},
     * and the output is A*, B-.
     */
    private Sample removeStrandDuplication(Sample output) {
        Sample toRet = new PigSample();
        Sample temp = new PigSample();
        for (Region current : output) {
            if (temp.isEmpty() || GenometricTools.regionsAreOnlyStrandDifferent(current, temp.iterator().next())) {
                temp.add(current);
                continue;
            }
            _manageMultiStrandResult(temp, toRet);
            temp = new PigSample();
            temp.add(current);
        }
        _manageMultiStrandResult(temp, toRet);
        return toRet;
    }

    /**
     * Reduces a group of strand variants. A single region is kept. For a pair, the "*" region is
     * kept (r1 if both are "*"); if neither is "*", both are kept. For a triple, the first "*" in
     * order is kept, otherwise r3. Groups of size 0 or above 3 add nothing.
     */
    private void _manageMultiStrandResult(Sample temp, Sample result) {
        int size = (int) temp.size();
        Region r1;
        Iterator<Region> it = temp.iterator();
        switch (size) {
            case 1:
                result.add(it.next());
                break;
            case 2:
                Region r2;
                r1 = it.next();
                r2 = it.next();
                boolean hasUndefinedStrand = r1.getStrand().equals("*") || r2.getStrand().equals("*");
                if (hasUndefinedStrand) {
                    if (r1.getStrand().equals("*")) {
                        result.add(r1);
                    } else {
                        result.add(r2);
                    }
                } else {
                    result.add(r1);
                    result.add(r2);
                }
                break;
            case 3:
                r1 = it.next();
                r2 = it.next();
                Region r3 = it.next();
                if (r1.getStrand().equals("*")) {
                    result.add(r1);
                } else if (r2.getStrand().equals("*")) {
                    result.add(r2);
                } else {
                    result.add(r3);
                }
                break;
        }
    }

    /**
     * Returns Long.MIN_VALUE, because the loop condition needs candidate to be above
     * Long.MIN_VALUE, which the starting value is not.
     */
    private long findCandidateSpecialId(Set<Long> normalIds) {
        long candidate = Long.MIN_VALUE;
        while (candidate > Long.MIN_VALUE && normalIds.contains(candidate)) {
            candidate--;
        }
        return candidate;
    }

    /**
     * Read by the switch in exec; it defaults to COVER.
     */
    protected Type functionType = Type.COVER;

    /**
     * Parses jacMin and jacMax as floats unless they are "none". Any other non-numeric text throws
     * NumberFormatException here. This constructor leaves the object stranded and with no
     * aggregate operations.
     */
    public Cover(String minAcc, String maxAcc, String jacMin, String jacMax,
            String isMerge, String isFlat) {
        this.param_max = maxAcc;
        this.param_min = minAcc;
        if (jacMin.equals("none")) {
            min_Similarity_index = 0.0f;
        } else {
            min_Similarity_index = Float.parseFloat(jacMin);
        }
        if (jacMax.equals("none")) {
            max_Similarity_index = 1;
        } else {
            max_Similarity_index = Float.parseFloat(jacMax);
        }
        this.merge = isMerge.equals("merge");
        this.flat = isFlat.equals("flat");
        this.stranded = true;
        operations = new ArrayList<String>();
        operationIndexes = new ArrayList<Integer>();
    }

    /**
     * Also reads operationsAndIndexes as whitespace-separated pairs of a name and an int. For
     * example, "a 2 b 3" gives operations [a, b] and indexes [2, 3]. A name with no integer after
     * it makes nextInt throw.
     */
    public Cover(String minAcc, String maxAcc, String jacMin, String jacMax,
            String isMerge, String isFlat, String operationsAndIndexes) {
        this.param_max = maxAcc;
        this.param_min = minAcc;
        if (jacMin.equals("none")) {
            min_Similarity_index = 0.0f;
        } else {
            min_Similarity_index = Float.parseFloat(jacMin);
        }
        if (jacMax.equals("none")) {
            max_Similarity_index = 1;
        } else {
            max_Similarity_index = Float.parseFloat(jacMax);
        }
        this.merge = isMerge.equals("merge");
        this.flat = isFlat.equals("flat");
        this.stranded = true;
        operations = new ArrayList<String>();
        operationIndexes = new ArrayList<Integer>();

        Scanner opScn = new Scanner(operationsAndIndexes);
        while (opScn.hasNext()) {
            operations.add(opScn.next());
            operationIndexes.add(opScn.nextInt());
        }
    }

    /**
     * Same as the previous constructor, but strand handling is on only when isStranded is exactly
     * "stranded".
     */
    public Cover(String minAcc, String maxAcc, String jacMin, String jacMax,
            String isMerge, String isFlat, String operationsAndIndexes,
            String isStranded) {
        this.param_max = maxAcc;
        this.param_min = minAcc;
        if (jacMin.equals("none")) {
            min_Similarity_index = 0.0f;
        } else {
            min_Similarity_index = Float.parseFloat(jacMin);
        }
        if (jacMax.equals("none")) {
            max_Similarity_index = 1;
        } else {
            max_Similarity_index = Float.parseFloat(jacMax);
        }
        this.merge = isMerge.equals("merge");
        this.flat = isFlat.equals("flat");
        this.stranded = isStranded.equals("stranded");
        operations = new ArrayList<String>();
        operationIndexes = new ArrayList<Integer>();

        Scanner opScn = new Scanner(operationsAndIndexes);
        while (opScn.hasNext()) {
            operations.add(opScn.next());
            operationIndexes.add(opScn.nextInt());
        }
    }

    /**
     * Input fields are read as 0 = new id (Long), 1 = sample count (Long, read only for "all"
     * bounds), 2 = bag of regions, and an optional 3 = bag of special regions.
     */
    @Override
    public Tuple exec(Tuple input) throws IOException {
        try {
            boolean onlyUndefinedStrand = true;
            Long newId = (Long) input.get(0);
            DataBag allRegions = (DataBag) input.get(2);
            long size = allRegions.size();
            DataBag specialRegions = null;
            if (input.size() == 4) {
                specialRegions = (DataBag) input.get(3);
                size += specialRegions.size();
            }

            // Returns null when both bags are empty, before any bound is parsed or any splitter is
            // built.
            if (size == 0) {
                return null;
            }

            String min = param_min;
            String max = param_max;
            int _min, _max;

            // Resolves the minimum accumulation. "all-1" with a sample count of 5 gives 4, and
            // "all+2" gives 7. replace strips every occurrence of the sign, and a non-numeric
            // remainder throws NumberFormatException, which the catch below turns into null.
            if (min.equals("any")) {
                _min = 1;
            } else if (min.equals("all")) {
                _min = ((Long) input.get(1)).intValue();
            } else if (min.startsWith("all")) {
                _min = ((Long) input.get(1)).intValue();
                min = min.replace("all", "");
                if (min.startsWith("-")) {
                    min = min.replace("-", "");
                    _min = _min - Integer.parseInt(min);
                } else if (min.startsWith("+")) {
                    min = min.replace("+", "");
                    _min = _min + Integer.parseInt(min);
                }
            } else {
                _min = Integer.parseInt(min);
            }

            // "any" as the maximum becomes Integer.MAX_VALUE, so no upper limit applies. The other
            // forms resolve the same way as the minimum.
            if (max.equals("any")) {
                _max = Integer.MAX_VALUE;
            } else if (max.equals("all")) {
                _max = ((Long) input.get(1)).intValue();
            } else if (max.startsWith("all")) {
                _max = ((Long) input.get(1)).intValue();
                max = max.replace("all", "");
                if (max.startsWith("-")) {
                    max = max.replace("-", "");
                    _max = _max - Integer.parseInt(max);
                } else if (max.startsWith("+")) {
                    max = max.replace("+", "");
                    _max = _max + Integer.parseInt(max);
                }
            } else {
                _max = Integer.parseInt(max);
            }

            System.out.println("Params are min " + _min + " max " + _max);
            PigSample undefinedStrandList = new PigSample();
            PigSample positiveStrandList = new PigSample();
            PigSample negativeStrandList = new PigSample();

            // normalIds collects the ids of the regular regions. specialIdsTemp collects the
            // distinct original ids of the special regions. specialIds holds the single id that
            // replaces all of those.
            Set<Long> normalIds = new TreeSet<Long>();
            Set<Long> specialIds = new TreeSet<Long>();
            Set<Long> specialIdsTemp = new TreeSet<Long>();

            long totalRegionsNumber = allRegions.size();
            // The span from minStart to maxStop is computed only from the regular regions and is
            // passed to every splitter.
            int maxStop = 0;
            int minStart = Integer.MAX_VALUE;

            for (Object o : allRegions) {
                Tuple t = (Tuple) o;
                PigRegion r = new PigRegion(t);
                maxStop = Math.max(maxStop, r.getRightEnd());
                minStart = Math.min(minStart, r.getLeftEnd());
                normalIds.add(r.getId());
                // Without strand handling, the strand is overwritten with "*" so that every
                // regular region lands in one list.
                if (!stranded) {
                    r.setStrand("*");
                    undefinedStrandList.add(r);
                } else {
                    switch (r.getStrand()) {
                        case "+":
                            positiveStrandList.add(r);
                            onlyUndefinedStrand = false;
                            break;
                        case "-":
                            negativeStrandList.add(r);
                            onlyUndefinedStrand = false;
                            break;
                        // A region on any other strand is copied, with its values, into both the
                        // positive and the negative list, and the original also goes to the
                        // undefined list. It therefore takes part in all three splitters.
                        default:
                            PigRegion rPos = new PigRegion(r);
                            rPos.setValues(r.getValues());
                            rPos.setStrand("+");
                            PigRegion rNeg = new PigRegion(r);
                            rNeg.setValues(r.getValues());
                            rNeg.setStrand("-");
                            positiveStrandList.add(rPos);
                            negativeStrandList.add(rNeg);
                            undefinedStrandList.add(r);
                            break;
                    }
                }
            }
            // All special regions get this id, so each splitter sees them as a single sample
            // identified by specialIds.
            long specialId = findCandidateSpecialId(normalIds);
            int specialSamplesNumber = 0;
            if (specialRegions != null) {
                specialIds.add(specialId);
                totalRegionsNumber += specialRegions.size();
                for (Object o : specialRegions) {
                    Tuple t = (Tuple) o;
                    PigRegion r = new PigRegion(t);
                    specialIdsTemp.add(r.getId());
                    // The original id is recorded in specialIdsTemp before it is overwritten.
                    r.setId(specialId);
                    if (!stranded) {
                        undefinedStrandList.add(r);
                    } else {
                        switch (r.getStrand()) {
                            case "+":
                                positiveStrandList.add(r);
                                onlyUndefinedStrand = false;
                                break;
                            case "-":
                                negativeStrandList.add(r);
                                onlyUndefinedStrand = false;
                                break;
                            default:
                                PigRegion rPos = new PigRegion(r);
                                rPos.setValues(r.getValues());
                                rPos.setStrand("+");
                                PigRegion rNeg = new PigRegion(r);
                                rNeg.setValues(r.getValues());
                                rNeg.setStrand("-");
                                positiveStrandList.add(rPos);
                                negativeStrandList.add(rNeg);
                                undefinedStrandList.add(r);

                                break;
                        }
                    }
                }
            }
            specialSamplesNumber = specialIdsTemp.size();
            logger.info("Total number of regions is " + totalRegionsNumber + ". "
                    + "Regions are in the range " + minStart + "-" + maxStop);
            CoverSplitter ciPos = null;
            CoverSplitter ciNeg = null;
            CoverSplitter ciUnd = null;
            // Three splitters are built only when stranded and at least one region was "+" or "-".
            // Otherwise only ciUnd exists. The special-id list is passed only when a special bag
            // was present.
            if (stranded && !onlyUndefinedStrand) {
                if (specialIds.isEmpty()) {
                    System.out.println(undefinedStrandList.size() + " "
                            + negativeStrandList.size() + " " + positiveStrandList.size());
                    ciUnd = new CoverSplitter(undefinedStrandList, _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                    ciNeg = new CoverSplitter(negativeStrandList, _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                    ciPos = new CoverSplitter(positiveStrandList, _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                } else {
                    ciUnd = new CoverSplitter(undefinedStrandList, new ArrayList<Long>(specialIds), _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                    ciNeg = new CoverSplitter(negativeStrandList, new ArrayList<Long>(specialIds), _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                    ciPos = new CoverSplitter(positiveStrandList, new ArrayList<Long>(specialIds), _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                }
                // The positive and negative splitters get the id here, and ciUnd gets it after the
                // branch for both paths.
                ciPos.setNewId(newId);
                ciNeg.setNewId(newId);

            } else {
                if (specialIds.isEmpty()) {
                    ciUnd = new CoverSplitter(undefinedStrandList, _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                } else {
                    ciUnd = new CoverSplitter(undefinedStrandList, new ArrayList<Long>(specialIds), _min, _max, min_Similarity_index, max_Similarity_index, minStart, maxStop);
                }
            }
            ciUnd.setNewId(newId);
            // Each splitter receives the same operation and index lists.
            ciUnd.addAggregate(operations);
            ciUnd.addAggregateValueIndexes(operationIndexes);
            if (ciNeg != null) {
                ciNeg.addAggregate(operations);
                ciNeg.addAggregateValueIndexes(operationIndexes);
            }
            if (ciPos != null) {
                ciPos.addAggregate(operations);
                ciPos.addAggregateValueIndexes(operationIndexes);
            }
            // Runs the selected algorithm on ciUnd, and on the strand splitters only when they
            // exist and strand data was seen.
            switch (functionType) {
                case COVER:
                    if (!flat) {

                        ciUnd.Cover();
                        if (!onlyUndefinedStrand && ciNeg != null && ciPos != null) {
                            ciNeg.Cover();
                            ciPos.Cover();
                        }
                    } else {

                        ciUnd.Cover_Flat();
                        if (!onlyUndefinedStrand && ciNeg != null && ciPos != null) {
                            ciNeg.Cover_Flat();
                            ciPos.Cover_Flat();
                        }
                    }
                    break;
                case SUMMIT:
                    if (!flat) {

                        ciUnd.Summit();
                        if (!onlyUndefinedStrand && ciNeg != null && ciPos != null) {
                            ciNeg.Summit();
                            ciPos.Summit();
                        }
                    } else {
                        ciUnd.Summit_Flat();
                        if (!onlyUndefinedStrand && ciNeg != null && ciPos != null) {
                            ciNeg.Summit_Flat();
                            ciPos.Summit_Flat();
                        }
                    }
                    break;
            }
            // Starts from the undefined-strand result and appends the negative and then the
            // positive results. Strand deduplication runs only on this merged list.
            PigSample output = (PigSample) ciUnd.getOutPut();
            if (!onlyUndefinedStrand && ciNeg != null && ciPos != null) {
                output.addAll(ciNeg.getOutPut());
                output.addAll(ciPos.getOutPut());
                if (removeDuplications) {
                    output = (PigSample) removeStrandDuplication(output);
                }
            }
            DataBag outBag = output.toBag();
            long totalIntersectionRegionsInBp;
            long totalUnionRegionsInBp;
            long totalIntersectionRegionsCount;

            // The strand splitters both contain copies of the undefined-strand regions, so the
            // undefined splitter's figure is subtracted once. For example, positive 100 + negative
            // 80 - undefined 30 gives 150.
            if (stranded && !onlyUndefinedStrand) {
                totalIntersectionRegionsInBp = ciPos.getTotal_intersection_regions_in_bp()
                        + ciNeg.getTotal_intersection_regions_in_bp() - ciUnd.getTotal_intersection_regions_in_bp();
                totalUnionRegionsInBp = ciPos.getTotal_union_regions_in_bp()
                        + ciNeg.getTotal_union_regions_in_bp() - ciUnd.getTotal_union_regions_in_bp();
                totalIntersectionRegionsCount = ciPos.getTotal_intersection_regions_count()
                        + ciNeg.getTotal_intersection_regions_count() - ciUnd.getTotal_intersection_regions_count();
            } else {
                totalIntersectionRegionsInBp = ciUnd.getTotal_intersection_regions_in_bp();
                totalUnionRegionsInBp = ciUnd.getTotal_union_regions_in_bp();
                totalIntersectionRegionsCount = ciUnd.getTotal_intersection_regions_count();

            }
            // Positions match outputSchema: bag, intersection bp, union bp, intersection count,
            // and then the total number of input regions, including special ones.
            Tuple outTuple = TupleFactory.getInstance().newTuple(5);
            outTuple.set(0, outBag);
            outTuple.set(1, totalIntersectionRegionsInBp);
            outTuple.set(2, totalUnionRegionsInBp);
            outTuple.set(3, totalIntersectionRegionsCount);
            outTuple.set(4, totalRegionsNumber);
            return outTuple;

        } catch (ExecException | NumberFormatException ex) {
            logger.error("Error in cover: ", ex);
            return null;
        }

    }

    /**
     * Declares a single tuple "result". Its bag holds tuples of id, region (chr, left, right,
     * strand) and value, followed by four long totals. Any exception while building the schema
     * yields null.
     */
    @Override
    public Schema outputSchema(Schema input) {
        try {
            ArrayList<Schema.FieldSchema> fieldsForCoord = new ArrayList<Schema.FieldSchema>();
            fieldsForCoord.add(new Schema.FieldSchema("chr", DataType.CHARARRAY));
            fieldsForCoord.add(new Schema.FieldSchema("left", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("right", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));
            Schema coordinatesSchema = new Schema(fieldsForCoord);
            ArrayList<Schema.FieldSchema> fields = new ArrayList<Schema.FieldSchema>();
            fields.add(new Schema.FieldSchema("id", DataType.LONG));
            fields.add(new Schema.FieldSchema("region", coordinatesSchema, DataType.TUPLE));
            fields.add(new Schema.FieldSchema("value", DataType.TUPLE));
            Schema region_schema = new Schema(fields);
            Schema.FieldSchema tuples_schema = new Schema.FieldSchema("items", region_schema, DataType.TUPLE);
            Schema bagSchema = new Schema(tuples_schema);
            ArrayList<Schema.FieldSchema> finalSchemaFields = new ArrayList<Schema.FieldSchema>();
            finalSchemaFields.add(new Schema.FieldSchema("regionsBag", bagSchema, DataType.BAG));
            finalSchemaFields.add(new Schema.FieldSchema("intersection_regions_in_bp", DataType.LONG));
            finalSchemaFields.add(new Schema.FieldSchema("union_regions_in_bp", DataType.LONG));
            finalSchemaFields.add(new Schema.FieldSchema("intersection_regions_count", DataType.LONG));
            finalSchemaFields.add(new Schema.FieldSchema("union_regions_count", DataType.LONG));
            Schema finalSchema = new Schema(finalSchemaFields);
            Schema.FieldSchema tupleToRet = new Schema.FieldSchema("result",
                    finalSchema, DataType.TUPLE);
            return new Schema(tupleToRet);
        } catch (Exception e) {
            return null;
        }

    }

}
