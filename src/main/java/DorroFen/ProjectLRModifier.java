/*
 * Moves the two ends of a genomic region stored inside a Pig tuple by fixed offsets, each end
 * following its own rule. The constructor reads one code per end and builds a
 * GeneralRegionModifier for each. exec reads left, right and strand from the nested tuple, asks
 * both modifiers for new coordinates and writes them back into that same tuple. Both modifiers are
 * given the original coordinates, so moving the left end never affects how the right end is
 * computed.
 */
package DorroFen;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

public class ProjectLRModifier extends EvalFunc<Tuple>{

    /**
     * Chosen once in the constructor from the first code and not changed afterwards;
     * right_modifier comes from the second code.
     */
    private GeneralRegionModifier left_modifier;
    private GeneralRegionModifier right_modifier;
    
    private abstract class GeneralRegionModifier {

        /**
         * Added to or subtracted from the chosen base coordinate; the no-op modifiers hold 0.
         */
        protected long offset = 0;

        public GeneralRegionModifier(long o) {
            this.offset = o;
        }
        
        /**
         * Returns the new value of one end, computed from the region's current left_end, right_end
         * and strand.
         */
        public abstract long newValue(long left_end,long right_end,String strand);
    }
    
    private class RegionModifierFromLeft extends GeneralRegionModifier {

        public RegionModifierFromLeft(long o) {
            super(o);
        }
        
        @Override
        public long newValue(long left_end,long right_end,String strand) {
            return left_end+this.offset;
        }
    }

    private class RegionModifierFromRight extends GeneralRegionModifier {

        public RegionModifierFromRight(long o) {
            super(o);
        }
        
        @Override
        public long newValue(long left_end,long right_end,String strand) {
            return right_end+this.offset;
        }
    }
    
    private class RegionModifierFromStart extends GeneralRegionModifier {

        public RegionModifierFromStart(long o) {
            super(o);
        }
        
        @Override
        public long newValue(long left_end,long right_end,String strand) {
            // Start follows the strand: on + or unstranded (*) it is the left end plus the offset,
            // otherwise the right end minus it. Example: region 100-200 with offset 10 gives 110
            // on + and 190 on -. A null strand throws here, and exec wraps the exception.
            if(strand.equals("*") || strand.equals("+"))
                return  left_end+this.offset;
            else
                return right_end-this.offset;
        }
    }
    
    private class RegionModifierFromStop extends GeneralRegionModifier {

        public RegionModifierFromStop(long o) {
            super(o);
        }
        
        @Override
        public long newValue(long left_end,long right_end,String strand) {
            // Stop mirrors start: the right end plus the offset on + or *, and the left end minus
            // the offset on any other strand. So 100-200 with offset 10 gives 210 on + and 90 on
            // -.
            if(strand.equals("*") || strand.equals("+"))
                return  right_end+this.offset;
            else
                return left_end-this.offset;
        }
    }
    
    private class LeftNoOp extends GeneralRegionModifier {

        public LeftNoOp() {
            super(0);
        }
        
        @Override
        public long newValue(long left_end,long right_end,String strand) {
                return  left_end;
        }
    }
    
    private class RightNoOp extends GeneralRegionModifier {

        public RightNoOp() {
            super(0);
        }
        
        @Override
        public long newValue(long left_end,long right_end,String strand) {
                return  right_end;
        }
    }
    
    /**
     * sp holds two codes, the first for the left end and the second for the right: l, r, b, e or
     * n. An unknown code, or an sp shorter than two chars, throws here.
     */
    public ProjectLRModifier(String lo,String ro,String sp) {
        char l=sp.charAt(0);
        char r=sp.charAt(1);
        // Both offsets are parsed even when a code is n, so each must be a valid long; a bad
        // number throws NumberFormatException from the constructor.
        long llo=Long.parseLong(lo);
        long lro=Long.parseLong(ro);
        
        
        switch(l) {
            case 'l':
                this.left_modifier=new RegionModifierFromLeft(llo);
                break;
            case 'r':
                this.left_modifier=new RegionModifierFromRight(llo);
                break;
            case 'b':
                this.left_modifier=new RegionModifierFromStart(llo);
                break;
            case 'e':
                this.left_modifier=new RegionModifierFromStop(llo);
                break;
            case 'n':
                this.left_modifier=new LeftNoOp();
                break;
            default:
                throw new IllegalArgumentException("Invalid left code in ProjectLRModifier: " + l);
        }
        
        
        switch(r) {
            case 'l':
                this.right_modifier=new RegionModifierFromLeft(lro);
                break;
            case 'r':
                this.right_modifier=new RegionModifierFromRight(lro);
                break;
            case 'b':
                this.right_modifier=new RegionModifierFromStart(lro);
                break;
            case 'e':
                this.right_modifier=new RegionModifierFromStop(lro);
                break;
            case 'n':
                this.right_modifier=new RightNoOp();
                break;
            default:
                throw new IllegalArgumentException("Invalid right code in ProjectLRModifier: " + r);
        }
    }

    @Override
    public Tuple exec(Tuple input) throws IOException {
        Tuple t=null;
        try {
         // The region sits in field 0 of the input as a nested tuple whose fields 1, 2 and 3 are
         // left, right and strand; that tuple is modified in place and returned.
         t=(Tuple) input.get(0);
            System.out.println("Tupla: "+t.toString());
            // These casts need Long objects; any other type, or null, throws and ends up in the
            // catch.
            long left_end=(long) t.get(1);
            long right_end=(long) t.get(2);
            String strand=(String) t.get(3);
            // left_end and right_end were saved before either set, so the right modifier still
            // sees the original left end.
            t.set(1, this.left_modifier.newValue(left_end, right_end,strand));
            t.set(2, this.right_modifier.newValue(left_end, right_end,strand));
            
        }
        catch(Exception ex) {
            // Failures are logged and reported to Pig, so no half-modified tuple is returned.
            Logger.getLogger(ProjectLRModifier.class.getName()).log(Level.SEVERE,"An error occurred in ProjectLRModifier",ex);
            throw new IOException("An error occurred in ProjectLRModifier", ex);
        }
        return t;
    }
}
