/*
 * Checks four functions that move the ends of a (chr, left, right, strand) region tuple. Each is
 * built with end names or codes and offsets, then applied directly to tuples, with no Pig script.
 * The tests cover forward and reverse strands, empty or inverted results, and names refused at
 * construction.
 */
package DorroFen;

import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

public class RegionProjectionTest {

    /**
     * Both regions span 100 to 200, so any difference between their results comes from the strand
     * alone.
     */
    private static final org.apache.pig.data.Tuple PLUS = tuple("chr1", 100, 200, "+");
    private static final org.apache.pig.data.Tuple MINUS = tuple("chr1", 100, 200, "-");

    @Test
    public void regionModifierReadsStartAndStopAlongTheStrand() throws Exception {
        // The start of a plus region is its left end, 100, so start+0 to start+50 gives 100..150.
        // On a minus region the start is the right end, 200, and moving 50 along the strand gives
        // 150..200.
        RegionModifier firstFifty = new RegionModifier("start", "0", "start", "50");
        assertEquals(tuple("chr1", 100, 150, "+"), firstFifty.exec(PLUS));
        assertEquals(tuple("chr1", 150, 200, "-"), firstFifty.exec(MINUS));
        // Moving the left end by -150 would give -50, but the expected left end is 0.
        assertEquals(tuple("chr1", 0, 200, "+"), new RegionModifier("left", "-150", "right", "0").exec(PLUS));
        // Equal ends give an empty region, and the result is null rather than a tuple.
        assertNull(new RegionModifier("left", "0", "left", "0").exec(PLUS));
        // On a plus region, stop (200) followed by start (100) puts the ends out of order, which
        // also yields null.
        assertNull(new RegionModifier("stop", "0", "start", "0").exec(PLUS));
        // Unknown end names fail when the function is constructed, not when it is first applied.
        assertThrows(IllegalArgumentException.class, () -> new RegionModifier("begin", "0", "stop", "0"));
    }

    @Test
    public void rlRegionModifierKeepsOrInvertsTheStrand() throws Exception {
        assertEquals(tuple("chr1", 110, 190, "+"), new RLRegionModifier("left", "10", "right", "-10").exec(PLUS));
        assertEquals(tuple("chr1", 50, 200, "+"), new RLRegionModifier("start", "50", "none", "0").exec(PLUS));
        // Unlike RegionModifier, ends given in reverse order (right, then left) keep the span
        // 100..200 and flip the strand to minus.
        assertEquals(tuple("chr1", 100, 200, "-"), new RLRegionModifier("right", "0", "left", "0").exec(PLUS));
        // The start of a minus region is its right end, 200, and with offset 50 it becomes 250;
        // "none" keeps the left end at 100.
        assertEquals(tuple("chr1", 100, 250, "-"), new RLRegionModifier("none", "0", "start", "50").exec(MINUS));
        assertThrows(IllegalArgumentException.class, () -> new RLRegionModifier("lft", "0", "right", "0"));
    }

    @Test
    public void ssRegionModifierSetsTheStrandFromTheNewEnds() throws Exception {
        SSRegionModifier firstFifty = new SSRegionModifier("none", "0", "start", "-50");
        assertEquals(tuple("chr1", 100, 150, "+"), firstFifty.exec(PLUS));
        assertEquals(tuple("chr1", 150, 200, "-"), firstFifty.exec(MINUS));
        // An unstranded region is handled like a plus region, and the result carries the strand
        // implied by its new ends, "+".
        assertEquals(tuple("chr1", 100, 150, "+"), firstFifty.exec(tuple("chr1", 100, 200, "*")));
    }

    @Test
    public void projectLRModifierMovesEachEndByItsCode() throws Exception {
        // The input region is wrapped in an outer tuple and uses long ends. With code "lr", -10
        // goes to the left end and 20 to the right, so 100..200 becomes 90..220.
        assertEquals(tuple("chr1", 90L, 220L, "+"),
                new ProjectLRModifier("-10", "20", "lr").exec(tuple(tuple("chr1", 100L, 200L, "+"))));
        assertEquals(tuple("chr1", 190L, 200L, "-"),
                new ProjectLRModifier("10", "0", "bn").exec(tuple(tuple("chr1", 100L, 200L, "-"))));
        assertEquals(tuple("chr1", 110L, 210L, "*"),
                new ProjectLRModifier("10", "10", "be").exec(tuple(tuple("chr1", 100L, 200L, "*"))));
        // Integer ends and unknown codes are refused, not passed on half modified
        assertThrows(IOException.class, () -> new ProjectLRModifier("10", "0", "lr").exec(tuple(PLUS)));
        // Codes are checked when the function is constructed.
        assertThrows(IllegalArgumentException.class, () -> new ProjectLRModifier("10", "0", "lx"));
    }
}
