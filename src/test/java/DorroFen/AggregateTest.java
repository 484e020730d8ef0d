/*
 * Checks the aggregate Pig functions by calling exec directly and asserting on the tuple each
 * returns, with no Pig script involved. Every call goes through the aggregate helper, which passes
 * the sample id 4, a bag of regions, the value index 1 and the name "agg", and hands back the
 * computed value. The bags carry a letter and then a number in each region, so the expected
 * results come from the numbers only, and later tests add nulls, other numeric types and text.
 */
package DorroFen;

import static DorroFen.PigTestHelper.bag;
import static DorroFen.PigTestHelper.region;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class AggregateTest {

    /**
     * The numbers 1, 3.0, 5 and 7.0 mix Integer and Double and give sum 16, mean 4, median (3.0 +
     * 5) / 2 = 4, and squared deviations 9 + 1 + 1 + 9 = 20, which over n = 4 is 5, hence the
     * population standard deviation sqrt(5).
     */
    private static final DataBag REGIONS = bag(region(4, "chr1", 1, 2, "*", "a", 1), region(4, "chr1", 3, 4, "*", "b", 3.0),
            region(4, "chr1", 5, 6, "*", "c", 5), region(4, "chr1", 7, 8, "*", "d", 7.0));

    /**
     * The result must keep the id in field 0 and the name in field 1, with the value in field 2.
     */
    private static Object aggregate(EvalFunc<Tuple> function, DataBag regions) throws Exception {
        Tuple result = function.exec(tuple(4L, regions, 1, "agg"));
        assertEquals(4L, result.get(0));
        assertEquals("agg", result.get(1));
        return result.get(2);
    }

    @Test
    public void aggregatesOfOneValueOverTheRegions() throws Exception {
        assertEquals(16.0, aggregate(new AggregateSum(), REGIONS));
        assertEquals(4.0, aggregate(new AggregateAvg(), REGIONS));
        assertEquals(1.0, aggregate(new AggregateMin(), REGIONS));
        assertEquals(7.0, aggregate(new AggregateMax(), REGIONS));
        assertEquals(4.0, aggregate(new AggregateMedian(), REGIONS));
        assertEquals(Math.sqrt(5.0), (Double) aggregate(new AggregateStd(), REGIONS), 1e-12);
        // Each value is written after a comma, so the string starts with one, and Integer 1 prints
        // as "1" while Double 3.0 keeps its decimal.
        assertEquals(",1,3.0,5,7.0", aggregate(new AggregateBag(), REGIONS));
    }

    @Test
    public void medianAndStdSkipNulls() throws Exception {
        // With the null skipped, the values are 9.0, 1 and 2.0, so the median of 1, 2, 9 is 2.0
        // and the mean is 4 with squared deviations 25 + 9 + 4 = 38 over n = 3.
        DataBag withNull = bag(region(4, "chr1", 1, 2, "*", "a", 9.0), region(4, "chr1", 3, 4, "*", "b", null),
                region(4, "chr1", 5, 6, "*", "c", 1), region(4, "chr1", 7, 8, "*", "d", 2.0));
        assertEquals(2.0, aggregate(new AggregateMedian(), withNull));
        assertEquals(Math.sqrt(38.0 / 3.0), (Double) aggregate(new AggregateStd(), withNull), 1e-12);
        // A bag whose only value is null yields null rather than a number.
        assertNull(aggregate(new AggregateMedian(), bag(region(4, "chr1", 1, 2, "*", "a", null))));
    }

    @Test
    public void numbersOfAnyTypeAreReadAndNullsSkipped() throws Exception {
        // Long, Float and Integer are all read: 1 + 3 + 8 = 12, and the average 12 / 3 = 4 shows
        // the null is left out of the count too.
        DataBag mixed = bag(region(4, "chr1", 1, 2, "*", "a", 1L), region(4, "chr1", 3, 4, "*", "b", 3.0f),
                region(4, "chr1", 5, 6, "*", "c", null), region(4, "chr1", 7, 8, "*", "d", 8));
        assertEquals(12.0, aggregate(new AggregateSum(), mixed));
        assertEquals(4.0, aggregate(new AggregateAvg(), mixed));
        assertEquals(1.0, aggregate(new AggregateMin(), mixed));
        assertEquals(8.0, aggregate(new AggregateMax(), mixed));
    }

    @Test
    public void aFieldThatIsNoNumberIsReportedToPig() {
        DataBag text = bag(region(4, "chr1", 1, 2, "*", "a", "x"));
        // A text value is not a number, so exec must fail with an IOException for Pig to report.
        assertThrows(IOException.class, () -> aggregate(new AggregateMin(), text));
        assertThrows(IOException.class, () -> aggregate(new AggregateStd(), text));
    }
}
