/*
 * Runs examples/example.pig through PigRunner in local mode with standard output captured, then
 * checks that the run succeeded and that the dumped cover and join results appear in the text.
 */
package DorroFen;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.pig.PigRunner;
import org.apache.pig.tools.pigstats.PigStats;
import org.junit.Test;

public class ExampleScriptTest {

    @Test
    public void readmeExampleDumpsTheCoverAndTheJoin() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PigStats stats;
        // System.out is swapped in a try block and restored in finally so that a failing run does
        // not leave later tests writing into the buffer.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            stats = PigRunner.run(new String[] {"-x", "local", "examples/example.pig"}, null);
        } finally {
            System.setOut(stdout);
        }
        String out = captured.toString("UTF-8");
        // Passing the captured output as the message shows what Pig printed when an assertion
        // fails.
        assertTrue(out, stats.isSuccessful());
        assertTrue(out, out.contains("(({(1,(chr1,150,200,*),(0.33333334)),(1,(chr1,550,600,+),(0.25))},100,350,4,5))"));
        assertTrue(out, out.contains("(chr1,180,250,*),(3.0,geneA,-1)),"));
        assertTrue(out, out.contains("(chr2,250,300,-),(5.0,geneB,-1))})"));
        assertTrue(out, out.contains("(chr1,180,200,*),(1.0,geneA,-1)),"));
        assertTrue(out, out.contains("(chr1,500,520,*),(2.0,geneA,-1))})"));
    }
}
