/*
 * Builds a sorted list of coordinate blocks for each strand bucket and chromosome from the input
 * regions, then scans it for intervals where the number of overlapping regions lies in the
 * accepted range. Cover, Flat and Cover_Flat report each run of in-range counts, while Summit and
 * Summit_Flat report the stretch after a rise in count, up to the block where the count drops.
 * Each candidate interval must pass a similarity check (intersection length over union length)
 * and, when IDs were given, a check that every listed ID is present. An output region then gets
 * that similarity, any requested aggregates and a strand. Scans and checks pass the current
 * interval through the _w_ fields, and running totals feed the global Jaccard getters.
 */
package Core;

import Interface.Region;
import Interface.Sample;

import Structures.GMQLBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.pig.backend.executionengine.ExecException;

public class CoverIndexer {

    /**
     * Outer list index is the strand bucket (0 "+", 1 "-", 2 anything else); each map goes from
     * chromosome to blocks kept sorted by coordinate.
     */
    private final ArrayList<HashMap<String, ArrayList<BLOCK>>> block;
    /**
     * Running totals over every reported interval, read back by the Jaccard and count getters.
     */
    private int _total_intersection_regions_in_bp = 0;
    private int _total_union_regions_in_bp = 0;
    private int _total_intersection_regions_count = 0;
    private final Sample _input;
    private Sample _output;
    /**
     * Null when the first constructor is used; it is then read nowhere, because ids_HT stays
     * empty.
     */
    private final ArrayList<Long> _ids;
    private final int min_Acc;
    private final int max_Acc;
    private final float min_SI;
    private final float max_SI;
    private final GMQLBuilder rb;
    /**
     * Every output region gets this ID; callers may set it before running a scan.
     */
    public long newId = -1;
    /**
     * One flag per required ID, set to true when that ID is found inside the interval being
     * checked.
     */
    private final HashMap<Long, Boolean> ids_HT = new HashMap<>();
    /**
     * False reports the intersection (block coordinates); true reports the union of the regions
     * touching the interval's end blocks.
     */
    private boolean _report_flat;
    /**
     * Working state: the strand, chromosome and block range of the interval under test, set by the
     * scan before it calls _Check_2nd_Level_Constraints.
     */
    private byte _w_region_strand;
    private String _w_chr;
    private int _w_inter_start;
    private int _w_inter_stop;
    /**
     * Parallel lists: entry i names an aggregate function and aggregateValueIndexes entry i the
     * region value it reads. Both must be filled before a scan, and each result is appended to
     * output regions in this order.
     */
    public ArrayList<String> aggregateFunctions;
    public ArrayList<Integer> aggregateValueIndexes;

public CoverIndexer(Sample input, int minAcc, int maxAcc, float min_Similarity_index, float max_Similarity_index){
    block = new ArrayList<>(); _ids = null; min_Acc = minAcc; max_Acc = maxAcc; min_SI = min_Similarity_index;
    max_SI = max_Similarity_index; _input = input; aggregateFunctions = new ArrayList<>();
    aggregateValueIndexes = new ArrayList<>();
    // The builder is made from the first input region when there is one, otherwise with no
    // argument.
    if (!input.isEmpty())
        rb = new GMQLBuilder(input.iterator().next());
    else
        rb = new GMQLBuilder();
}

    public CoverIndexer(Sample input, ArrayList<Long> IDs, int minAcc, int maxAcc, float min_Similarity_index, float max_Similarity_index) {
        block = new ArrayList<>(); _ids = IDs; min_Acc = minAcc; max_Acc = maxAcc; min_SI = min_Similarity_index;
        max_SI = max_Similarity_index; _input = input; aggregateFunctions = new ArrayList<>();
        aggregateValueIndexes = new ArrayList<>();
        if (!input.isEmpty())
            rb = new GMQLBuilder(input.iterator().next());
        else
            rb = new GMQLBuilder();
        // Every required ID starts unseen; with an empty list no ID constraint applies.
        for (Long id : _ids) ids_HT.put(id, false);
    }

    /**
     * Each public entry point builds the index before scanning, so a second call on the same
     * instance inserts the input regions into the same buckets again.
     */
    public void Cover() throws ExecException {
        _Create_index(); _report_flat = false; _Cover();
    }

