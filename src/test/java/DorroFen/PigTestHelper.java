package DorroFen;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

/**
 * Builds the tuples and bags that Pig hands the functions, and runs scripts in Pig's local mode.
 */
public final class PigTestHelper {

    private PigTestHelper() {
    }

    public static Tuple tuple(Object... fields) {
        return TupleFactory.getInstance().newTuple(Arrays.asList(fields));
    }

    public static DataBag bag(Tuple... tuples) {
        return BagFactory.getInstance().newDefaultBag(new ArrayList<>(Arrays.asList(tuples)));
    }

    /**
     * The tuples of a bag, in its order.
     */
    public static List<Tuple> list(DataBag bag) {
        List<Tuple> list = new ArrayList<>();
        for (Tuple t : bag) {
            list.add(t);
        }
        return list;
    }

    /**
     * A region tuple: (id, (chr, left, right, strand), (values...)).
     */
    public static Tuple region(long id, String chr, int left, int right, String strand, Object... values) {
        return tuple(id, tuple(chr, left, right, strand), tuple(values));
    }

    /**
     * A metadata bag of (id, attribute, value) tuples, from attribute and value pairs.
     */
    public static DataBag metadata(long id, String... pairs) {
        DataBag bag = bag();
        for (int i = 0; i < pairs.length; i += 2) {
            bag.add(tuple(id, pairs[i], pairs[i + 1]));
        }
        return bag;
    }

    /**
     * Writes tab-separated lines to a new temporary file and returns its path.
     */
    public static String file(String... lines) throws IOException {
        File f = File.createTempFile("regions", ".tsv");
        f.deleteOnExit();
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return f.getAbsolutePath();
    }

    /**
     * Pig Latin that loads a file of (id, chr, left, right, strand, score) lines into region tuples named alias.
     */
    public static String loadRegions(String alias, String path) {
        return alias + "_raw = LOAD '" + path + "' AS (id:long, chr:chararray, lft:int, rgt:int, strand:chararray,"
                + " score:double);\n" + alias + " = FOREACH " + alias + "_raw GENERATE id, TOTUPLE(chr, lft, rgt, strand),"
                + " TOTUPLE(score);\n";
    }

    /**
     * Runs the script in Pig's local mode and returns the tuples of alias.
     */
    public static List<Tuple> run(String script, String alias) throws IOException {
        PigServer pig = new PigServer(ExecType.LOCAL);
        try {
            pig.registerScript(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
            List<Tuple> result = new ArrayList<>();
            for (Iterator<Tuple> it = pig.openIterator(alias); it.hasNext();) {
                result.add(it.next());
            }
            return result;
        } finally {
            pig.shutdown();
        }
    }
}
