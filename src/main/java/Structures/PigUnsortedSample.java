/*
 * Holds one sample's regions as Pig tuples in a default bag with no comparator, so iteration
 * follows the bag's own order rather than genomic position. Regions are stored as tuples through
 * add or addAll. They are read back through an iterator that wraps each tuple in a new PigRegion.
 * Metadata is only stored and returned.
 */
package Structures;

import Interface.Region;
import Interface.Sample;

import java.util.Iterator;
import java.util.List;

import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;

public class PigUnsortedSample implements Sample {

    private List<String> metaData;
    private DataBag regionsDataBag;
    /**
     * Holds the last region passed to add; each call overwrites it, and nothing else reads it.
     */
    private PigRegion pr;

    public PigUnsortedSample(DataBag b) {
        BagFactory bf = BagFactory.getInstance();
        regionsDataBag = bf.newDefaultBag();
        if (b != null) {
            this.addAll(b);
        }
    }

    public PigUnsortedSample() {
        BagFactory bf = BagFactory.getInstance();
        regionsDataBag = bf.newDefaultBag();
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
        // Only a PigSample gets the direct bag copy. Any other Sample, including another
        // PigUnsortedSample, is added one region at a time through add.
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
     * Returns the live bag rather than a copy, so changes made through it change this sample.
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

        // A region that is not a PigRegion is converted first, so only tuples built by PigRegion
        // enter the bag.
        if (e instanceof PigRegion) {
            pr = (PigRegion) e;
        } else {
            pr = new PigRegion(e);
        }
        regionsDataBag.add(pr.getRegionTuple());

        return true;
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
            // Each call wraps the next tuple in a new PigRegion. Removing through this iterator
            // throws UnsupportedOperationException.
            return new PigRegion(hiddenIterator.next());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
}
