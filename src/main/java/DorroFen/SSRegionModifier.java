/*
 * Pig eval function that turns each input region into a new region. Two strategies chosen at
 * construction compute its ends, one for the new start and one for the new stop. The constructor
 * maps each keyword and offset to a Modifier, and exec applies both to the same chr, left, right
 * and strand, clamps each result at zero and orders them. The output strand is not copied from the
 * input: it is "+" when the computed start is not greater than the stop, and "-" when the ends had
 * to be swapped.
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

public class SSRegionModifier extends EvalFunc<Tuple> {

    /**
     * Turns a region's two ends and strand into one coordinate; offset is set once and only read
     * by the subclasses that use it.
     */
    private abstract class Modifier {

        protected int offset;

        public Modifier(int o) {
            this.offset = o;
        }

        abstract int modFunction(int left, int right, String strand);
    }

    /**
     * Picks the strand-aware start end: right on "-", left on any other strand, including "*" and
     * null, since "-".equals(null) is false.
     */
    private class JustStart extends Modifier {

        public JustStart(int o) {
            super(o);
        }

        @Override
        int modFunction(int left, int right, String strand) {
            if ("-".equals(strand)) {
                return right;
            }
            return left;
        }
    }

    /**
     * Mirror of JustStart: left on "-", right on any other strand.
     */
    private class JustStop extends Modifier {

        public JustStop(int o) {
            super(o);
        }

        @Override
        int modFunction(int left, int right, String strand) {
            if ("-".equals(strand)) {
                return left;
            }
            return right;
        }
    }

    /**
     * Ignores strand; with left 100 and offset -20 it gives 80.
     */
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

    /**
     * Moves outward past the strand-aware start by offset: with left 100, right 200 and offset 50
     * it gives 50 on "+" and 250 on "-".
     */
    private class FromStart extends Modifier {

        public FromStart(int o) {
            super(o);
        }

        @Override
        int modFunction(int left, int right, String strand) {
            if ("-".equals(strand)) {
                return right + offset;
            }
            return left - offset;
        }

    }

    /**
     * Moves outward past the strand-aware stop by offset: with left 100, right 200 and offset 50
     * it gives 250 on "+" and 50 on "-".
     */
    private class FromStop extends Modifier {

        public FromStop(int o) {
            super(o);
        }

        @Override
        int modFunction(int left, int right, String strand) {
            if ("-".equals(strand)) {
                return left - offset;
            }
            return right + offset;
        }

    }
    /**
     * Both are set once by the constructor and shared by every exec call.
     */
    private SSRegionModifier.Modifier start_modifier;
    private SSRegionModifier.Modifier stop_modifier;

    /**
     * Offsets are parsed before the try, so they must be integers even with "none". A bad number
     * throws out of the constructor instead of reaching the catch below.
     */
    public SSRegionModifier(String start_start, String start_offset_string, String stop_start, String stop_offset_string) {
        int start_offset = Integer.parseInt(start_offset_string);
        int stop_offset = Integer.parseInt(stop_offset_string);
        try {
            switch (start_start) {
                case "none":
                    start_modifier = new SSRegionModifier.JustStart(0);
                    break;
                case "left":
                    start_modifier = new SSRegionModifier.FromLeft(start_offset);
                    break;
                case "right":
                    start_modifier = new SSRegionModifier.FromRight(start_offset);
                    break;
                case "start":
                    start_modifier = new SSRegionModifier.FromStart(start_offset);
                    break;
                case "stop":
                    start_modifier = new SSRegionModifier.FromStop(start_offset);
                    break;
                default:
                    // Any other keyword is logged by the catch below, which then rejects it, failing
                    // the construction of this function.
                    throw new Exception("Invalida argument in RLRegionModifier");
            }
            // Same keywords as for the start, except that "none" picks the strand-aware stop end;
            // with "none" the parsed offset is ignored.
            switch (stop_start) {
                case "none":
                    stop_modifier = new SSRegionModifier.JustStop(0);
                    break;
                case "left":
                    stop_modifier = new SSRegionModifier.FromLeft(stop_offset);
                    break;
                case "right":
                    stop_modifier = new SSRegionModifier.FromRight(stop_offset);
                    break;
                case "start":
                    stop_modifier = new SSRegionModifier.FromStart(stop_offset);
                    break;
                case "stop":
                    stop_modifier = new SSRegionModifier.FromStop(stop_offset);
                    break;
                default:
                    throw new Exception("Invalida argument in RLRegionModifier");
            }
        } catch (Exception ex) {
            Logger.getLogger(SSRegionModifier.class.getName()).log(Level.SEVERE, null, ex);
            // Rethrown unchecked so that an unknown keyword fails construction instead of leaving
            // a modifier null.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    @Override
    public Tuple exec(Tuple input) throws IOException {

        // Fields 0 to 3 must be chr, left, right and strand with exactly these types; a null left
        // or right throws when unboxed.
        final String chr = (String)input.get(0);
        int left = (Integer)input.get(1);
        int right = (Integer)input.get(2);
        final String strand = (String)input.get(3);
        // Negative results become 0: FromLeft with offset -150 on left 100 yields 0, not -50.
        int tmp_start = Math.max(0, start_modifier.modFunction(left, right, strand));
        int tmp_stop = Math.max(0, stop_modifier.modFunction(left, right, strand));
        final Tuple output = TupleFactory.getInstance().newTuple(4);
        output.set(0, chr);
        // Trace with both keywords "none" on 100..200: strand "-" gives start 200 and stop 100, so
        // the ends are swapped and the output is 100, 200, "-"; strand "*" gives 100, 200, "+".
        if (tmp_start <= tmp_stop) {
            output.set(1, tmp_start);
            output.set(2, tmp_stop);
            output.set(3, "+");
        } else {
            output.set(1, tmp_stop);
            output.set(2, tmp_start);
            output.set(3, "-");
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
            // The tuple field is named by getSchemaName from the lowercased class name and the
            // input schema.
            return new Schema(new Schema.FieldSchema(getSchemaName(
                    this.getClass().getName().toLowerCase(), input), tupleSchema, DataType.TUPLE));
        } catch (Exception e) {
            Logger.getLogger(SSRegionModifier.class.getName()).log(Level.SEVERE, null, e);
            // Any schema error stops the whole process; the return below only satisfies the
            // compiler.
            System.exit(1);
            return null;
        }
    }

}
