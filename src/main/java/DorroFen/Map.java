/*
 * A Pig function that runs GenometricMapper over a reference bag and an experiment bag of regions
 * and returns the resulting regions as a bag. The constructor turns a parameter string into two
 * parallel lists, operations and their field indexes, plus a strand flag, and exec passes all
 * three to the mapper. exec unpacks both bags into PigSamples, picks the id for the output, runs
 * scan and converts the results with toBag. outputSchema describes the layout of that bag.
 */
package DorroFen;

import Core.GenometricMapper;
import Core.GenometricMapper.MapOp;

import Structures.DefaultRegion;
import Structures.PigSample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.logicalLayer.schema.Schema.FieldSchema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Map extends EvalFunc<DataBag> {

    private String referenceGenome;

    private LinkedList<DefaultRegion> refReg = new LinkedList<>();
    private LinkedList<int[]> refIndex = new LinkedList<>();

    private boolean distributedCacheEnabled = false;

    /**
     * Parallel lists: entry k of operationIndexes is the field index for operation k, or -1 for
     * operations that use none.
     */
    private List<GenometricMapper.MapOp> operations;
    private List<Integer> operationIndexes;

    private static final boolean DEBUG = false;
    private boolean stranded = false;

    private static final Logger logger = LoggerFactory.getLogger(Map.class);

    /**
     * Reads whitespace-separated words. COUNT, EXIST/EXISTS and NOT-EXIST take no index. AVG, MIN,
     * MAX, SUM, BAG, STD and MEDIAN read the next integer as their field index. "stranded" sets
     * the flag, and any other word is skipped. "COUNT AVG 3 stranded" gives operations [COUNT,
     * AVG], indexes [-1, 3] and stranded true. A missing or non-integer index makes Scanner throw,
     * so construction fails.
     */
    public Map( String params ) {
        Scanner paramS = new Scanner(params);
        operations = new ArrayList<>();
        operationIndexes = new ArrayList<>();
        while ( paramS.hasNext() ) {
            switch ( paramS.next() ) {
                case "COUNT":
                    operations.add( MapOp.COUNT );
                    operationIndexes.add( -1 );
                    break;
                case "EXISTS":
                    case "EXIST":
                        operations.add( MapOp.EXIST );
                        operationIndexes.add( -1 );
                        break;
                case "NOT-EXIST":
                    operations.add( MapOp.NOT_EXIST );
                    operationIndexes.add( -1 );
                    break;
                case "AVG":
                	operations.add( MapOp.AVG );
                    operationIndexes.add( paramS.nextInt() );
                    break;
                case "MIN":
                	operations.add( MapOp.MIN );
                    operationIndexes.add( paramS.nextInt() );
                    break;
                case "MAX":
                    operations.add( MapOp.MAX );
                    operationIndexes.add( paramS.nextInt() );
                    break;
                case "SUM":
                    operations.add( MapOp.SUM );
                    operationIndexes.add( paramS.nextInt() );
                    break;
                case "BAG":
                    operations.add(MapOp.BAG);
                    operationIndexes.add(paramS.nextInt());
                    break;
                case "STD":
                    operations.add( MapOp.STD );
                    operationIndexes.add( paramS.nextInt() );
                    break;
                case "MEDIAN":
                    operations.add( MapOp.MEDIAN);
                    operationIndexes.add( paramS.nextInt() );
                    break;
                case "stranded":
                    stranded = true;
                    break;
            }
        }
    }

    /**
     * The default is a single COUNT with no field index, not stranded.
     */
    public Map() {
        operations = new ArrayList<>();
        operationIndexes = new ArrayList<>();
        operations.add( MapOp.COUNT );
        operationIndexes.add( -1 );
    }

    @Override
    public DataBag exec( Tuple input ) throws IOException {
        // A null or empty input yields a null bag rather than an error.
        if( input == null || input.size()==0 ) {
            return null;
        }

        //---------------------------------------------------------------
        //  Unpacking of relations
        //---------------------------------------------------------------
        try {

            // Field 0 is a tuple holding the reference bag at 0 and the experiment bag at 1.
            DataBag ref_tuples = (DataBag) ((Tuple) input.get(0)).get(0);
            DataBag exp_tuples = (DataBag) ((Tuple) input.get(0)).get(1);


            PigSample ref_data = new PigSample();
            ref_data.addAll( ref_tuples );
            // The id starts as that of the first reference region; an empty reference bag makes
            // next() throw, which the catch below turns into a null result.
            long newId = ref_data.iterator().next().getId();
            PigSample exp_data = new PigSample();
            // A non-empty experiment bag overrides the id with that of its first region; a null or
            // empty one leaves exp_data empty.
            if( exp_tuples != null && exp_tuples.size() !=0 ) {
                exp_data.addAll(exp_tuples);
                newId = exp_data.iterator().next().getId();
            }

            //---------------------------------------------------------------
            //  Execution of the core algorithm
            //---------------------------------------------------------------

            GenometricMapper gm = new GenometricMapper(operations, operationIndexes, newId);
            gm.scan( ref_data, exp_data, 0, 0, stranded);
            //---------------------------------------------------------------
            //  Building the output tuple to return
            //---------------------------------------------------------------
            return ((PigSample) gm.getResults()).toBag();
        }catch (Exception e ) {
            // Every failure is logged with its stack trace and yields null instead of failing the
            // Pig job.
            logger.error("DorroFen.Map: error - " + e.getMessage(), e);
            return null;
        }

    }

    /**
     * The input schema is ignored. The result is a bag "output_bag" of "items" tuples (id long,
     * region tuple of chr, left, right and strand, and a value tuple with no declared fields). Any
     * exception while building it gives a null schema.
     */
    @Override
    public Schema outputSchema(Schema input) {
        try {
            ArrayList<FieldSchema> fieldsForCoord = new ArrayList<FieldSchema>();
            fieldsForCoord.add(new FieldSchema( "chr", DataType.CHARARRAY ));
            fieldsForCoord.add(new FieldSchema( "left", DataType.INTEGER ));
            fieldsForCoord.add(new FieldSchema( "right", DataType.INTEGER ));
            fieldsForCoord.add(new FieldSchema( "strand", DataType.CHARARRAY ));
            Schema coordinatesSchema = new Schema(fieldsForCoord);

            // resulting inner tuple schema
            ArrayList<FieldSchema> fields = new ArrayList<FieldSchema>();
            fields.add(new FieldSchema( "id", DataType.LONG ));
            fields.add(new FieldSchema( "region", coordinatesSchema, DataType.TUPLE ));
            fields.add(new FieldSchema( "value", DataType.TUPLE ));
            Schema region_schema = new Schema(fields);

            // finally the bag of region tuples
            FieldSchema tuples_schema = new FieldSchema("items", region_schema , DataType.TUPLE);
            Schema bagSchema = new Schema(tuples_schema);
            FieldSchema bagFs = new FieldSchema("output_bag", bagSchema, DataType.BAG);
            return new Schema(bagFs);
        } catch (Exception ex) {
          return null;
        }
    }

}
