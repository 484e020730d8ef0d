/*
 * Holds one sample's regions as Pig tuples in a sorted bag, so iteration yields them ordered by
 * chromosome, then start, then stop. Regions come in through add or the addAll overloads, which
 * store each one in its tuple form. They go out through an iterator that wraps each stored tuple
 * in a new PigRegion. The metadata list is stored next to the bag, and only its getter and setter
 * touch it.
 */
package Structures;

import Interface.Region;
import Interface.Sample;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.SortedDataBag;
import org.apache.pig.data.Tuple;

public class PigSample implements Sample {

    private List<String> metaData;
    private SortedDataBag regionsDataBag;
    /**
     * Holds the region most recently passed to add; each call overwrites it, and no other method
     * reads it.
     */
    private PigRegion pr;

    public PigSample(DataBag b) {
        BagFactory bf = BagFactory.getInstance();
        // This comparator sets the order for every later insert and iteration, and the no-argument
        // constructor builds the same kind of bag.
        regionsDataBag = (SortedDataBag) bf.newSortedBag(new CompareTupleRegions());
        if (b != null) {
            this.addAll(b);
        }
    }

    public PigSample() {
        BagFactory bf = BagFactory.getInstance();
        regionsDataBag = (SortedDataBag) bf.newSortedBag(new CompareTupleRegions());
    }

    @Override
    public List<String> getMetadata() {
        return this.metaData;
    }

    @Override
    public void setMeatadata(List<String> metadata) {
        this.metaData = metadata;
    }

    @Override
    public Iterator<Region> iterator() {
        return new GQLDataIterator();
    }

    @Override
    public long size() {
        return regionsDataBag.size();
    }

    @Override
    public boolean isEmpty() {
        return (regionsDataBag.size() == 0);
    }

    @Override
    public boolean addAll(Sample c) {
        // A PigSample already holds its regions as stored tuples, so its bag is copied in
        // directly. Any other Sample goes through add one region at a time.
        if (c instanceof PigSample) {
            PigSample ps = (PigSample) c;
            regionsDataBag.addAll(ps.toBag());
            return true;
        } else {
            boolean allAdded = true;
            for (Region r : c) {
                boolean added = add(r);
                if (!added) {
                    allAdded = false;
                }
            }
            return allAdded;
        }
    }

    public boolean addAll(DataBag db) {
        regionsDataBag.addAll(db);
        return true; // TODO : always true??
    }

    /**
     * Returns the bag itself, not a copy, so tuples added through it become part of this sample.
     */
    public DataBag toBag() {
        return regionsDataBag;
    }

    @Override
    public void clear() {
        regionsDataBag.clear();
    }

    /**
     * Adds a region to the sample.
     *
     * @param e The region
     * @return Always true
     */
    @Override
    public boolean add(Region e) {

        if (e instanceof PigRegion) {
            pr = (PigRegion) e;
        } else {
            pr = new PigRegion(e);
        }
        // Only the tuple form goes into the bag. The region object is kept only in pr until the
        // next add.
        regionsDataBag.add(pr.getRegionTuple());

        return true;
    }

    public String toString() {
        String toRet = "";
        // Each region is followed by a newline, so an empty sample yields an empty string.
        for (Region r : this) {
            toRet += r + "\n";
        }
        return toRet;
    }

    private class GQLDataIterator implements Iterator<Region> {

        private Iterator<Tuple> hiddenIterator;

        public GQLDataIterator() {
            hiddenIterator = regionsDataBag.iterator();
        }

        @Override
        public boolean hasNext() {
            return hiddenIterator.hasNext();
        }

        @Override
        public Region next() {
            // Every call builds a new PigRegion around the stored tuple rather than returning a
            // cached object.
            return new PigRegion(hiddenIterator.next());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    }

    // inner class
    private class CompareTupleRegions implements Comparator<Tuple> {

        private final int CHR = 0;
        private final int LEFT = 1;
        private final int RIGHT = 2;

        @Override
        public int compare(Tuple t1, Tuple t2) {
            try {
                // Compare Chromosome
                Tuple o1 = (Tuple) t1.get(1);
                Tuple o2 = (Tuple) t2.get(1);
                String chr1 = (String) o1.get(CHR);
                String chr2 = (String) o2.get(CHR);
                if(chr1.compareTo(chr2) < 0) {
                    return -1;
                } else if (chr1.compareTo(chr2)>0) {
                    return 1;
                } 
                Integer start1 = (Integer) o1.get(LEFT);
                Integer stop1 = (Integer) o1.get(RIGHT);

                Integer start2 = (Integer) o2.get(LEFT);
                Integer stop2 = (Integer) o2.get(RIGHT);

                // On the same chromosome, start decides first and stop breaks ties. For example,
                // (chr1,100,200) comes before (chr1,100,250), and matching start and stop give 0.
                if (start1 < start2) {
                    return -1;
                } else if (start1 > start2) {
                    return 1;
                } else {
                    if (stop1 < stop2) {
                        return -1;
                    } else if (stop1 > stop2) {
                        return 1;
                    }
                    return 0;
                }
            } catch (ExecException ex) {
                // If a field cannot be read, the error is logged and the two tuples count as equal
                // instead of stopping the sort.
                Logger.getLogger(PigSample.class.getName()).log(Level.SEVERE, null, ex);
                return 0;
            }
        }
    }
}
