package Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Scanner;

import org.apache.commons.compress.utils.Charsets;

/**
 * Expands BED12 rows into one six-column line per exon block.
 */
public class BedExonsSplitter {

    /**
     * Writes one line per exon block of the given BED12 file to a file next to it with the suffix ".split".
     *
     * @param bedFile the BED12 file to split
     */
    public void splitBedExons(File bedFile) throws FileNotFoundException, IOException {
        // An existing ".split" file is overwritten.
        String outPath = bedFile.getAbsolutePath() + ".split";
        BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outPath), Charsets.UTF_8));
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(bedFile)));

        String line;
        // Both files are closed, and what was written is flushed, even when a line fails to parse.
        try {
            while ((line = reader.readLine()) != null) {
                // Every line needs at least 12 whitespace-separated fields, or Scanner throws; header
                // or track lines are not skipped.
                Scanner s = new Scanner(line);
                String chrom = s.next();
                int start = s.nextInt();
                s.nextInt(); // chromEnd
                String name = s.next();
                // Score is printed as a double, so "0" becomes "0.0".
                Double score = s.nextDouble();
                String strand = s.next();
                s.next(); // thickStart
                s.next(); // thickStop
                s.next(); // itemRgb
                s.next(); // blockCount
                String blockSizes = s.next();
                String blockStarts = s.next();
                // A trailing comma, as in "100,200,", leaves no empty entry because split drops
                // trailing empty strings.
                String[] sizes = blockSizes.split(",");
                String[] starts = blockStarts.split(",");
                for (int i = 0; i < sizes.length; i++) {
                    // Block starts are relative to chromStart: start 1000, starts "0,500", sizes
                    // "100,200" give 1000-1100 and 1500-1700.
                    int exon_start = start + Integer.parseInt(starts[i]);
                    int exon_stop = exon_start + Integer.parseInt(sizes[i]);
                    String newLine = chrom + "\t" + exon_start + "\t" + exon_stop + "\t" + name + "\t" + score + "\t" + strand + "\n";
                    output.append(newLine);
                }
            }
        } finally {
            reader.close();
            output.close();
        }
    }
}
