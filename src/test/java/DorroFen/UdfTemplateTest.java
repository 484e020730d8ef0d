/*
 * Runs one SampleUdfTemplate subclass (UnionOfSamples) and one RegionUdfTemplate subclass
 * (WidenRegion) inside Pig scripts. It checks the tuples they return, and checks that later
 * statements can refer to fields of their output by name, such as region.chr.
 */
package DorroFen;

import static DorroFen.PigTestHelper.file;
import static DorroFen.PigTestHelper.list;
import static DorroFen.PigTestHelper.loadRegions;
import static DorroFen.PigTestHelper.run;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class UdfTemplateTest {

    @Test
    public void sampleFunctionSeesEverySample() throws Exception {
        // Grouping by id makes one sample per id. GROUP ALL then gathers every sample into one
        // row, and TOTUPLE passes that bag as a single variable.
        String script = "DEFINE MyUnion DorroFen.UnionOfSamples();\n"
                + loadRegions("reg", file("1\tchr1\t100\t200\t*\t1.0", "2\tchr1\t150\t250\t+\t2.0",
                        "2\tchr2\t10\t20\t-\t3.0"))
                + "g = GROUP reg BY id;\n"
                + "ga = GROUP g ALL;\n"
                + "u = FOREACH ga GENERATE MyUnion(TOTUPLE(g.reg));\n"
                + "uc = FOREACH u GENERATE FLATTEN($0);\n"
                + "u2 = FILTER uc BY region.chr == 'chr2';\n"
                + "ug = GROUP uc BY region.chr;\n"
                + "uk = FOREACH ug GENERATE group, COUNT(uc);\n";
        List<Tuple> out = run(script, "u");
        assertEquals(1, out.size());
        List<Tuple> union = list((DataBag) out.get(0).get(0));
        // The union holds the samples in id order and each sample's regions in file order.
        assertEquals(Arrays.asList(tuple(1L, tuple("chr1", 100, 200, "*"), tuple(1.0)),
                tuple(2L, tuple("chr1", 150, 250, "+"), tuple(2.0)),
                tuple(2L, tuple("chr2", 10, 20, "-"), tuple(3.0))), union);
        assertEquals(Arrays.asList(tuple(2L, tuple("chr2", 10, 20, "-"), tuple(3.0))), run(script, "u2"));
        // After flattening, chr1 holds two regions (ids 1 and 2) and chr2 holds one.
        assertEquals(Arrays.asList(tuple("chr1", 2L), tuple("chr2", 1L)), run(script, "uk"));
    }

    @Test
    public void regionFunctionReturnsARegionTuple() throws Exception {
        String script = "DEFINE Widen DorroFen.WidenRegion();\n"
                + loadRegions("reg", file("1\tchr1\t100\t200\t*\t1.0", "1\tchr2\t5\t15\t+\t2.0"))
                + "w = FOREACH reg GENERATE Widen(*);\n"
                + "wf = FOREACH reg GENERATE FLATTEN(Widen(*));\n"
                + "wg = GROUP wf BY region.chr;\n"
                + "wk = FOREACH wg GENERATE group, COUNT(wf);\n";
        // Widen(*) receives each whole region tuple and returns one region tuple per row, so there
        // are two rows.
        List<Tuple> out = run(script, "w");
        assertEquals(2, out.size());
        Tuple wide = (Tuple) out.get(0).get(0);
        // 100-10=90 and 200+10=210; the strand and the values come back unchanged.
        assertEquals(tuple("chr1", 90, 210, "*"), wide.get(1));
        assertEquals(tuple(1.0), wide.get(2));
        // Grouping on region.chr is possible only because the flattened output names the region
        // field.
        assertEquals(Arrays.asList(tuple("chr1", 1L), tuple("chr2", 1L)), run(script, "wk"));
    }
}
