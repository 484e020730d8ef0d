package Structures;

import Interface.Region;
import Interface.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 *
 * This class implements the Region interface.
 * It is a region that have a value list to store intermediate values when performing operation.
 * @see Region
 */
public class DefaultRegion implements Region{
   private String chromosome;
   private int leftEnd;
   private int rightEnd;
   private String strand;
   /**
    * Stays -1 when a constructor without an id is used.
    */
   private long id=-1;
   
   private List<Object> values;
   private Schema schema;
    
    /**
     * Construct a new empty Default Region
     */
   public DefaultRegion(){
      values=new ArrayList<>();
   }
    /**
     * Construct a new Default Region
     * @param chromosome String The region chromosome
     * @param leftEnd int The region leftEnd
     * @param rightEnd int The region rightEnd
     * @param strand String The region strand
     */
   public DefaultRegion(String chromosome, int leftEnd, int rightEnd,String strand){
      this.chromosome=chromosome;
      this.leftEnd=leftEnd;
      this.rightEnd=rightEnd;
      this.strand=strand;
      values=new ArrayList<>();
   }
    /**
     * Construct a new Default Region
     * @param id long the Region id
     * @param chromosome String The region chromosome
     * @param leftEnd int The region leftEnd
     * @param rightEnd int The region rightEnd
     * @param strand String The region strand
     */
   public DefaultRegion(long id,String chromosome, int leftEnd, int rightEnd,String strand){
      this.id=id;
      this.chromosome=chromosome;
      this.leftEnd=leftEnd;
      this.rightEnd=rightEnd;
      this.strand=strand;
      values=new ArrayList<>();
   }
    /**
     * Construct a new Default Region
     * @param id long the Region id
     * @param chromosome String The region chromosome
     * @param leftEnd int The region leftEnd
     * @param rightEnd int The region rightEnd
     * @param strand String The region strand
     * @param val Object[]  The Region Values
     */
   public DefaultRegion(long id,String chromosome, int leftEnd, int rightEnd,String strand,Object... val){
      this.id=id;
      this.chromosome=chromosome;
      this.leftEnd=leftEnd;
      this.rightEnd=rightEnd;
      this.strand=strand;
      this.values=new ArrayList<>();
      // The varargs are copied into a new list, so later changes to the caller's array do not
      // reach this region.
      this.values.addAll(Arrays.asList(val));
   }
   
   /**
     * Construct a new Default Region
     * @param id long the Region id
     * @param chromosome int The region chromosome
     * @param leftEnd int The region leftEnd
     * @param rightEnd int The region rightEnd
     * @param strand String The region strand
     * @param val Object[]  The Region Values
     */
   public DefaultRegion(long id,int chromosome, int leftEnd, int rightEnd,String strand,Object... val){
      this.id=id;
      // The numeric chromosome is stored as its decimal string, e.g. 7 becomes "7".
      this.chromosome=""+chromosome;
      this.leftEnd=leftEnd;
      this.rightEnd=rightEnd;
      this.strand=strand;
      values=new ArrayList<>();
      values.addAll(Arrays.asList(val));
   }
    @Override
    public void setCoordinates(String chromosome, int leftEnd, int rightEnd, String strand) {
        this.chromosome=chromosome;
        this.leftEnd=leftEnd;
        this.rightEnd=rightEnd;
        this.strand=strand;
    }

    @Override
    public void setCoordinates(String chromosome, int leftEnd, int rightEnd) {
        // The three-argument form always resets the strand to "*".
        setCoordinates(chromosome, leftEnd, rightEnd, "*");
    }

    @Override
    public void setChromosome(String chromosome) {
       this.chromosome=chromosome;
    }

    @Override
    public void setLeftEnd(int leftEnd) {
        this.leftEnd=leftEnd;
    }

    @Override
    public void setRightEnd(int rightEnd) {
        this.rightEnd=rightEnd;
    }

    @Override
    public void setStrand(String strand) {
        this.strand=strand;
    }

    @Override
    public String getChromosome() {
        return chromosome;
    }

    @Override
    public int getLeftEnd() {
        return leftEnd;
    }

    @Override
    public int getRightEnd() {
        return rightEnd;
    }

    @Override
    public String getStrand() {
        return strand;
    }

    @Override
    public long getId() {
       return id;
    }

    @Override
    public void setId(long id) {
        this.id=id;
    }
    
