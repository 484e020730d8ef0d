package Core;

import Interface.Region;
import Interface.Sample;

import Structures.GMQLBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one sample and replaces it with a new sample after each transformation, so getData returns
 * the latest result.
 */
public class DataTransformer {
    private Sample data;
    private long id;
    private GMQLBuilder gb;
    private final boolean DEBUG = false;

    public DataTransformer(Sample data) {
        this.data = data;
        if(!data.isEmpty()){
            // Every region built by buildCombinations takes this id; with an empty sample it stays
            // 0.
            this.id = data.iterator().next().getId();
        }
        this.gb = new GMQLBuilder(data);
    }

    public Sample getData() {
        return data;
    }

    /**
     * Merge regions having the same coordinates and strand
     * After operation:
     *  - regions in output are displayed as <A> if a value for certain attribute
     *    belongs only to a single region - not merged, or
     *  - <A___B___C> if attribute contains a value A in first region,
     *    value B in second region and value C in third region.
     * @param attributesIndices list of indices of attributes that must be equal
     *                          to perform merging. Equality does not include
     *                          attribute name. When null is passed, no
     *                          attribute is compared and regions are merged
     *                          on coordinates and strand only
     */
    public void combineRegionsOn(List<Integer> attributesIndices) {
        if(data.isEmpty()) {
            return;
        }
        // write flags for attributes on which we have to combine
        boolean[] indicesFlags = new boolean[data.iterator().next().getValues().size()];
        if(attributesIndices != null) {
            for (Integer i : attributesIndices) {
                indicesFlags[i] = true;
            }
        }
        Sample toRetData = gb.getNewSample();
        Region reference = null;
        ArrayList<Region> candidatesList = new ArrayList<>();
        // Only consecutive regions are grouped, so regions with equal chromosome, ends and strand
        // must already be adjacent, as the CompareRegions order makes them.
        for(Region current : data) {
            // On the first region reference is null, so this branch runs, flushes an empty
            // candidate list and starts the first group.
            if(!GenometricTools.regionsAreCombinable(reference, current, null)) {
                ArrayList<Region> results = buildCombinations(candidatesList,
                                                              attributesIndices,
                                                              indicesFlags);
                Iterator<Region> it = results.iterator();
                while(it.hasNext()) {
                    Region result = it.next();
                    toRetData.add(result);
                }
                reference = current;
                candidatesList = new ArrayList<>();
                candidatesList.add(current);
            }
            else{
                candidatesList.add(current);
            }
        }
        // Flushes the last group, which the loop never closes itself.
        if(!candidatesList.isEmpty()) {
            ArrayList<Region> results = buildCombinations(candidatesList,
                                                          attributesIndices,
                                                          indicesFlags);
            Iterator<Region> it = results.iterator();
            while(it.hasNext()) {
                Region result = it.next();
                toRetData.add(result);
            }
        }
        data = toRetData;
    }

    /**
     * Splits one group of same-coordinate regions into results whose flagged attribute values are
     * equal; every other attribute collects the group's values in order, e.g. A, B, C become
     * "<A>", then "<A___B>", then "<A___B___C>".
     */
    private ArrayList<Region> buildCombinations(ArrayList<Region> candidatesList,
                                                List<Integer> attributesIndices,
                                                boolean[] indicesFlags){

        ArrayList<Region> results = new ArrayList<>();
        for(Region candidate : candidatesList) {
            boolean addedToExisting = false;
            for(Region result : results) {
                // if current is combinable on attributes (equal values on the given indices)
                if(GenometricTools.regionsAreCombinable(result, candidate, attributesIndices)) {
                    for(int i = 0; i < indicesFlags.length; i++) {
                        if(!indicesFlags[i]) {
                            String temp = (String)result.getValue(i);
                            // Drops the closing bracket so the next value lands inside it.
                            if(temp.endsWith(">")) {
                                temp = temp.substring(0, temp.length()-1);
                            }
                            temp = temp + "___" + candidate.getValue(i) + ">";
                            result.setValue(i, temp);
                        }
                    }
                    addedToExisting = true;
                    break;
                }
            }
            if(!addedToExisting) {
                Region newResult = gb.getNewRegion();
                newResult.setId(id);
                newResult.setCoordinates(candidate);

                List<Object> resultValues = new ArrayList<>();
                for(int i = 0; i < indicesFlags.length; i++) {
                    if(indicesFlags[i]) {
                        resultValues.add(candidate.getValue(i));
                    }
                    else{
                        // A null value becomes "<null>" through string concatenation.
                        resultValues.add("<"+candidate.getValue(i)+">");
                    }
                }
                newResult.setValues(resultValues);
                results.add(newResult);
            }
        }
        return results;
    }

    /**
     * All regions in the sample and returned by calling getData will have
     * offsets applied
     * @param left_Offset left offset
     * @param right_Offset right offset
     * @param stranded value of stranded flag - indicates if offsets have to be
     *                 reversed for '-' strands
     */
    public void extendRegions(int left_Offset, int right_Offset, boolean stranded) {
        // This local builder shadows the field; the field's builder is not replaced.
        GMQLBuilder gb = new GMQLBuilder(data);

        Sample resultingDataSet = gb.getNewSample();
        for(Region original : data) {
            Region resulting = GenometricTools.copyAndExtendRegion(original,
                    left_Offset, right_Offset, stranded);
            // Regions whose extended ends are invalid come back null and are dropped, so the
            // sample can shrink.
            if(resulting != null) {
                resultingDataSet.add(resulting);
            }
        }
        data = resultingDataSet;
    }
}
