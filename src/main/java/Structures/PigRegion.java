/*
 * Wraps a three-slot Pig Tuple so a region can travel through Pig as plain data while still
 * meeting the Region interface. Slot ID holds a Long, slot COOR holds a four-field tuple of
 * chromosome, left end, right end and strand, and slot VALUES holds a tuple of attribute values.
 * The class keeps direct references to both nested tuples, so getters and setters work on them
 * without reading the outer tuple, and any method that replaces a nested tuple must link it back
 * into the outer one. ExecException from tuple access is logged, not thrown, and the method falls
 * back to null, -1, "*" or false.
 */
package Structures;

import Interface.Region;
import Interface.Schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

/**
* This class implements the Region interface.
* It behaves like a wrapper for a Tuple instance. Indeed, it is data structure for data contained in an Apache Pig Tuple.
*/
public final class PigRegion implements Region{
    /**
     * The outer tuple returned by getRegionTuple, laid out by the ID, COOR and VALUES indexes
     * below.
     */
    private  Tuple allDataTuple;
    private static final int ID=0;
    private static final int COOR=1;
    private static final int VALUES=2;
    
    /**
     * Field indexes inside the coordinate tuple, not the outer one.
     */
    private static final int CHR=0;
    private static final int LEFT=1;
    private static final int RIGHT=2;
    private static final int STRAND=3;
    
    /**
     * These must stay the same objects as the COOR and VALUES slots, or writes through them would
     * not reach getRegionTuple's result.
     */
    private Tuple positionTuple;
    private Tuple valuesTuple;
    /**
     * Null until setSchema succeeds; while it is set, addValue refuses to append and setValues
     * requires a list of matching length.
     */
    private Schema schema;
    