    @Override
    public void setCoordinates(Region r) {
        setCoordinates(r.getChromosome(),r.getLeftEnd(),r.getRightEnd(),r.getStrand());
    }
    
    /**
     * This method returns the Region as a String
     * @return String The region as a string
     */
    @Override
    public String toString(){
        String toRet="";
        toRet+=getId()+" ("+getChromosome()+","+getLeftEnd()+","+getRightEnd()+","+getStrand()+")";
        toRet+=getValues().toString();
        return toRet;        
    }

    @Override
    public Object getValue(int position) {
        // Positions at or past the end give null instead of throwing; a negative position still
        // throws from ArrayList.
        if(position>=values.size())return null;
        return values.get(position);
    }

    @Override
    public Object getValue(String attribute) {
        // Needs a schema to be set. A name missing from the schema has position -1, which never
        // matches, so the result is null.
        for(int i=0;i<schema.size();i++){
            if(schema.getPosition(attribute)==i){
                return values.get(i);
            }
        }
        return null;
    }

    @Override
    public void setValue(int position, Object value) {
        values.set(position,value);
    }

    @Override
    public boolean setSchema(Schema schema) {
        // A non-empty value list is only accepted if its size equals the schema size. An empty
        // list always passes, and a null schema is always accepted.
        if(schema!=null&&values.size()!=schema.size()&&!values.isEmpty()){
            return false;
        }
        this.schema=schema;
        // Fill an empty list with one null per attribute, so setValue works for every schema
        // position straight away.
        if(values.isEmpty()&&schema!=null){
            for(String s : schema.getAttributes()){
                values.add(null);
            }
        }
        return true;
    }

    @Override
    public Schema getSchema() {
      return this.schema;
    }

    @Override
    public int addValue(Object value) {
        // Once a non-empty schema is set, the number of values is fixed by it, so appending is
        // refused with -1.
        if(this.schema!=null&&schema.size()!=0){
            return -1;
        }
        values.add(value);
        return values.size()-1;
    }

    @Override
    public List<Object> getValues() {
        // Returns the live list; changes made by the caller change this region.
        return values;
    }

    @Override
    public boolean setValues(List<Object> values) {
        if(this.schema!=null&&this.schema.size()!=values.size()){
            return false;
        }
        // Keeps the caller's list itself, not a copy.
        this.values=values;
        return true;
    }

    @Override
    public boolean isAtLeftOf(Region r2) {
        boolean toRet=false;
        // Only left ends are compared, and a tie counts as "left of". When r2 is on the "-" strand
        // the answer is inverted, e.g. left ends 100 vs 200 give true, but false if r2's strand is
        // "-".
        if(this.getLeftEnd()<=r2.getLeftEnd())toRet=true;
        if(r2.getStrand().equals("-"))return !toRet;
        else return toRet;
    }
    
    
    @Override
    public boolean equals(Object obj){
        if( !(obj instanceof Region)){
            return false;
        }
        // Cheap reject first: the hash covers chromosome, both ends and strand, so unequal hashes
        // mean those differ.
        if(this.hashCode()!=obj.hashCode()){
            return false;
        }
        Region r=(Region)obj;
        if(!Objects.equals(this.chromosome, r.getChromosome())){
            return false;
        }
        if(this.getLeftEnd()!=r.getLeftEnd()){
            return false;
        }
        if(this.getRightEnd()!=r.getRightEnd()){
            return false;
        }
        if(!Objects.equals(this.strand, r.getStrand())){
            return false;
        }
        // Values are compared pairwise in order, a null matching only a null. It is false if
        // either region has values beyond the other's count.
        Iterator otherVals = r.getValues().iterator();
        for(Object thisVal:this.values){
            if(otherVals.hasNext()){
                Object otherVal = otherVals.next();
            if(!Objects.equals(thisVal, otherVal)){
                return false;
            }
            }else{
                return false;
            }
        }
        
        return !otherVals.hasNext();
    }
    
    @Override
    public int hashCode(){
        // Id and values are left out, so regions that differ only in those share a hash. The
        // formula matches PigRegion, so mixed comparisons pass the hash check in equals.
        int hash = 3;
        hash = 83 * hash + Objects.hashCode(this.getChromosome());
        hash = 83 * hash + this.getLeftEnd();
        hash = 83 * hash + this.getRightEnd();
        hash = 83 * hash + Objects.hashCode(this.getStrand());
        return hash;
    }
    
}
