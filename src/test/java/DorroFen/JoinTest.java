/*
 * Tests the Join function's parameter list: a predicate name with its numbers, an optional second
 * predicate, a region operation and a strand mode. Exec receives a tuple holding the reference and
 * experiment bags, and the join helper flattens each output region to (left, right, strand,
 * values...). The reference has a "+" region at 100-200 and a "-" region at 1000-1100; the
 * experiment regions sit at known gaps from them, and the chr2 region never joins.
 */
package DorroFen;

import static DorroFen.PigTestHelper.bag;
import static DorroFen.PigTestHelper.region;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Core.GenometricJoiner;

import Structures.PigSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class JoinTest {

    private static DataBag reference() {
        return bag(region(1, "chr1", 100, 200, "+", "a"), region(1, "chr1", 1000, 1100, "-", "b"));
    }

    private static DataBag experiment() {
        return bag(region(2, "chr1", 50, 120, "*", "x"), region(2, "chr1", 250, 300, "*", "y"),
                region(2, "chr1", 900, 950, "*", "z"), region(2, "chr1", 1200, 1300, "*", "w"),
                region(2, "chr2", 100, 200, "*", "v"));
    }

    /**
     * Each joined region as (left, right, strand, values...).
     */
    private static List<List<Object>> join(String... params) throws Exception {
        return join(reference(), experiment(), params);
    }

    private static List<List<Object>> join(DataBag reference, DataBag experiment, String... params) throws Exception {
        DataBag out = new Join(params).exec(tuple(tuple(reference, experiment)));
        List<List<Object>> rows = new ArrayList<>();
        for (Tuple t : out) {
            Tuple coordinates = (Tuple) t.get(1);
            // Coordinate fields 1 to 3 skip the chromosome, which is chr1 in every expected row.
            List<Object> row = new ArrayList<>(Arrays.asList(coordinates.get(1), coordinates.get(2), coordinates.get(3)));
            row.addAll(((Tuple) t.get(2)).getAll());
            rows.add(row);
        }
        return rows;
    }

    private static List<Object> row(Object... fields) {
        return Arrays.asList(fields);
    }

    @Test
    public void distanceLessThanWithRegionOperations() throws Exception {
        // Only x at 50-120 overlaps 100-200, and "and" keeps the shared part 100-120; the last
        // value is the gap, -1 when the regions overlap.
        assertEquals(Arrays.asList(row(100, 120, "*", "a", "x", -1)), join("distanceLessThan", "0", "0", "and", "no"));
        // With 60 on each side y is 250 - 200 = 50 away and z 1000 - 950 = 50 away, while w is
        // 1200 - 1100 = 100 away and left out; "r1" keeps the reference coordinates and strand.
        assertEquals(Arrays.asList(row(100, 200, "+", "a", "x", -1), row(100, 200, "+", "a", "y", 50),
                row(1000, 1100, "-", "b", "z", 50)), join("distanceLessThan", "60", "60", "r1", "no"));
        // "con" spans both regions, for example 50 to 200 for a and x, on strand "*".
        assertEquals(Arrays.asList(row(50, 200, "*", "a", "x", -1), row(100, 300, "*", "a", "y", 50),
                row(900, 1100, "*", "b", "z", 50)), join("distanceLessThan", "60", "60", "con", "no"));
        assertEquals(Arrays.asList(row(50, 120, "*", "x"), row(250, 300, "*", "y"), row(900, 950, "*", "z")),
                join("distanceLessThan", "60", "60", "project_r2", "no"));
        // "r1_distinct" gives one row per reference region, gathering the experiment values and
        // gaps into bags.
        assertEquals(Arrays.asList(row(100, 200, "+", "a", "<x___y>", "<-1___50>"), row(1000, 1100, "-", "b", "<z>", "<50>")),
                join("distanceLessThan", "60", "60", "r1_distinct", "no"));
    }

    @Test
    public void offsetsFollowTheReferenceStrand() throws Exception {
        // 0 on the left and 150 on the right: downstream of "+" is to the right, of "-" to the left.
        assertEquals(Arrays.asList(row(50, 120, "*", "x"), row(250, 300, "*", "y"), row(900, 950, "*", "z")),
                join("distanceLessThan", "0", "150", "project_r2", "no"));
        // 150 on the left and 0 on the right: the "-" reference reaches 150 past its right end.
        DataBag right = bag(region(2, "chr1", 1120, 1130, "*", "u"), region(2, "chr1", 1200, 1300, "*", "w"));
        // The "-" reference reaches 1100 + 150 = 1250 on its right, taking in u at 1120 and w at
        // 1200; the "+" reference reaches nothing to the left in this bag.
        assertEquals(Arrays.asList(row(1120, 1130, "*", "u"), row(1200, 1300, "*", "w")),
                join(reference(), right, "distanceLessThan", "150", "0", "project_r2", "no"));
    }

    @Test
    public void intersectionKeepsOverlapsOfOnePosition() throws Exception {
        DataBag first = bag(region(2, "chr1", 50, 101, "*", "x"));
        // A one-position overlap, 50-101 against 100-200, still joins and yields 100-101.
        assertEquals(Arrays.asList(row(100, 101, "*", "a", "x", -1)),
                join(reference(), first, "distanceLessThan", "0", "0", "and", "no"));
    }

    @Test
    public void secondPredicateFiltersThePairs() throws Exception {
        // The second predicate drops the overlapping x and keeps y and z, each 50 away.
        assertEquals(Arrays.asList(row(250, 300, "*", "y"), row(900, 950, "*", "z")),
                join("distanceLessThan", "60", "60", "distanceGreaterThan", "0", "0", "project_r2", "no"));
    }

    @Test
    public void minDistanceAndFirstAfter() throws Exception {
        // Nearest to 100-200 is the overlapping x; nearest to 1000-1100 is z at 50 rather than w
        // at 100.
        assertEquals(Arrays.asList(row(50, 120, "*", "x"), row(900, 950, "*", "z")),
                join("minDistance", "1", "project_r2", "no"));
        // The first region after the "+" reference lies to its right (y) and after the "-"
        // reference to its left (z).
        assertEquals(Arrays.asList(row(250, 300, "*", "y"), row(900, 950, "*", "z")),
                join("firstAfter", "1", "0", "project_r2", "no"));
        assertEquals(Arrays.asList(row(250, 300, "*", "y"), row(900, 950, "*", "z")),
                join("firstAfterDownstream", "1", "0", "project_r2", "no"));
        // Only w, upstream of the "-" reference on its right side, is found; the "+" reference
        // yields no row.
        assertEquals(Arrays.asList(row(1200, 1300, "*", "w")),
                join("firstAfterUpstream", "1", "0", "project_r2", "no"));
    }

    @Test
    public void strandedJoinSkipsOppositeStrands() throws Exception {
        DataBag ref = bag(region(1, "chr1", 100, 200, "+", "a"));
        DataBag exp = bag(region(2, "chr1", 150, 250, "-", "x"), region(2, "chr1", 160, 170, "+", "y"));
        // The "-" region x is skipped for the "+" reference, leaving only y.
        DataBag out = new Join("distanceLessThan", "0", "0", "project_r2", "stranded").exec(tuple(tuple(ref, exp)));
        assertEquals(1, out.size());
        assertEquals(tuple("y"), out.iterator().next().get(2));

        exp = bag(region(2, "chr1", 210, 220, "-", "x"), region(2, "chr1", 300, 400, "+", "y"));
        // x on "-" is 10 away and y on "+" 100 away, so the stranded search takes y and the
        // unstranded one takes x.
        out = new Join("minDistance", "1", "project_r2", "stranded").exec(tuple(tuple(ref, exp)));
        assertEquals(1, out.size());
        assertEquals(tuple("y"), out.iterator().next().get(2));
        out = new Join("minDistance", "1", "project_r2", "no").exec(tuple(tuple(ref, exp)));
        assertEquals(tuple("x"), out.iterator().next().get(2));

        // Upstream of a "-" reference lies to its right, as in the unstranded join.
        assertEquals(Arrays.asList(row(1200, 1300, "*", "w")), join("firstAfterUpstream", "1", "0", "project_r2", "stranded"));
        // One nearest region for each reference, however many references follow it.
        ref = bag(region(1, "chr1", 100, 200, "+", "a"), region(1, "chr1", 300, 400, "+", "b"));
        exp = bag(region(2, "chr1", 150, 160, "+", "x"));
        // Both "+" references find x as their nearest, so two rows come out.
        assertEquals(2, new Join("minDistance", "1", "project_r2", "stranded").exec(tuple(tuple(ref, exp))).size());
    }

    @Test
    public void minDistanceLeavesTheExperimentSampleAsItWas() {
        PigSample exp = new PigSample(experiment());
        new GenometricJoiner(new PigSample(reference()), exp, 1L).scanMinDistance(-2, -2,
                GenometricJoiner.DirectionOption.ANY, GenometricJoiner.JoinRegionOp.PROJECT_RIGHT, false);
        // The direct scanMinDistance call must leave all five experiment regions in the sample.
        assertEquals(5, exp.size());
    }

    @Test
    public void emptyBagOrUnknownPredicateGivesNull() throws Exception {
        // An empty experiment bag gives null, and so does a predicate name Join does not
        // recognise.
        assertNull(new Join("distanceLessThan", "0", "0", "and", "no").exec(tuple(tuple(reference(), bag()))));
        assertNull(new Join("overlaps", "0", "0", "and", "no").exec(tuple(tuple(reference(), experiment()))));
    }
}
