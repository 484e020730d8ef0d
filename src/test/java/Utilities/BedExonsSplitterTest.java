/*
 * Writes two BED lines, splits them, and checks the .split file written beside the input. The file
 * must hold one six-column line per exon block, with the score written as a double.
 */
package Utilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BedExonsSplitterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesOneLinePerExonBesideTheFile() throws Exception {
        File bed = folder.newFile("genes.bed");
        // geneA has blocks of 100 and 200 starting at offsets 0 and 500 from 1000. geneB's lists
        // have no trailing comma.
        Files.write(bed.toPath(), Arrays.asList(
                "chr1\t1000\t1700\tgeneA\t0\t+\t1000\t1700\t0\t2\t100,200,\t0,500,",
                "chr2\t50\t80\tgeneB\t7\t-\t50\t80\t0\t1\t30\t0"), StandardCharsets.UTF_8);

        new BedExonsSplitter().splitBedExons(bed);

        // The exons are 1000..1100 and 1500..1700; the single block of geneB keeps 50..80.
        assertEquals(Arrays.asList("chr1\t1000\t1100\tgeneA\t0.0\t+", "chr1\t1500\t1700\tgeneA\t0.0\t+",
                "chr2\t50\t80\tgeneB\t7.0\t-"),
                Files.readAllLines(new File(folder.getRoot(), "genes.bed.split").toPath(), StandardCharsets.UTF_8));
    }
}