    /**
     * Creates a new empty PigRegion
     */
    public PigRegion(){
        try{
            // newTuple(n) makes n null fields, so later set calls on indexes 0 to 2 and 0 to 3
            // stay in range; the value tuple starts with no fields.
            allDataTuple=TupleFactory.getInstance().newTuple(3);
            
            positionTuple=TupleFactory.getInstance().newTuple(4);
            valuesTuple=TupleFactory.getInstance().newTuple();
            //Creo la struttura profonda
            
            allDataTuple.set(ID,-1L);
            // The id set just above is a Long literal because getId casts the slot to Long, and an
            // Integer there would fail that cast.
            allDataTuple.set(COOR,positionTuple);
            allDataTuple.set(VALUES,valuesTuple);
           
            schema=null;
            
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * Creates a new PigRegion
     * @param id long The Region Id
     * @param chromosome String The region chromosome
     * @param leftEnd int The region leftEnd
     * @param rightEnd int The region rightEnd
     * @param strand String The region strand
     */
    public PigRegion(long id, String chromosome, int leftEnd, int rightEnd, String strand){
        try{
            allDataTuple=TupleFactory.getInstance().newTuple(3);
            
            positionTuple=TupleFactory.getInstance().newTuple(4);
            valuesTuple=TupleFactory.getInstance().newTuple();
            //Creo la struttura profonda
            
            allDataTuple.set(ID,id);
            allDataTuple.set(COOR,positionTuple);
            allDataTuple.set(VALUES,valuesTuple);
           
            schema=null;
            // This runs after the coordinate tuple is linked, so it writes through the alias into
            // the outer tuple.
            setCoordinates(chromosome, leftEnd, rightEnd, strand);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * Creates a new PigRegion
     * @param t Tuple a tuple containing the region's data.
     */
    public PigRegion(Tuple t){
        try{
            // Adopts t without copying, so changes made through this region show in t and the
            // reverse. The schema stays null, and t must already follow the ID, COOR, VALUES
            // layout with tuples in the nested slots, or these casts throw.
            allDataTuple=t;
            positionTuple=(Tuple)t.get(COOR);
            valuesTuple=(Tuple)t.get(VALUES);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Creates a new PigRegion
     * @param r Region the Region to be converted into a PigRegion
     */
    public PigRegion(Region r){
        // Builds fresh tuples and copies r's id, coordinates and values into them; r's schema is
        // not copied.
        try{
             allDataTuple=TupleFactory.getInstance().newTuple(3);
            positionTuple=TupleFactory.getInstance().newTuple(4);
            valuesTuple=TupleFactory.getInstance().newTuple();
            //Creo la struttura profonda
            
            allDataTuple.set(ID,r.getId());
            allDataTuple.set(COOR,positionTuple);
            allDataTuple.set(VALUES,valuesTuple);
            setCoordinates(r.getChromosome(), r.getLeftEnd(), r.getRightEnd(), r.getStrand());
            // The schema is still null here, so setValues accepts any number of values and
            // replaces the empty value tuple.
            setValues(r.getValues());
            
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns the internal Tuple region represantion
     * @return Tuple the internal Tuple represantion
     */
    public Tuple getRegionTuple(){
        // Returns the live tuple, not a copy, so Pig sees later changes to this region.
        return this.allDataTuple;
    }
    
    @Override
    public void setCoordinates(String chromosome, int leftEnd, int rightEnd, String strand) {
        try{
            positionTuple.set(CHR, chromosome);
            positionTuple.set(LEFT, leftEnd);
            positionTuple.set(RIGHT, rightEnd);
            positionTuple.set(STRAND, strand);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The strand field is left as it was, which on a new region is still null.
     */
    @Override
    public void setCoordinates(String chromosome, int leftEnd, int rightEnd) {
        try{
            positionTuple.set(CHR, chromosome);
            positionTuple.set(LEFT, leftEnd);
            positionTuple.set(RIGHT, rightEnd);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void setChromosome(String chromosome) {
        try{
            positionTuple.set(CHR, chromosome);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void setLeftEnd(int leftEnd) {
        try{
            positionTuple.set(LEFT, leftEnd);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void setRightEnd(int rightEnd) {
        try{
            positionTuple.set(RIGHT, rightEnd);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void setStrand(String strand) {
       try{
            positionTuple.set(STRAND, strand);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }  
    }

    @Override
    public String getChromosome() {
        try{
            return (String) positionTuple.get(CHR);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;  
    }

    @Override
    public int getLeftEnd() {
        try{
            // The stored Integer is unboxed; an unset field is null and unboxing throws
            // NullPointerException, which the catch does not cover, so -1 comes back only on
            // ExecException.
            return (Integer)positionTuple.get(LEFT);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;  
    }

    @Override
    public int getRightEnd() {
        try{
            return (Integer)positionTuple.get(RIGHT);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;   
    }

    @Override
    public String getStrand() {
        try{
            return (String)positionTuple.get(STRAND);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The "*" default is returned only when get fails; a stored null strand comes back as
        // null.
        return "*";    
    }
    
    @Override
    public long getId() {
        try{
            return (Long)allDataTuple.get(ID);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;   
    }

    @Override
    public void setId(long id) {
        try{
            allDataTuple.set(ID,id);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        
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
        // Example: id 5 on chr1 from 100 to 200, strand +, values [3.2] gives "5
        // (chr1,100,200,+)[3.2]".
        toRet+=getId()+" ("+getChromosome()+","+getLeftEnd()+","+getRightEnd()+","+getStrand()+")";
        toRet+=getValues().toString();
        return toRet;        
    }

    @Override
    public Object getValue(int position) {
        try{
            // Reads through the alias, so it sees values stored by setValues, addValue or
            // setSchema.
            return valuesTuple.get(position);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public Object getValue(String attribute) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setValue(int position, Object value) {
        try{
            valuesTuple.set(position, value);
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }  
    }

    @Override
    public boolean setSchema(Schema schema) {
        // A schema is accepted when the value tuple is empty or already has the schema's size;
        // three values against a two-attribute schema are refused and the old schema is kept. A
        // null schema throws NullPointerException here.
        if((valuesTuple.size()!=schema.size()) && (valuesTuple.size()!=0)){
            return false;
        }
        this.schema=schema;
        
        if(valuesTuple.size()==0){
            try{
                // An empty value tuple is replaced by one with one null slot per attribute. It is
                // linked back into the VALUES slot because it is a new object that the outer tuple
                // would not otherwise see.
                valuesTuple=TupleFactory.getInstance().newTuple(schema.size());
                allDataTuple.set(VALUES,valuesTuple);
            }catch(ExecException ex){
                Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }
        return true;
    }

    @Override
     public Schema getSchema() {
        return schema;
    }

    @Override
    public int addValue(Object value) {
        // Any schema, even one with no attributes, fixes the number of values, so appends are
        // refused with -1; otherwise the new index is returned, 0 for the first value.
        if(schema!=null){
            return -1;
        }
        valuesTuple.append(value);
        return valuesTuple.size()-1;
    }

    @Override
    public List<Object> getValues() {
        // Copies the fields into a new list, so changes to the returned list do not reach the
        // tuple until passed to setValues.
        List<Object> toRet=new ArrayList<>();
        for(Object obj: valuesTuple){
            toRet.add(obj);
        }
        return toRet;
    }

    @Override
    public boolean setValues(List<Object> values) {
       // With a schema, the list must match its size: a two-attribute schema refuses a three-value
       // list and leaves the old values in place.
       if((schema!=null && schema.size()!=values.size())){
            return false;
        }
        try{
            // A new tuple is built on every call and relinked at VALUES, so earlier references to
            // the old value tuple go stale.
            valuesTuple=TupleFactory.getInstance().newTuple(values.size());
            allDataTuple.set(VALUES,valuesTuple);
            // Elements are copied one by one, so later changes to the list itself do not reach the
            // tuple.
            for(int i=0;i<values.size();i++){
                valuesTuple.set(i, values.get(i));
            }
            return true;
        }catch(ExecException ex){
            Logger.getLogger(PigRegion.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;

    }
    
    @Override
    public boolean isAtLeftOf(Region r2) {
        boolean toRet=false;
        // Only left ends are compared, and a tie counts as left. When r2 is on the minus strand
        // the answer is inverted: left ends 100 and 200 give true for a plus r2 but false for a
        // minus r2. This region's own strand is never read.
        if(this.getLeftEnd()<=r2.getLeftEnd())toRet=true;
        if(r2.getStrand().equals("-"))return !toRet;
        else return toRet;
    }

    @Override
    public boolean equals(Object obj){
        if( !(obj instanceof Region)){
            return false;
        }
        // The hash covers chromosome, ends and strand but not values or id, so regions with equal
        // coordinates pass this check and go on to the full tests; the id takes no part in
        // equality.
        if(this.hashCode()!=obj.hashCode()){
            return false;
        }
        Region r=(Region)obj;
        // Here equals is called on this region's chromosome directly, so a null chromosome throws
        // NullPointerException.
        if(!this.getChromosome().equals(r.getChromosome())){
            return false;
        }
        if(this.getLeftEnd()!=r.getLeftEnd()){
            return false;
        }
        if(this.getRightEnd()!=r.getRightEnd()){
            return false;
        }
        if(!this.getStrand().equals(r.getStrand())){
            return false;
        }
        
        Iterator otherVals = r.getValues().iterator();
        // Compares this region's values in order against r's, a null matching only a null. It is
        // false if either region has values beyond the other's count.
        for(Object thisVal:this.valuesTuple){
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
        int hash = 3;
        // Same fields, order and factors as DefaultRegion's hashCode, so a PigRegion and a
        // DefaultRegion with equal coordinates hash alike and can compare equal.
        hash = 83 * hash + Objects.hashCode(this.getChromosome());
        hash = 83 * hash + this.getLeftEnd();
        hash = 83 * hash + this.getRightEnd();
        hash = 83 * hash + Objects.hashCode(this.getStrand());
        return hash;
    } 
    
}
