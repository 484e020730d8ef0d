/*
 * Breaks a large region sample into chunks that each fit a memory budget, runs one cover-style
 * operation on every chunk through CoverIndexer, and gathers the results. The constructors store
 * the thresholds and call splitData, which recursively cuts the sample by genomic position until
 * each piece's bag is under MAX_SPLIT_MEMORY or cannot be cut further. Each accepted piece is
 * stored in allInput as a one-field tuple. Callers set the new id, aggregate names and value
 * indexes before calling Cover, Cover_Flat, Summit or Summit_Flat, because operation copies those
 * fields into each indexer. Results and statistics are read back with getOutPut and the three
 * getters.
 */
package DorroFen;

import Core.CoverIndexer;

import Interface.Region;
import Interface.Sample;

import Structures.PigRegion;
import Structures.PigSample;

import java.util.ArrayList;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverSplitter {
    private static final Logger logger = LoggerFactory.getLogger(CoverSplitter.class);
    
    /**
     * Accumulation and similarity bounds, passed unchanged to every CoverIndexer built in
     * operation.
     */
    private int minAcc;
    private int maxAcc;
    private float minSimilarityIndex;
    private float maxSimilarityIndex;
    /**
     * Null selects the CoverIndexer constructor that takes no special ids.
     */
    private ArrayList<Long> specialIds;
    private long newId;
    private ArrayList<String> aggregates;
    private ArrayList<Integer> indexes;
    
    /**
     * Holds one tuple per accepted chunk, with field 0 being that chunk's bag; only _split adds to
     * it.
     */
    private DataBag allInput;
    private PigSample allOutput;
    /**
     * Size limit for one chunk: the JVM's free memory when the object is built, divided by
     * MEMORY_FRACTION, so 400 MB free gives 20 MB.
     */
    private long MAX_SPLIT_MEMORY; //bytes
    private final long MEMORY_FRACTION = 20;
    
    //Statistics about Cover
    private int Total_union_regions_in_bp;
    /**
     * These counters and Total_union_regions_in_bp add up over every chunk of every operation run
     * on this instance and are never reset.
     */
    private int Total_intersection_regions_count;
    private int Total_intersection_regions_in_bp;
    
    
    public CoverSplitter(PigSample unsplittedSample,
                            int minAcc, int maxAcc,
                            float minSimilarityIndex, float maxSimilarityIndex,                         
                            int minStart, int maxStop) throws ExecException{
        
        this.minAcc = minAcc;
        this.maxAcc = maxAcc;
        this.minSimilarityIndex = minSimilarityIndex;
        this.maxSimilarityIndex = maxSimilarityIndex;
        this.specialIds = null;
        // Free memory is read only once, here, before any splitting happens.
        this.MAX_SPLIT_MEMORY = Runtime.getRuntime().freeMemory() / MEMORY_FRACTION;
        logger.info("Setting max split memory to " + MAX_SPLIT_MEMORY);
        
        splitData(unsplittedSample, minStart, maxStop);
        
    }

    public CoverSplitter(PigSample unsplittedSample,
                            ArrayList<Long> specialIds,
                            int minAcc, int maxAcc,
                            float minSimilarityIndex, float maxSimilarityIndex,
                            int minStart, int maxStop) throws ExecException{

        this.minAcc = minAcc;
        this.maxAcc = maxAcc;
        this.minSimilarityIndex = minSimilarityIndex;
        this.maxSimilarityIndex = maxSimilarityIndex;
        this.specialIds = specialIds;
        this.MAX_SPLIT_MEMORY = Runtime.getRuntime().freeMemory() / MEMORY_FRACTION;
        logger.info("Setting max split memory to " + MAX_SPLIT_MEMORY);
        
        splitData(unsplittedSample, minStart, maxStop);
        
    }
    
    
    /**
     * Starts a fresh allInput bag, then recursively splits the sample over the given coordinate
     * range.
     */
    private void splitData(PigSample unsplittedSample, int initialMinStart, int initialMaxStop) throws ExecException{
        
        BagFactory bf = BagFactory.getInstance();
        this.allInput = bf.newDefaultBag();
        _split(unsplittedSample, initialMinStart, initialMaxStop);
    }
    
    
    /**
     * Recursive step. A sample whose bag is under budget is accepted as is. Otherwise its regions
     * are split around a point in the range and each side is processed again with its own
     * sub-range. Recursion stops when a split leaves every region on one side.
     */
    private void _split(PigSample sample, int minStart, int maxStop) throws ExecException
    {
        
        long mem = sample.toBag().getMemorySize();
        if (mem < this.MAX_SPLIT_MEMORY){
            Tuple temp = TupleFactory.getInstance().newTuple(1);
            temp.set(0, sample.toBag());
            allInput.add(temp);
            
            logger.info("Sample split with size "+mem+" - accepted");
            return;
        }
        
        long originalSize = sample.size();
        
        
        // The first cut sits a quarter into the range and may move right, up to three quarters:
        // minStart 0 and maxStop 1000 give 250 and 750. The division happens before the multiply,
        // so a range of 0..10 gives 2 and 6.
        int splitPoint = minStart + (maxStop - minStart)/4;
        int maximumSplitPoint = minStart + (maxStop - minStart)/4*3;
        
        logger.info("Sample split with size "+mem+" - splitting points: "+minStart+" "+splitPoint+" "+maxStop);
       
        PigSample left = new PigSample();
        PigSample right = new PigSample();
        
        for (Region r : sample){
            if (r.getRightEnd() <= splitPoint){
                left.add(r);
            }
            else
                if (r.getLeftEnd() > splitPoint){
                    right.add(r);
                }
                else{
                    // we need to split the region
                    
                    
                    //try to move the split point to the end of the region
                    if (splitPoint < maximumSplitPoint){
                        splitPoint = Math.min(r.getRightEnd(), maximumSplitPoint);
                        logger.info("\t Move the split point "+splitPoint);
                        
                        if(r.getRightEnd() == splitPoint){
                            left.add(r);
                            continue;
                        }
                    }
                        //split the region
                        logger.info("It was necessary to split the region "+r);
                        Region r1 = new PigRegion(r);
                        Region r2 = new PigRegion(r);
                        r1.setRightEnd(splitPoint);
                        r2.setLeftEnd(splitPoint);
                        logger.info("\t\t "+r1);
                        logger.info("\t\t "+r2);
                        left.add(r1);
                        right.add(r2);
                    
                }
        }
        
        // If one side got as many regions as the input, the split made no progress, so the
        // oversized sample is kept whole to end the recursion. Split regions add a copy to both
        // sides, which also counts toward these sizes.
        if (left.size() == originalSize || right.size() == originalSize){
            //Unable to split further
            logger.info("Not possible to split further... accept bigger sample");
            Tuple temp = TupleFactory.getInstance().newTuple(1);
            temp.set(0, sample.toBag());
            allInput.add(temp);
            return;
            
        }
        
        // The right side's range starts at the final split point, which may have moved.
        _split(left, minStart, splitPoint);
        _split(right, splitPoint, maxStop);
        
        
    }
    
    
    /**
     * The value is copied into each CoverIndexer when an operation runs, so set it first.
     */
    public void setNewId(long newId){
        this.newId = newId;
    }
    
    /**
     * Only the list reference is stored, and that same list is given to every indexer.
     */
    public void addAggregate(ArrayList<String> aggregates){
        this.aggregates = aggregates;
    }

    public void addAggregateValueIndexes(ArrayList<Integer> indexes){
        this.indexes = indexes;
    }

    /**
     * Runs op on each chunk in allInput order with a fresh CoverIndexer, collects each output into
     * a new allOutput, and adds each chunk's statistics to the running totals. For a string
     * outside the four cases, no operation runs before the output is read.
     */
    private void operation(String op) throws ExecException{
        this.allOutput = new PigSample();
        for (Tuple t : allInput){
            logger.info("Calling cover on split. Free memory " + Runtime.getRuntime().freeMemory());
            
            
            DataBag b = (DataBag) t.get(0);
            Sample split = new PigSample(b);

            CoverIndexer ci;
            if (this.specialIds == null)
                        ci = new CoverIndexer(split, minAcc, maxAcc, minSimilarityIndex, maxSimilarityIndex);
                    else
                        ci = new CoverIndexer(split, specialIds , minAcc, maxAcc, minSimilarityIndex, maxSimilarityIndex);
            
            ci.newId = this.newId;
            ci.aggregateFunctions = this.aggregates;
            ci.aggregateValueIndexes = this.indexes;

            switch(op){
                case "cover":
                    ci.Cover();
                    break;
                case "summit":
                    ci.Summit();
                    break;
                case "cover_flat":
                    ci.Cover_Flat();
                    break;
                case "summit_flat":
                    ci.Summit_Flat();
                    break;
            }
            
            
            
            
            
            logger.info("Retrieve output after indexing ");
            
            Sample outTemp = ci.getOutPut();


            allOutput.addAll(outTemp);
            Total_intersection_regions_count += ci.getTotal_intersection_regions_count();
            Total_intersection_regions_in_bp += ci.getTotal_intersection_regions_in_bp();
            Total_union_regions_in_bp += ci.getTotal_union_regions_in_bp();
        
        }
    }
    
    //remove duplicates from the output
    private void removeDuplications(){
        // A region is kept only when it differs from the one just before it, so only adjacent
        // duplicates are dropped. Because prev starts as null, the first region is always kept.
        PigSample finalRes = new PigSample();
        Region prev=null;
        for (Region r : allOutput){
            if (r.equals(prev))
                continue;
            else{
                prev = r;
                finalRes.add(r);
            }
        }
        
    
        this.allOutput = finalRes;
    }
    
    public void Cover() throws ExecException{
        operation("cover");
    }
    
    public void Cover_Flat() throws ExecException {
        operation("cover_flat");
    }
    
    public void Summit() throws ExecException {
        operation("summit");
    }

    public void Summit_Flat() throws ExecException {
        operation("summit_flat");
    }

    /**
     * Null until one of the operation methods has run.
     */
    public Sample getOutPut() {
        return allOutput;
    }
    
    public int getTotal_union_regions_in_bp(){
        return Total_union_regions_in_bp;
    }
    
    public int getTotal_intersection_regions_count(){
        return Total_intersection_regions_count;
    }
    
    public int getTotal_intersection_regions_in_bp(){
        return Total_intersection_regions_in_bp;
    }
    
}
