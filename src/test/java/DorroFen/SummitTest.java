/*
 * Runs Summit in Pig's local mode over three overlapping chr1 regions, once per strand and once
 * ignoring strands, and checks the summit regions it returns. Each summit value tuple holds a
 * float and the SUM of the regions' scores.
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

public class SummitTest {

    /**
     * A Summit result is a tuple whose first field is the bag of summit regions.
     */
    private static List<Tuple> regions(Object summit) throws Exception {
        return list((DataBag) ((Tuple) summit).get(0));
    }

    @Test
    public void summitWithAggregatesPerStrandOrNot() throws Exception {
        // The two definitions differ only in their last argument, so both run on the same grouped
        // input.
        String script = "DEFINE S DorroFen.Summit('1','any','none','none','nomerge','noflat','SUM 0','stranded');\n"
                + "DEFINE U DorroFen.Summit('1','any','none','none','nomerge','noflat','SUM 0','notstranded');\n"
                + loadRegions("reg", file("1\tchr1\t100\t200\t+\t1.0", "2\tchr1\t150\t250\t+\t2.0",
                        "3\tchr1\t180\t300\t-\t4.0"))
                + "g = GROUP reg ALL;\n"
                + "s = FOREACH g GENERATE S(5L, 3L, reg) AS s1, U(5L, 3L, reg) AS s2;\n";
        List<Tuple> out = run(script, "s");
        assertEquals(1, out.size());

        // The two plus regions overlap at 150..200 and span 100..250, and the float matches
        // 50/150. Their scores sum to 1+2=3. The single minus region gives 1.0 and its own score,
        // 4.0.
        List<Tuple> stranded = regions(out.get(0).get(0));
        assertEquals(2, stranded.size());
        assertEquals(tuple("chr1", 150, 200, "+"), stranded.get(0).get(1));
        assertEquals(tuple(50f / 150f, 3.0), stranded.get(0).get(2));
        assertEquals(tuple("chr1", 180, 300, "-"), stranded.get(1).get(1));
        assertEquals(tuple(1.0f, 4.0), stranded.get(1).get(2));

        List<Tuple> unstranded = regions(out.get(0).get(1));
        // Without strands, all three regions overlap at 180..200 inside 100..300, which matches
        // 20/200=0.1. The scores sum to 7.0, the strand becomes "*", and the id is the first
        // argument, 5.
        assertEquals(Arrays.asList(tuple(5L, tuple("chr1", 180, 200, "*"), tuple(0.1f, 7.0))), unstranded);
    }
}
