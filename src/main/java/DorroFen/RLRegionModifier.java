/*
 * Rebuilds a region tuple (chr, left, right, strand) by recomputing its left and right ends with
 * one rule each, chosen by keyword in the constructor. exec reads the four fields straight from
 * the input and applies both Modifier objects to the original coordinates. It clamps each result
 * at 0 and, if the ends cross, swaps them and passes the strand through Utils.invertStrand.
 * outputSchema declares the same four fields as a named tuple.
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

public class RLRegionModifier extends EvalFunc<Tuple> {
    /**
     * Computes the new left end; set once by the constructor from left_start, while right_modifier
     * comes from right_start.
     */
    private Modifier left_modifier; 
    private Modifier right_modifier; 
    //----------------------------------------------

    private abstract class Modifier {
        protected int offset;
        public Modifier(int o) {
            this.offset = o;
        }
        /**
         * Maps the original left, right and strand to one new coordinate; the offset is fixed at
         * construction.
         */
        abstract int modFunction(int left, int right, String strand);
    }
    
    private class JustLeft extends Modifier {
        public JustLeft(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            // Used for the keyword none: the end is kept as it is and the offset is ignored.
            return left;
        }
    } 
    
    private class JustRight extends Modifier {
        public JustRight(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            return right;
        }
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
            // Only - counts as the reverse strand; +, * and null all take the else branch.
            // Example: 100-200 with offset 10 gives 210 on - and 90 otherwise, so a positive
            // offset moves the point outward from the region.
            if("-".equals(strand)) {
                return right + offset ;
            }
            else {
                return left - offset ;
            }
        }
    } 
    
    private class FromStop extends Modifier {
        public FromStop(int o) {
            super(o);
        }
        
        @Override
        int modFunction(int left, int right, String strand) {
            // Mirror of FromStart: 100-200 with offset 10 gives 90 on - and 210 otherwise.
            if("-".equals(strand)) {
                return left - offset ;
            }
            else {
                return right + offset ;
            }    
        }
    } 
    
    //----------------------------------------------
   
    public RLRegionModifier(String left_start, String left_offset_string, String right_start, String right_offset_string) {
        
        // Offsets are parsed outside the try. A non-numeric offset therefore throws
        // NumberFormatException from the constructor instead of reaching the catch below.
        int left_offset  = Integer.parseInt(left_offset_string);
        int right_offset = Integer.parseInt(right_offset_string);
        try {
            // Each end gets one of none, left, right, start or stop; none keeps that end and
            // ignores its parsed offset.
            switch (left_start) {
                case "none":
                    left_modifier = new JustLeft(0);
                    break;
                case "left":
                    left_modifier = new FromLeft(left_offset);
                    break;
                case "right":
                    left_modifier = new FromRight(left_offset);
                    break;
                case "start":
                    left_modifier = new FromStart(left_offset);
                    break;
                case "stop":
                    left_modifier = new FromStop(left_offset);
                    break;
                default:
                    throw( new Exception("Invalida argument in RLRegionModifier"));
            }
        
            switch (right_start) {
                case "none":
                    right_modifier = new JustRight(0);
                    break;
                case "left":
                    right_modifier = new FromLeft(right_offset);
                    break;
                case "right":
                    right_modifier = new FromRight(right_offset);
                    break;
                case "start":
                    right_modifier = new FromStart(right_offset);
                    break;
                case "stop":
                    right_modifier = new FromStop(right_offset);
                    break;
                default:
                    throw( new Exception("Invalida argument in RLRegionModifier"));
            }
        } catch (Exception ex) {
            // An unknown keyword is rejected, failing the construction of this function.
            Logger.getLogger(RLRegionModifier.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    @Override
    public Tuple exec(Tuple input) throws IOException {        
        String chr    =  (String) input.get(0);
        // The casts need an Integer at fields 1 and 2; any other type throws a ClassCastException
        // out of exec.
        int left      =  (int) input.get(1);
        int right     =  (int) input.get(2);
        String strand =  (String) input.get(3);
        
        // Both modifiers read the original left and right, and each result is clamped to at least
        // 0, so a point pushed below 0 lands on 0.
        int tmp_left  = Math.max(0, left_modifier.modFunction( left, right, strand ));
        int tmp_right = Math.max(0, right_modifier.modFunction( left, right, strand ));
        
        Tuple output = TupleFactory.getInstance().newTuple(4);
        output.set(0, chr);
        
        // Ends that cross are swapped rather than rejected. Example: 100-200 on + with left rule
        // start, offset 10, gives 90, and right rule left, offset -60, gives 40. Since 90 > 40,
        // the output is 40-90 with the strand from Utils.invertStrand. Equal ends are kept as a
        // zero-length region.
        if(tmp_left<=tmp_right){
            output.set(1, tmp_left);
            output.set(2, tmp_right);
            output.set(3, strand);
        }
        else{
            output.set(1, tmp_right);
            output.set(2, tmp_left);
            output.set(3, Utils.invertStrand(strand));
        }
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

            // The outer field name comes from getSchemaName, using the lower-cased class name and
            // the input schema; the inner tuple lists chr, left, right and strand.
            return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), input), tupleSchema, DataType.TUPLE));
        } catch (Exception e) {
            Logger.getLogger(RLRegionModifier.class.getName()).log(Level.SEVERE, null, e);
            // System.exit ends the whole JVM, so the null return only satisfies the compiler.
            System.exit(1);
            return null;
        }
    }
}
