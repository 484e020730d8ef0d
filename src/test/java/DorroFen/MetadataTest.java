/*
 * Tests the metadata functions: CoverMetadataGrouper, MetaFilter, JoinMetaFilter and OrderBy, each
 * fed samples the metadata helper builds from an id and attribute/value pairs. Selection
 * conditions split their tokens on "#", with "+" as OR, "*" as AND, parentheses for grouping and
 * braces that turn the enclosed result around. Join conditions name a side per attribute, and
 * OrderBy returns (id, name, rank) tuples that the ranks helper gathers into a map.
 */
package DorroFen;

import static DorroFen.PigTestHelper.bag;
import static DorroFen.PigTestHelper.metadata;
import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.junit.Test;

public class MetadataTest {

    private static boolean select(String condition, String... pairs) throws Exception {
        return new MetaFilter(condition).exec(tuple(metadata(1, pairs)));
    }

    private static boolean joinable(String condition, DataBag left, DataBag right) throws Exception {
        return new JoinMetaFilter(condition).exec(tuple(tuple(left, right)));
    }

    @Test
    public void coverGroupsSamplesByTheirAttributeValues() throws Exception {
        CoverMetadataGrouper grouper = new CoverMetadataGrouper("cell", "type");
        // The group id depends only on the listed attributes, in any order, so "lab" is ignored
        // and a different "type" gives another id.
        long hela = grouper.exec(tuple(metadata(1, "cell", "HeLa", "type", "ChIP", "lab", "x")));
        assertEquals(hela, (long) grouper.exec(tuple(metadata(2, "lab", "y", "type", "ChIP", "cell", "HeLa"))));
        assertNotEquals(hela, (long) grouper.exec(tuple(metadata(3, "cell", "HeLa", "type", "DNase"))));
        // With no attributes listed every sample falls in group 0.
        assertEquals(0L, (long) new CoverMetadataGrouper().exec(tuple(metadata(1, "cell", "HeLa"))));
    }

    @Test
    public void selectionMatchesAttributeSuffixesAndValues() throws Exception {
        // An attribute name matches by suffix, so "encode.cell" answers for "cell".
        assertTrue(select("cell#=#HeLa", "encode.cell", "HeLa"));
        assertFalse(select("cell#=#HeLa", "cell", "K562"));
        assertFalse(select("cell#!=#HeLa", "cell", "HeLa"));
        assertTrue(select("cell#!=#HeLa", "cell", "K562"));
        // a value that is not there is a failure reported to Pig
        assertThrows(ExecException.class, () -> select("cell#=#HeLa", "cell", null));
    }

    @Test
    public void selectionOperatorsAndGroups() throws Exception {
        // AND binds tighter than OR
        assertTrue(select("a#=#1#+#b#=#2#*#c#=#3", "a", "1"));
        // b = 2 alone fails because AND binds it to c = 3, which is absent.
        assertFalse(select("a#=#1#+#b#=#2#*#c#=#3", "b", "2"));
        assertFalse(select("(#a#=#1#+#b#=#2#)#*#c#=#3", "a", "1"));
        assertTrue(select("(#a#=#1#+#b#=#2#)#*#c#=#3", "b", "2", "c", "3"));
        // Braces turn the enclosed result around: b = 2 makes it false and b = 3 makes it true.
        assertFalse(select("{#a#=#1#+#b#=#2#}", "b", "2"));
        assertTrue(select("{#a#=#1#+#b#=#2#}", "b", "3"));
    }

    @Test
    public void joinConditionsOnEitherSideAndAcross() throws Exception {
        DataBag left = metadata(1, "cell", "HeLa", "type", "ChIP");
        DataBag right = metadata(2, "encode.cell", "HeLa", "type", "DNase");
        assertTrue(joinable("left#cell=HeLa", left, right));
        assertFalse(joinable("right#type=ChIP", left, right));
        // Attributes on the two sides can be compared in either order, and the suffix rule lets
        // "cell" match the right side's "encode.cell".
        assertTrue(joinable("left#cell=right#cell", left, right));
        assertTrue(joinable("right#cell=left#cell", left, right));
        assertFalse(joinable("left#type=right#type", left, right));
        // Read as left#type=DNase OR (right#type=DNase AND left#cell=HeLa), the second branch
        // holds.
        assertTrue(joinable("left#type=DNase+right#type=DNase*left#cell=HeLa", left, right));
        assertFalse(joinable("(left#type=DNase+right#type=DNase)*left#cell=K562", left, right));
        // A side other than left or right is rejected when the filter is built.
        assertThrows(IllegalArgumentException.class, () -> new JoinMetaFilter("lft#cell=HeLa"));
    }

    private static HashMap<Long, Integer> ranks(OrderBy orderBy, Tuple... samples) throws Exception {
        HashMap<Long, Integer> ranks = new HashMap<>();
        for (Tuple t : orderBy.exec(tuple(bag(samples)))) {
            assertEquals("rank", t.get(1));
            // Field 1 of each output tuple is the name passed to OrderBy and field 2 the rank.
            ranks.put((Long) t.get(0), (Integer) t.get(2));
        }
        return ranks;
    }

    private static Tuple sample(long id, String... pairs) {
        return tuple(id, metadata(id, pairs));
    }

    @Test
    public void orderRanksNumbersAsNumbersAndKeepsTheTop() throws Exception {
        // Scores are strings; ranked as numbers, ascending order is 5, 9, 10, 20, which as text
        // would put "10" and "20" before "5".
        Tuple[] samples = {sample(1, "score", "10", "cell", "HeLa"), sample(2, "score", "9", "cell", "HeLa"),
                sample(3, "score", "20", "cell", "K562"), sample(4, "score", "5", "cell", "K562")};
        HashMap<Long, Integer> expected = new HashMap<>();
        List<Long> ascending = Arrays.asList(4L, 2L, 1L, 3L);
        for (int i = 0; i < ascending.size(); i++) {
            expected.put(ascending.get(i), i + 1);
        }
        assertEquals(expected, ranks(new OrderBy("ASC score", "rank"), samples));

        expected.clear();
        expected.put(3L, 1);
        expected.put(1L, 2);
        // Descending with TOP 2 keeps only 20 (sample 3) and 10 (sample 1).
        assertEquals(expected, ranks(new OrderBy("DESC score", "rank", "TOP 2"), samples));

        // TOPG ranks within the groups of every attribute but the last
        expected.clear();
        expected.put(1L, 1);
        expected.put(3L, 1);
        // Grouped by cell, the top score of each group, 10 for HeLa and 20 for K562, gets rank 1.
        assertEquals(expected, ranks(new OrderBy("ASC cell DESC score", "rank", "TOPG 1"), samples));
    }
}