    private void _Cover() throws ExecException {
        _output = rb.getNewSample();
        // Holds the start block and its count while a run is open; -1 in the count slot means no
        // run is open.
        int[] int_region = {-1, -1};
        for (byte region_strand = 0; region_strand < 3; region_strand++) {
            _w_region_strand = region_strand;
            for (String chr : block.get(region_strand).keySet()) {
                _w_chr = chr;
                for (int k = 0; k < block.get(region_strand).get(chr).size(); k++) {
                    // Entries minus the stops recorded at this block gives the regions still open
                    // past this coordinate. For A [10,20] then B [5,30] the blocks are 5:{start
                    // B}=1, 10:{start A, span B}=2, 20:{stop A, span B}-1=1, 30:{stop B}-1=0.
                    byte index_count = (byte) (block.get(region_strand).get(chr).get(k).block_regions.size() - block.get(region_strand).get(chr).get(k).introduced_stop_counts);
                    // The first in-range block opens a run, and further in-range blocks keep it
                    // open.
                    if (int_region[1] == -1 && (index_count >= min_Acc && index_count <= max_Acc)) {
                        int_region[0] = k; int_region[1] = index_count;
                    } else if (int_region[1] != -1 && (index_count < min_Acc || index_count > max_Acc)) {
                        // The run ends at the first out-of-range block. With min_Acc=max_Acc=2 in
                        // the example above, block 10 opens it and block 20 closes it, giving
                        // interval 10..20.
                        _w_inter_start = int_region[0]; _w_inter_stop = k; _Check_2nd_Level_Constraints();
                        int_region[0] = -1; int_region[1] = -1;
                    }
                }
            }
        }
    }

    public void Flat() throws ExecException {
        _Create_index(); _report_flat = true; _Cover();
    }

    public void Cover_Flat() throws ExecException {
        _Create_index(); _report_flat = true; _Cover();
    }

    /**
     * Same summit scan as Summit, but reports union coordinates.
     */
    public void Summit_Flat() throws ExecException {
        _Create_index(); _report_flat = true; _Summit();
    }

    public void Summit() throws ExecException {
        _Create_index(); _report_flat = false; _Summit();
    }

    /**
     * Reports only the stretch that starts at a rise in count and ends where the count falls, so a
     * plateau keeps the run open. With counts 1,2,3,2,1 and range 1..5, the run restarts at each
     * rise and one interval is reported, from the block with 3 to the next block.
     */
    private void _Summit() {
        _output = rb.getNewSample(); int[] int_region = {-1, -1};
        for (byte region_strand = 0; region_strand < 3; region_strand++) {
             _w_region_strand = region_strand;
            for (String chr : block.get(region_strand).keySet()) {
                _w_chr = chr;
                byte pre_index_count = 0;
                for (int k = 0; k < block.get(region_strand).get(chr).size(); k++) {
                    byte index_count = (byte) (block.get(region_strand).get(chr).get(k).block_regions.size() - block.get(region_strand).get(chr).get(k).introduced_stop_counts);
                    // A run opens when no run is open (count slot -1). It also restarts, with the
                    // earlier start dropped unreported, when the count climbs above both the open
                    // run's count and the previous block's count while staying in range.
                    if (int_region[1] < index_count && (index_count > pre_index_count) && (index_count >= min_Acc && index_count <= max_Acc)) {
                        int_region[0] = k; int_region[1] = index_count;
                    } else if (int_region[1] > index_count ||
                            (int_region[1] < index_count
                                    && (index_count < min_Acc || index_count > max_Acc) && int_region[1] != -1)) {
                        // Closes on a drop below the run's count, or on a rise that leaves the
                        // accepted range.
                        _w_inter_start = int_region[0]; _w_inter_stop = k; _Check_2nd_Level_Constraints();
                        int_region[0] = -1; int_region[1] = -1;
                    }
                    // Reset per chromosome, so the first block of each chromosome is compared with
                    // 0.
                    pre_index_count = index_count;
                }
            }
        }
    }

