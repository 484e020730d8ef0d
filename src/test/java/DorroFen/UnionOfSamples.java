package DorroFen;

import Interface.Sample;

import java.util.List;

/**
 * A caller's sample function: every region of every sample of every variable.
 */
public class UnionOfSamples extends SampleUdfTemplate {

    @Override
    public Sample exec(List<List<Sample>> samples) {
        Sample union = builder.getNewSample();
        for (List<Sample> variable : samples) {
            for (Sample sample : variable) {
                union.addAll(sample);
            }
        }
        return union;
    }
}
