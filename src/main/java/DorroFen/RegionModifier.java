/*
 * Derives a new region from a (chr, left, right, strand) tuple by computing a start point and a
 * stop point, each from its own rule and offset. It returns null when the two points do not form a
 * non-empty region in the strand's direction. The constructor picks the two Modifier objects from
 * keywords. exec applies both to the original coordinates, clamps them at 0, checks their order
 * against the strand and writes left and right in ascending order. The strand is copied unchanged,
 * and outputSchema declares the four output fields.
 */
package DorroFen;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class RegionModifier extends EvalFunc<Tuple> {
    /**
     * Yields the new start point, chosen by first_start; second_modifier yields the stop point.
     */
    private Modifier first_modifier; 
    private Modifier second_modifier; 
    //----------------------------------------------

    private abstract class Modifier {
        protected int offset;
        public Modifier(int o) {
            this.offset = o;
        }
        /**
         * Maps the original left, right and strand to one point; the rules with a strand test
         * treat only - as the reverse strand.
         */
        abstract int modFunction(int left, int right, String strand);
    }
    
    
    private class FromLeft extends Modifier {
        public FromLeft(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            return left + offset;
        }
    } 
    
    private class FromRight extends Modifier {
        public FromRight(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            return right + offset;
        }
    } 
    
    private class FromStart extends Modifier {
        public FromStart(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            // On - the start is the right end, and a positive offset moves it left, inward;
            // otherwise it is the left end moved right. Example: 100-200 with offset 10 gives 190
            // on - and 110 otherwise.
            if("-".equals(strand)) {
                return right - offset ;
            }
            else {
                return left + offset ;
            }
        }
    } 
    
    private class FromStop extends Modifier {
        public FromStop(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            // On - the stop is the left end pulled further left by the offset; otherwise it is the
            // right end pushed right. So 100-200 with offset 10 gives 90 on - and 210 otherwise.
            if("-".equals(strand)) {
                return left - offset ;
            }
            else {
                return right + offset ;
            }    
        }
    } 
    
    //----------------------------------------------
   
    public RegionModifier(String first_start, String first_offset_string, String second_start, String second_offset_string) {
        
        // Parsed before the try, so a bad offset throws NumberFormatException out of the
        // constructor rather than reaching the catch below.
        int first_offset  = Integer.parseInt(first_offset_string);
        int second_offset = Integer.parseInt(second_offset_string);
        try {
            // Unlike RLRegionModifier there is no none keyword; only left, right, start and stop
            // are accepted for each point.
            switch (first_start) {
                case "left":
                    first_modifier = new FromLeft(first_offset);
                    break;
                case "right":
                    first_modifier = new FromRight(first_offset);
                    break;
                case "start":
                    first_modifier = new FromStart(first_offset);
                    break;
                case "stop":
                    first_modifier = new FromStop(first_offset);
                    break;
                default:
                    throw( new Exception("Invalida argument in RLRegionModifier"));
            }
        
            switch (second_start) {
                case "left":
                    second_modifier = new FromLeft(second_offset);
                    break;
                case "right":
                    second_modifier = new FromRight(second_offset);
                    break;
                case "start":
                    second_modifier = new FromStart(second_offset);
                    break;
                case "stop":
                    second_modifier = new FromStop(second_offset);
                    break;
                default:
                    throw( new Exception("Invalida argument in RLRegionModifier"));
            }
        } catch (Exception ex) {
            // An unknown rule name is rejected, failing the construction of this function.
            Logger.getLogger(RegionModifier.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    @Override
    public Tuple exec(Tuple input) throws IOException {        
        String chr    =  (String) input.get(0);
        int left      =  (int) input.get(1);
        int right     =  (int) input.get(2);
        String strand =  (String) input.get(3);
        
        // Both points are computed from the original coordinates and clamped at 0, so a negative
        // result becomes 0.
        int tmp_start  = Math.max(0, first_modifier.modFunction( left, right, strand ));
        int tmp_stop = Math.max(0, second_modifier.modFunction( left, right, strand ));
        
        Tuple output = TupleFactory.getInstance().newTuple(4);
        output.set(0, chr);
        
        // A zero-length region is dropped by returning null, as is any pair whose order does not
        // match the strand below.
        if(tmp_start==tmp_stop){ // empty region
            return null;
        }
        
        if(tmp_start<0 || tmp_stop<0){
            return null;
        }
        
        // On + or * the start must lie left of the stop. Any other strand, including -, needs the
        // start to the right of the stop, and the pair is written back as left = stop, right =
        // start. Example: 100-200 on -, with first rule start offset 10, gives 190; second rule
        // stop offset 20 gives 80; the output is 80-190 on -.
        if("+".equals(strand) || "*".equals(strand)){
            if(tmp_start<tmp_stop){ // valid condition here
                output.set(1, tmp_start);
                output.set(2, tmp_stop);
            }else{
                return null;
            }
        }else{
            if(tmp_start>tmp_stop){ // valid condition here
                output.set(1, tmp_stop);
                output.set(2, tmp_start);
            }else{
                return null;
            }
        }
        
        output.set(3, strand);
        
        return output;
    }
    
    @Override
    public Schema outputSchema(Schema input) {
        try {
            Schema tupleSchema = new Schema();
            tupleSchema.add(new Schema.FieldSchema("chr", DataType.CHARARRAY));
            tupleSchema.add(new Schema.FieldSchema("left", DataType.INTEGER));
            tupleSchema.add(new Schema.FieldSchema("right", DataType.INTEGER));
            tupleSchema.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));

            // Named through getSchemaName from the lower-cased class name; the inner tuple is chr,
            // left, right, strand.
            return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), input), tupleSchema, DataType.TUPLE));
        } catch (Exception e) {
            Logger.getLogger(RegionModifier.class.getName()).log(Level.SEVERE, null, e);
            // System.exit ends the JVM, so the null return only satisfies the compiler.
            System.exit(1);
            return null;
        }
    }
}
