package Structures;

import Interface.Region;
import Interface.Sample;

/**
 * This class is used to instantiate different data structure based on the currently adopted engine.
 * @see Region
 * @see Sample
 */
public class GMQLBuilder {
    private final boolean DEBUG=false;
    /**
     * Fixed at construction; it decides which concrete Region and Sample classes the get methods
     * create.
     */
    private int type;
    private final int DEFAULT=0;
    private final int PIG=1;
    private final int U_PIG=2;
    private Region r;
    
    /**
     * Creates an empty Builder
     */
    public GMQLBuilder(){
        type=DEFAULT;
    }

    /**
     * Creates a Builder.
     * @param usePig Boolean Set as true if the system is using Apache Pig as an engine.
     */
    public GMQLBuilder(boolean usePig){
        if(usePig)type=PIG;
        else type=DEFAULT;
    }
    /**
     * Creates a builder
     * @param sample Sample The sample to be checked
     */
    public GMQLBuilder(Sample sample){
        // PigSample is checked first, so an instance of both classes would map to PIG.
        if(sample instanceof PigSample){
            type=PIG;
        }else if(sample instanceof PigUnsortedSample){
            type=U_PIG;
        }else{
            type=DEFAULT;
        }
    }
    /**
     * Creates a builder
     * @param region Region The Region to be checked
     */
    public GMQLBuilder(Region region){
        // A Region never yields U_PIG; a builder made from a PigRegion creates PigSample samples.
        if(region instanceof PigRegion){
            type=PIG;
        }else{
            type=DEFAULT;
        }
    }
    
    /**
     * This method returns a new empty Region.
     * @return Region a new Region based on the current engine
     */
    public Region getNewRegion(){
        switch(type){
            case PIG:
                r=new PigRegion();
                break;
            case U_PIG:
                // Both Pig modes use PigRegion; only the Sample class differs between them.
                r=new PigRegion();
                break;
            default:
                r=new DefaultRegion();
        }
        return r;
    }
    
    /**
     * This method returns a new empty Sample.
     * @return Sample a new Sample based on the current engine
     */
    public Sample getNewSample(){
        if(type==PIG)return new PigSample();
        if(type==U_PIG)return new PigUnsortedSample();
        return new DefaultSample();
    }
    
    public Region getRandom(){
        switch(type){
            case PIG:
                r=new PigRegion();
                break;
            case U_PIG:
                r=new PigRegion();
                break;
            default:
                r=new DefaultRegion();
        }
        // Chromosome "0", left end in 0..999, right end = left + 0..99 (e.g. 412 and 412..511),
        // strand "*".
        r.setChromosome(0+"");
        r.setLeftEnd((int)(Math.random()*1000));
        r.setRightEnd(r.getLeftEnd()+(int)(Math.random()*100));
        r.setStrand("*");
        return r;
        
    }
}
