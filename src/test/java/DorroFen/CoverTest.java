/*
 * Tests the Cover function both inside a local Pig script and through direct exec calls, plus
 * CoverIndexer on its own. Cover takes the minimum and maximum accumulation bounds and mode
 * strings, and exec receives a tuple of new region id, sample count and one or more region bags.
 * The coordinates helper pulls the (chr, left, right, strand) tuple out of every region in the
 * result's first field, and the expected intervals are read off the coverage profile of
 * THREE_SAMPLES.
 */
package DorroFen;

import static DorroFen.PigTestHelper.bag;
import static DorroFen.PigTestHelper.file;
import static DorroFen.PigTestHelper.loadRegions;
import static DorroFen.PigTestHelper.region;
import static DorroFen.PigTestHelper.run;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Core.CoverIndexer;

import Structures.PigSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class CoverTest {

    /**
     * Three samples over chr1: coverage is 1 on 100-150, 2 on 150-180, 3 on 180-200, 2 on 200-250, 1 on 250-300.
     */
    private static final DataBag THREE_SAMPLES = bag(region(1, "chr1", 100, 200, "*", 1.0),
            region(2, "chr1", 150, 250, "*", 2.0), region(3, "chr1", 180, 300, "*", 4.0));

    /**
     * The (chr, left, right, strand) tuples of the regions in the first field of a cover result.
     */
    static List<Tuple> coordinates(Tuple result) throws Exception {
        List<Tuple> list = new ArrayList<>();
        for (Tuple t : (DataBag) result.get(0)) {
            // Field 1 of each result region is its coordinates tuple; field 0 is the id and field
            // 2 the values.
            list.add((Tuple) t.get(1));
        }
        return list;
    }

    private static List<Tuple> cover(String min, String max, Object... input) throws Exception {
        // The varargs become the exec tuple: new id, number of samples, then the region bags.
        return coordinates(new Cover(min, max, "none", "none", "nomerge", "noflat").exec(tuple(input)));
    }

    @Test
    public void coverRunsInPigWithLongTotals() throws Exception {
        // Regions 100-200 and 150-250 with minimum 2 leave only 150-200 covered twice; the union
        // is 100-250, so intersection 50 bp, union 150 bp and ratio 1/3, and adding 1L checks that
        // the totals are long values.
        String script = "DEFINE C DorroFen.Cover('2', 'any', 'none', 'none', 'nomerge', 'noflat');\n"
                + loadRegions("reg", file("1\tchr1\t100\t200\t*\t1.0", "2\tchr1\t150\t250\t*\t2.0"))
                + "g = GROUP reg ALL;\n"
                + "c = FOREACH g GENERATE C(7L, 2L, reg) AS res;\n"
                + "d = FOREACH c GENERATE res.regionsBag, res.intersection_regions_in_bp + 1L,"
                + " res.union_regions_in_bp + 1L, res.intersection_regions_count + 1L, res.union_regions_count,"
                + " (double)res.intersection_regions_in_bp / (double)res.union_regions_in_bp;\n";
        List<Tuple> out = run(script, "d");
        assertEquals(1, out.size());
        Tuple d = out.get(0);
        DataBag regions = (DataBag) d.get(0);
        assertEquals(1, regions.size());
        Tuple r = regions.iterator().next();
        // The new region id is taken from the first argument, 7L.
        assertEquals(7L, r.get(0));
        assertEquals(tuple("chr1", 150, 200, "*"), r.get(1));
        assertEquals(51L, d.get(1));
        assertEquals(151L, d.get(2));
        assertEquals(3L, d.get(3));
        assertEquals(2L, d.get(4));
        assertEquals(1.0 / 3.0, (Double) d.get(5), 1e-9);
    }

    @Test
    public void minAndMaxGrammar() throws Exception {
        // With three samples "all" means 3, giving 180-200; "all-1" means 2, and with no upper
        // bound 150-250 stays at two or more throughout.
        assertEquals(Arrays.asList(tuple("chr1", 180, 200, "*")), cover("all", "all", 0L, 3L, THREE_SAMPLES));
        assertEquals(Arrays.asList(tuple("chr1", 150, 250, "*")), cover("all-1", "any", 0L, 3L, THREE_SAMPLES));
        // Coverage of exactly 1 holds on the two ends of the profile, 100-150 and 250-300.
        assertEquals(Arrays.asList(tuple("chr1", 100, 150, "*"), tuple("chr1", 250, 300, "*")),
                cover("any", "1", 0L, 3L, THREE_SAMPLES));
        assertEquals(Arrays.asList(tuple("chr1", 150, 180, "*"), tuple("chr1", 200, 250, "*")),
                cover("2", "all-1", 0L, 3L, THREE_SAMPLES));
        // A minimum of 4 is never reached, which gives an empty list, not null.
        assertEquals(Arrays.asList(), cover("all+1", "any", 0L, 3L, THREE_SAMPLES));
    }

    @Test
    public void emptyInputAndBadBoundsGiveNull() throws Exception {
        // An empty region bag gives null, and so does a bound such as "two" that the grammar does
        // not accept.
        assertNull(new Cover("any", "any", "none", "none", "nomerge", "noflat").exec(tuple(0L, 1L, bag())));
        assertNull(new Cover("two", "any", "none", "none", "nomerge", "noflat").exec(tuple(0L, 3L, THREE_SAMPLES)));
    }

    @Test
    public void specialRegionsGateTheIntervals() throws Exception {
        // The second bag holds special regions: 240-260 touches the 150-250 interval, which is
        // then reported as 150-260, while 400-500 touches nothing and the interval is dropped.
        DataBag inside = bag(region(9, "chr1", 240, 260, "*", 0.0));
        assertEquals(Arrays.asList(tuple("chr1", 150, 260, "*")), cover("all-1", "any", 0L, 3L, THREE_SAMPLES, inside));
        DataBag outside = bag(region(9, "chr1", 400, 500, "*", 0.0));
        assertEquals(Arrays.asList(), cover("all-1", "any", 0L, 3L, THREE_SAMPLES, outside));
    }

    @Test
    public void everySampleIdMustBeInsideTheSameInterval() throws Exception {
        // Sample 1 alone on 100-200, then sample 2 alone on 300-400: neither interval holds both.
        CoverIndexer indexer = new CoverIndexer(new PigSample(bag(region(1, "chr1", 100, 200, "*", 1.0),
                region(2, "chr1", 300, 400, "*", 2.0))), new ArrayList<>(Arrays.asList(1L, 2L)), 1, 2, 0, 1);
        // Cover is run before getOutPut is read.
        indexer.Cover();
        assertEquals(0, indexer.getOutPut().size());
    }

    @Test
    public void strandsAreCoveredApartUnlessNotStranded() throws Exception {
        DataBag opposite = bag(region(1, "chr1", 100, 200, "+", 1.0), region(2, "chr1", 150, 250, "-", 2.0),
                region(3, "chr1", 160, 170, "*", 3.0));
        // The "*" region counts on both strands; the "+" and "-" regions never meet.
        assertEquals(Arrays.asList(tuple("chr1", 160, 170, "-"), tuple("chr1", 160, 170, "+")),
                cover("2", "any", 0L, 3L, opposite));
        // With "notstranded" the "+" and "-" regions are covered together, so 100-200 and 150-250
        // give 150-200 on strand "*".
        Cover unstranded = new Cover("2", "any", "none", "none", "nomerge", "noflat", "", "notstranded");
        assertEquals(Arrays.asList(tuple("chr1", 150, 200, "*")), coordinates(unstranded.exec(tuple(0L, 3L, opposite))));
    }

    @Test
    public void flatReportsTheUnionAndAggregatesFollowTheIndex() throws Exception {
        // Both bounds at 3 find only 180-200, but flat reports the union of the contributing
        // regions, 100-300.
        Cover flat = new Cover("all", "all", "none", "none", "nomerge", "flat", "SUM 0 MAX 0");
        Tuple result = flat.exec(tuple(0L, 3L, THREE_SAMPLES));
        assertEquals(Arrays.asList(tuple("chr1", 100, 300, "*")), coordinates(result));
        Tuple values = (Tuple) ((DataBag) result.get(0)).iterator().next().get(2);
        // The first value is 20 bp over 200 bp, 0.1; SUM of the first values is 1 + 2 + 4 = 7 and
        // MAX is 4.
        assertEquals(tuple(0.1f, 7.0, 4.0), values);

        DataBag noValues = bag(region(1, "chr1", 100, 200, "*", (Object) null), region(2, "chr1", 150, 250, "*", (Object) null));
        result = new Cover("2", "any", "none", "none", "nomerge", "noflat", "MEDIAN 0").exec(tuple(0L, 2L, noValues));
        // 50 bp covered twice over a 150 bp union gives 1/3, and a median over only nulls is null.
        assertEquals(tuple(1.0f / 3, null), ((DataBag) result.get(0)).iterator().next().get(2));
    }
}
