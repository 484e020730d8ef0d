package Structures;

import Core.GenometricTools;

import Interface.Region;
import Interface.Sample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This class implements the Sample interface
 * This Class doesn't rely on optimized data structures but rather on a simple list. Hence, it can store unsorted region list and also iterate over a sorted list of region
 * @see Sample
 */
public class DefaultSample implements Sample{
    private List<Region> regions;
    private List<String> metadata;
    
    /**
     * This constructor creates a new Default Sample
     */
    public DefaultSample(){
        regions=new ArrayList<>();
        this.metadata=new ArrayList<>();
    }

    @Override
    public List<String> getMetadata() {
        // Returns the live list, not a copy.
        return metadata;
    }
    
    @Override
    public void setMeatadata(List<String> metadata) {
        this.metadata=metadata;
    }
    
    @Override
    public  Iterator iterator() {
        GenometricTools gt= new GenometricTools();
        // Every call sorts a copy of the list with the GenometricTools comparator, so the stored
        // order and any running iteration are left alone; the sort cost is paid on each iteration.
        List<Region> sorted = new ArrayList<>(regions);
        Collections.sort(sorted,gt.getCompareRegions());
        return sorted.iterator();
    }

    @Override
    public boolean isEmpty() {
        return regions.isEmpty();
    }

    @Override
    public void clear(){
        regions.clear();
    }
    
    @Override
    public boolean add(Region e) {
        return regions.add(e);
    }

    @Override
    public boolean addAll(Sample dataSet) {
        // This goes through the other sample's own iterator, which for a DefaultSample runs over a
        // sorted copy, so adding a sample to itself works. The result is always true.
        for(Region r:dataSet){
            regions.add(r);
        }
        return true;
    }

    @Override
    public long size() {
        return regions.size();
    }
    
}
