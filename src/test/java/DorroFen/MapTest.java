/*
 * Tests the Map function, whose one parameter string lists operations with their value indexes and
 * may end in "stranded". Each reference region keeps its own values and gets one value appended
 * per operation, computed over the experiment regions it matches, as GenometricMapper does;
 * unmatched regions still appear. The first test runs a Pig script that groups both loads by id
 * and crosses them, the others call exec on a tuple of the two bags.
 */
package DorroFen;

import static DorroFen.PigTestHelper.bag;
import static DorroFen.PigTestHelper.file;
import static DorroFen.PigTestHelper.list;
import static DorroFen.PigTestHelper.loadRegions;
import static DorroFen.PigTestHelper.region;
import static DorroFen.PigTestHelper.run;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class MapTest {

    @Test
    public void mapsExperimentValuesOntoEveryReferenceRegion() throws Exception {
        // The region 100-200 meets both experiment regions, giving count 2, mean (2.0 + 4.0) / 2 =
        // 3.0, max 4.0 and the bag of both values; 500-600 meets none.
        String script = "DEFINE M DorroFen.Map('COUNT AVG 0 MAX 0 BAG 0');\n"
                + loadRegions("ref", file("1\tchr1\t100\t200\t*\t7.0", "1\tchr1\t500\t600\t*\t8.0"))
                + loadRegions("exp", file("2\tchr1\t150\t250\t*\t2.0", "2\tchr1\t180\t300\t*\t4.0"))
                + "r = GROUP ref BY id; e = GROUP exp BY id;\n"
                + "p = CROSS r, e;\n"
                + "m = FOREACH p GENERATE M(TOTUPLE(r::ref, e::exp));\n";
        List<Tuple> out = run(script, "m");
        assertEquals(1, out.size());
        List<Tuple> mapped = list((DataBag) out.get(0).get(0));
        assertEquals(2, mapped.size());
        assertEquals(tuple("chr1", 100, 200, "*"), mapped.get(0).get(1));
        assertEquals(tuple(7.0, 2, 3.0, 4.0, "<2.0___4.0>"), mapped.get(0).get(2));
        assertEquals(tuple("chr1", 500, 600, "*"), mapped.get(1).get(1));
        // An unmatched region gets count 0, null for AVG and MAX, and an empty bag "<>", after its
        // own value 8.0.
        assertEquals(tuple(8.0, 0, null, null, "<>"), mapped.get(1).get(2));
    }

    @Test
    public void strandedMapCountsOnlyCompatibleStrands() throws Exception {
        // The "+" region 100-200 overlaps only the "-" region, so stranded it counts 0, while
        // 300-400 overlaps the "*" region and counts 1.
        Map map = new Map("COUNT EXIST stranded");
        DataBag ref = bag(region(1, "chr1", 100, 200, "+"), region(1, "chr1", 300, 400, "+"));
        DataBag exp = bag(region(2, "chr1", 150, 250, "-"), region(2, "chr1", 350, 450, "*"));
        List<Tuple> mapped = list(map.exec(tuple(tuple(ref, exp))));
        assertEquals(tuple(0, false), mapped.get(0).get(2));
        assertEquals(tuple(1, true), mapped.get(1).get(2));

        mapped = list(new Map("COUNT").exec(tuple(tuple(ref, exp))));
        assertEquals(tuple(1), mapped.get(0).get(2));

        // NOT_EXIST is written "NOT-EXIST" in the parameter string.
        mapped = list(new Map("NOT-EXIST stranded").exec(tuple(tuple(ref, exp))));
        assertEquals(tuple(true), mapped.get(0).get(2));
        assertEquals(tuple(false), mapped.get(1).get(2));
    }

    @Test
    public void aggregatesSkipNullsAndReadIntegers() throws Exception {
        // Index 0 holds 1, 3.0, 5, null and 7.0, giving sum 16, min 1, median 4 and std sqrt(5)
        // with the null skipped; index 1 is all null, so AVG is null while SUM is 0.0.
        Map map = new Map("SUM 0 MIN 0 MEDIAN 0 STD 0 AVG 1 SUM 1");
        DataBag ref = bag(region(1, "chr1", 100, 200, "*"));
        DataBag exp = bag(region(2, "chr1", 100, 110, "*", 1, null), region(2, "chr1", 120, 130, "*", 3.0, null),
                region(2, "chr1", 140, 150, "*", 5, null), region(2, "chr1", 160, 170, "*", null, null),
                region(2, "chr1", 180, 190, "*", 7.0, null));
        List<Tuple> mapped = list(map.exec(tuple(tuple(ref, exp))));
        assertEquals(tuple(16.0, 1.0, 4.0, Math.sqrt(5.0), null, 0.0), mapped.get(0).get(2));
    }
}