    // Region entry types: 1 = region starts here, 2 = region spans this block, 3 = region stops here
    private void _Create_index() {
        // Adds the three strand buckets that every later lookup by strand byte relies on.
        for (byte s = 0; s < 3; s++) {
            HashMap<String, ArrayList<BLOCK>> t_Block = new HashMap<>(); block.add(t_Block);
        }
        for (Region r : _input) {
            byte region_strand = convert_strand_to_byte(r.getStrand());
            String region_chr = r.getChromosome(); int insert_index = 0; boolean duplication_detected = false;
            if (!block.get(region_strand).containsKey(region_chr))
                block.get(region_strand).put(region_chr, new ArrayList<>());
            int block_count = block.get(region_strand).get(region_chr).size();
            int s = 0, e = block_count; List<BLOCK_Data> ts = new ArrayList<>();
            // The new start block always lists the region itself as type 1.
            ts.add(new BLOCK_Data((byte) 1, r));
            // binary search for the position of the region's left end
            while (true) {
                // Bisects for the first block whose coordinate is not below the left end, or its
                // equal. With blocks 10, 20, 30 and left end 25: mid 1 gives s=1, mid 2 gives e=2,
                // mid 1 again ends with s=e-1, and 25<30 puts it at 2. An empty list ends at once
                // with 0.
                int mid = (int) Math.floor((s + e) / 2.0);
                if (mid == e) {
                    insert_index = mid; break;
                } else if (r.getLeftEnd() < block.get(region_strand).get(region_chr).get(mid).index)
                    if (mid != 0)
                        e = mid;
                    else {
                        insert_index = 0; break;
                    }
                else if (r.getLeftEnd() == block.get(region_strand).get(region_chr).get(mid).index) {
                    insert_index = mid; break;
                } else {
                    s = mid;
                    if (s != e - 1)
                        continue;
                    if (r.getLeftEnd() < block.get(region_strand).get(region_chr).get(s).index) {
                        insert_index = s; break;
                    } else if (e < block_count)
                        if (r.getLeftEnd() < block.get(region_strand).get(region_chr).get(e).index) {
                            insert_index = e; break;
                        } else {
                            insert_index = e + 1; break;
                        }
                    else {
                        insert_index = e; break;
                    }
                }
            }
            // A new start block inherits, as spanning entries, every non-start entry of the block
            // after it, since those regions are open across the new coordinate.
            if (insert_index < block_count) {
                if (r.getLeftEnd() != block.get(region_strand).get(region_chr).get(insert_index).index)
                    for (BLOCK_Data d : block.get(region_strand).get(region_chr).get(insert_index).block_regions) {
                        if (d.type != 1)
                            ts.add(new BLOCK_Data((byte) 2, d.region_data));
                    }
                else duplication_detected = true;
            }
            // When a block already sits at the left end, the region joins it as an extra start
            // entry and no block is added.
            if (!duplication_detected) {
                block.get(region_strand).get(region_chr).add(insert_index, new BLOCK(r.getLeftEnd(), (byte) 0, ts));
                block_count++;
            } else {
                block.get(region_strand).get(region_chr).get(insert_index).block_regions.add(new BLOCK_Data((byte) 1, r));
                duplication_detected = false;
            }
            // The stop phase searches from just after the start block, and block_count includes
            // the block that may have been added.
            insert_index++; List<BLOCK_Data> te = new ArrayList<>();
            te.add(new BLOCK_Data((byte) 3, r));
            // Every block strictly inside the region gets a spanning entry for it, while
            // insert_index tracks i. If no block lies past the right end, the stop block is
            // appended.
            for (int i = insert_index; i < block_count; i++)
                if (r.getRightEnd() < block.get(region_strand).get(region_chr).get(i).index) {
                    insert_index = i; break;
                } else if (r.getRightEnd() <= block.get(region_strand).get(region_chr).get(i).index) {
                    // Right end equal to an existing block's coordinate: the stop is merged into
                    // that block.
                    duplication_detected = true; break;
                } else {
                    insert_index++; block.get(region_strand).get(region_chr).get(i).block_regions.add(new BLOCK_Data((byte) 2, r));
                }
            if (!duplication_detected) {
                // As with start blocks, a new stop block copies the open regions of the block
                // after it.
                if (insert_index < block_count) {
                    for (BLOCK_Data d : block.get(region_strand).get(region_chr).get(insert_index).block_regions) {
                        if (d.type != 1)
                            te.add(new BLOCK_Data((byte) 2, d.region_data));
                    }
                }
                // Stop count 1 offsets the region's own type 3 entry when the scan counts open
                // regions.
                block.get(region_strand).get(region_chr).add(insert_index, new BLOCK(r.getRightEnd(), (byte) 1, te));
            } else {
                // The merged stop raises the block's stop count, so the scan's count still
                // excludes the ending region.
                block.get(region_strand).get(region_chr).get(insert_index).introduced_stop_counts++;
                block.get(region_strand).get(region_chr).get(insert_index).block_regions.add(new BLOCK_Data((byte) 3, r));
            }
        }
    }

