/*
 * Tests Difference, which receives a tuple holding a pair of bags and keeps the regions of the
 * first bag that overlap no region of the second.
 */
package DorroFen;

import static DorroFen.PigTestHelper.bag;
import static DorroFen.PigTestHelper.list;
import static DorroFen.PigTestHelper.region;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class DifferenceTest {

    /**
     * 100-200 overlaps 150-160 and is always dropped; 300-400 only touches 400-450 at its end and
     * is kept; 500-600 on "+" overlaps 550-560 on "-" and survives only when strands must match.
     */
    private static final DataBag FIRST = bag(region(1, "chr1", 100, 200, "*", 1.0), region(1, "chr1", 300, 400, "*", 2.0),
            region(1, "chr1", 500, 600, "+", 3.0));
    private static final DataBag SECOND = bag(region(2, "chr1", 150, 160, "*"), region(2, "chr1", 400, 450, "*"),
            region(2, "chr1", 550, 560, "-"));

    private static List<Tuple> kept(String stranded) throws Exception {
        return list(new Difference(stranded).exec(tuple(tuple(FIRST, SECOND))));
    }

    @Test
    public void keepsTheRegionsThatOverlapNothing() throws Exception {
        assertEquals(Arrays.asList(region(1, "chr1", 300, 400, "*", 2.0)), kept("notstranded"));
        assertEquals(Arrays.asList(region(1, "chr1", 300, 400, "*", 2.0), region(1, "chr1", 500, 600, "+", 3.0)),
                kept("stranded"));
    }

    @Test
    public void emptyBags() throws Exception {
        // An empty second bag returns the first bag instance itself, while an empty first bag
        // gives null.
        assertSame(FIRST, new Difference("stranded").exec(tuple(tuple(FIRST, bag()))));
        assertNull(new Difference("stranded").exec(tuple(tuple(bag(), SECOND))));
    }
}
