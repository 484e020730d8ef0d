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
        String script = "DEFINE MyUnion DorroFen.UnionOfSamples();\n"
                + loadRegions("reg", file("1\tchr1\t100\t200\t*\t1.0", "2\tchr1\t150\t250\t+\t2.0",
                        "2\tchr2\t10\t20\t-\t3.0"))
                + "g = GROUP reg BY id;\n"
                + "ga = GROUP g ALL;\n"
                + "u = FOREACH ga GENERATE MyUnion(TOTUPLE(g.reg));\n";
        List<Tuple> out = run(script, "u");
        assertEquals(1, out.size());
        List<Tuple> union = list((DataBag) out.get(0).get(0));
        assertEquals(Arrays.asList(tuple(1L, tuple("chr1", 100, 200, "*"), tuple(1.0)),
                tuple(2L, tuple("chr1", 150, 250, "+"), tuple(2.0)),
                tuple(2L, tuple("chr2", 10, 20, "-"), tuple(3.0))), union);
    }

    @Test
    public void regionFunctionReturnsARegionTuple() throws Exception {
        String script = "DEFINE Widen DorroFen.WidenRegion();\n"
                + loadRegions("reg", file("1\tchr1\t100\t200\t*\t1.0"))
                + "w = FOREACH reg GENERATE Widen(*);\n";
        List<Tuple> out = run(script, "w");
        assertEquals(1, out.size());
        Tuple wide = (Tuple) out.get(0).get(0);
        assertEquals(tuple("chr1", 90, 210, "*"), wide.get(1));
        assertEquals(tuple(1.0), wide.get(2));
    }
}