    /**
     * union_start is the smallest left end among regions touching the start block, and union_stop
     * the largest right end among regions touching the stop block. For interval 10..20 with A
     * [10,20] and B [5,30], the union is 5..30 and the similarity is (20-10)/(30-5)=0.4.
     */
    private void _Check_2nd_Level_Constraints() {
        int union_start = Integer.MAX_VALUE, union_stop = 0;
        for (BLOCK_Data b : block.get(_w_region_strand).get(_w_chr).get(_w_inter_start).block_regions)
            union_start = Math.min(union_start, b.region_data.getLeftEnd());
        for (BLOCK_Data b : block.get(_w_region_strand).get(_w_chr).get(_w_inter_stop).block_regions)
            union_stop = Math.max(union_stop, b.region_data.getRightEnd());
        float similarity_index = (float) (block.get(_w_region_strand).get(_w_chr).get(_w_inter_stop).index - block.get(_w_region_strand).get(_w_chr).get(_w_inter_start).index) / (float) (union_stop - union_start);
        if (similarity_index >= min_SI && similarity_index <= max_SI)
            _Check_3rd_Level_Constraints(similarity_index, union_start, union_stop);
    }

    private void _Check_3rd_Level_Constraints(float simI, int union_start, int union_stop) {
        // With no required IDs the presence check is skipped, which also keeps _ids from being
        // read when the first constructor left it null.
        if (ids_HT.isEmpty() || (!ids_HT.isEmpty() && Are_all_pointed_samples_present())) {
            // The similarity is always the first value, and aggregates follow it.
            Region outr = rb.getNewRegion(); outr.setId(newId); outr.setChromosome(_w_chr); outr.addValue(simI);
            if (!_report_flat) {
                outr.setLeftEnd(block.get(_w_region_strand).get(_w_chr).get(_w_inter_start).index);
                outr.setRightEnd(block.get(_w_region_strand).get(_w_chr).get(_w_inter_stop).index);
            } else {
                outr.setLeftEnd(union_start); outr.setRightEnd(union_stop);
            }
            _total_intersection_regions_in_bp += block.get(_w_region_strand).get(_w_chr).get(_w_inter_stop).index - block.get(_w_region_strand).get(_w_chr).get(_w_inter_start).index;
            // The bp totals add the intersection and union lengths of each reported interval.
            _total_union_regions_in_bp += union_stop - union_start; _Update_Intersecting_Regions_Count();
            for (int i = 0; i < aggregateFunctions.size(); i++)
                outr.addValue(Aggregate(aggregateFunctions.get(i), aggregateValueIndexes.get(i),
                        _w_region_strand, _w_chr, _w_inter_start, _w_inter_stop));
            // The strand comes from the bucket, so every input strand other than "+" and "-" comes
            // out as "*".
            switch (_w_region_strand) {
                case 0: outr.setStrand("+"); break; case 1: outr.setStrand("-"); break; case 2: outr.setStrand("*"); break; }
            _output.add(outr);
        }
    }

