/*
 * Loads two tab-separated lines in Pig's local mode and builds (id, (chr, lft, rgt)) tuples. It
 * stores them through RenriNo.StoreTest, then reads back what was written. Each tuple must come
 * out as one line in Pig's parenthesised text form, in input order.
 */
package RenriNo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreLinesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesOneLinePerTuple() throws Exception {
        File input = folder.newFile("in.tsv");
        Files.write(input.toPath(), Arrays.asList("1\tchr1\t100\t200", "2\tchr2\t5\t10"), StandardCharsets.UTF_8);
        // Only a path is built here; the store call is what creates it.
        File output = new File(folder.getRoot(), "out");
        PigServer pig = new PigServer(ExecType.LOCAL);
        pig.registerQuery("raw = LOAD '" + input.getAbsolutePath() + "' AS (id:long, chr:chararray, lft:int, rgt:int);");
        pig.registerQuery("reg = FOREACH raw GENERATE id, TOTUPLE(chr, lft, rgt);");
        pig.store("reg", output.getAbsolutePath(), "RenriNo.StoreTest()");
        // Shutting the server down here lets the following reads look at the stored output.
        pig.shutdown();

        List<String> lines = new ArrayList<>();
        // The store writes a directory, and only the files named part- hold the stored lines.
        for (File part : output.listFiles()) {
            if (part.getName().startsWith("part-")) {
                lines.addAll(Files.readAllLines(part.toPath(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(Arrays.asList("(1,(chr1,100,200))", "(2,(chr2,5,10))"), lines);
    }
}