    private boolean Are_all_pointed_samples_present() {
        // Flags are cleared before each check, so every interval, reported or rejected before it,
        // is checked from scratch.
        for (Long id : _ids) ids_HT.put(id, false);
        // Looks only at blocks from the start up to, but not including, the stop block.
        for (Integer i = _w_inter_start; i < _w_inter_stop; i++) {
            for (BLOCK_Data b : block.get(_w_region_strand).get(_w_chr).get(i).block_regions)
                if (ids_HT.containsKey(b.region_data.getId())) ids_HT.put(b.region_data.getId(), true);
        }
        // True only when every required ID was found in this interval.
        if (!ids_HT.containsValue(false)) return true;
        return false;
    }

/**
 * Counts the distinct regions touching blocks from start to stop inclusive and adds them to the
 * running total. The seen-set is local, so a region touching two reported intervals is counted in
 * both.
 */
private void _Update_Intersecting_Regions_Count() {
    HashMap<String, Boolean> checked_regions = new HashMap<>();
    ArrayList<BLOCK> sub_block = block.get(_w_region_strand).get(_w_chr); String rS = Byte.toString(_w_region_strand);
    for (int b = _w_inter_start; b <= _w_inter_stop; b++)
        for (BLOCK_Data bd : sub_block.get(b).block_regions) {
            // The key is strand, chromosome and coordinates only, so two regions with the same
            // coordinates count once.
            String region_Key = rS + "_" + _w_chr + "_" + bd.region_data.getLeftEnd() + "_" + bd.region_data.getRightEnd();
            if (!checked_regions.containsKey(region_Key)) {
                checked_regions.put(region_Key, true); _total_intersection_regions_count++;
            }
        }
}

    /**
     * Combines one value of the regions open in blocks start..stop-1, using each region once. An
     * unknown function name returns -1.0.
     */
    private Object Aggregate(String aggFunction, int valueIndex, byte region_strand, String chr, int start, int stop) {
        Object rtv = -1.0; HashMap<String, Boolean> checked_regions = new HashMap<>(); ArrayList<Double> values;
        switch (aggFunction.toLowerCase()) {
            case "min":
                Double min_value = null;
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data; Double value;
                        // The key joins coordinates, ID and value, so a region listed in several
                        // blocks is read once.
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId()
                                + "," + r.getValue(valueIndex);
                        // Stop entries are skipped because those regions end at that block.
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            // Integer values are widened to double, and any other value is cast to
                            // Double.
                            Number _value = (Number) b.region_data.getValue(valueIndex);
                            if (_value instanceof Integer) {
                                value = _value.doubleValue();
                            } else
                                value = (Double) _value;
                            if (value != null && min_value != null) min_value = Math.min(min_value, value);
                            else if (min_value == null) min_value = value;
                            checked_regions.put(region_key, true); }
                    }
                }
                // Null when no values were found.
                rtv = min_value; break;
            case "max":
                Double max_value = null;
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data; Double value;
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId()
                                + "," + r.getValue(valueIndex);
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            Number _value = (Number) b.region_data.getValue(valueIndex);
                            if (_value instanceof Integer) {
                                value = _value.doubleValue();
                            } else
                                value = (Double) _value;
                            if (value != null && max_value != null) max_value = Math.max(max_value, value);
                            else if (max_value == null) max_value = value;
                            checked_regions.put(region_key, true);
                        }
                    }
                }
                rtv = max_value; break;
            case "sum": case "average": case "avg":
                Double sum = 0.0; int region_count = 0;
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data; Double value;
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId()
                                + "," + r.getValue(valueIndex);
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            Number _value = (Number) b.region_data.getValue(valueIndex);
                            if (_value instanceof Integer) {
                                value = _value.doubleValue(); } else
                                value = (Double) _value;
                            if (value != null) {sum += value; region_count++;}
                            checked_regions.put(region_key, true);
                        }
                    }
                }
                // An average over zero values is 0.0/0, which gives NaN.
                if (!aggFunction.equalsIgnoreCase("sum"))
                    rtv = sum / region_count;
                else
                    rtv = sum;
                break;
            case "count":
                int region_count2 = 0;
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data;
                        // Count ignores the value, so regions that differ only in value are
                        // counted once.
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId();
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            region_count2++; checked_regions.put(region_key, true);
                        }
                    }
                }
                rtv = region_count2; break;
            case "median": values = new ArrayList<>();
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data; Double value;
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId()
                                + "," + r.getValue(valueIndex);
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            Number _value = (Number) b.region_data.getValue(valueIndex);
                            if (_value instanceof Integer) {
                                value = _value.doubleValue(); } else
                                value = (Double) _value;
                            if (value != null) values.add(value);
                            checked_regions.put(region_key, true);
                        }
                    }
                }
                Collections.sort(values);
                // An even count takes the mean of the two middle values: 1, 3, 5, 7 gives 4. With
                // no values the result is null, as for min and max.
                if (values.isEmpty()) rtv = null;
                else if (values.size() % 2 == 0)
                    rtv = (values.get(values.size() / 2 - 1).doubleValue() + values.get(values.size() / 2).doubleValue()) / 2;
                else rtv = values.get(values.size() / 2);
                break;
            // Population standard deviation (divides by n). For 2 and 4 the mean is 3, the squared
            // deviations are 1 and 1, and the result is 1.0. With no values it is NaN.
            case "standard_deviation":
                values = new ArrayList<>();
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data; Double value;
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId()
                                + "," + r.getValue(valueIndex);
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            Number _value = (Number) b.region_data.getValue(valueIndex);
                            if (_value instanceof Integer) {
                                value = _value.doubleValue();
                            } else value = (Double) _value;
                            if (value != null) values.add(value);
                            checked_regions.put(region_key, true);
                        }
                    }
                }
                double mean = 0.0;
                for (double value : values) mean += value;
                mean /= values.size();
                for (int i = 0; i < values.size(); i++) values.set(i, Math.pow(values.get(i) - mean, 2));
                mean = 0.0;
                for (double value : values) mean += value;
                mean /= values.size();
                rtv = Math.sqrt(mean);
                break;
            // Values are joined with "___" in block order inside angle brackets, as "<2___5>", and
            // with no values the result is "<>".
            case "bag": String bag = "<";
                for (int i = start; i < stop; i++) {
                    for (BLOCK_Data b : block.get(region_strand).get(chr).get(i).block_regions) {
                        Region r = b.region_data;
                        String region_key = r.getLeftEnd() + "," + r.getRightEnd() + "," + r.getId()
                                + "," + r.getValue(valueIndex);
                        if (b.type != 3 && !checked_regions.containsKey(region_key)) {
                            if (bag.equals("<"))
                                bag += String.valueOf(b.region_data.getValue(valueIndex));
                            else
                                //noinspection StringConcatenationInLoop
                                bag = bag + "___" + String.valueOf(b.region_data.getValue(valueIndex));
                            checked_regions.put(region_key, true);
                        }
                    }
                }
                rtv = bag + ">";
                break;
        }
        return rtv;
    }

    public Sample getOutPut() { return _output; }

    /**
     * Total intersection length over total union length of the reported intervals. It is NaN when
     * nothing was reported.
     */
    public double Get_Global_Jaccard_index_in_bp() { return (double) getTotal_intersection_regions_in_bp() / (double) getTotal_union_regions_in_bp(); }

    /**
     * Distinct regions counted over reported intervals, divided by the number of input regions.
     */
    public double Get_Global_Jaccard_index_in_region_count() { return (double) getTotal_intersection_regions_count() / (double) _input.size(); }

    public int getBPCount() { return getTotal_intersection_regions_in_bp(); }

    /**
     * Maps a strand string to its bucket, so "+" gives 0, "-" gives 1 and anything else gives 2.
     */
    private byte convert_strand_to_byte(String strand) {
        switch (strand) {
            case "+": return 0;
            case "-": return 1;
            default: return 2;
        }
    }

    public int getTotal_intersection_regions_in_bp() { return _total_intersection_regions_in_bp; }

    public int getTotal_union_regions_in_bp() { return _total_union_regions_in_bp; }

    public int getTotal_intersection_regions_count() { return _total_intersection_regions_count; }

    private class BLOCK {
        /**
         * index is the block's coordinate, introduced_stop_counts the number of regions whose stop
         * is recorded here, and block_regions the entries typed 1 start, 2 span, 3 stop.
         */
        public int index; public byte introduced_stop_counts;
        public List<BLOCK_Data> block_regions;

        public BLOCK(int index, byte introduced_stop_counts, List<BLOCK_Data> peaks) {
            this.index = index; this.introduced_stop_counts = introduced_stop_counts;
            block_regions = peaks; }
    }

    private class BLOCK_Data {
        public byte type; public Region region_data;

        public BLOCK_Data(byte type, Region peak_data) { this.type = type; region_data = peak_data; }
    }
}
