/*
 * Pig function that returns the regions of a first sample left after subtracting a second sample,
 * handing the work to GenometricJoiner in DIFFERENCE mode. The constructor decides whether strand
 * is taken into account. exec turns both input bags into samples, runs the scan and returns the
 * result as a bag. outputSchema tells Pig the shape of that bag.
 */
package DorroFen;

import Core.GenometricJoiner;

import Structures.PigSample;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class Difference extends EvalFunc<DataBag> {
    boolean stranded;
    /**
     * Only the exact string "stranded" turns on strand matching; any other value turns it off.
     */
    public Difference(String stranded){
        if (stranded.equals("stranded"))
            this.stranded = true;
        else
            this.stranded = false;
        
    }
    
    @Override
    public DataBag exec(Tuple input) throws IOException {

        // Pig passes one tuple whose first field is itself a tuple holding the two region bags.
        if (input == null || input.size() == 0) {
            return null;
        }

        try {
            //********** LOAD THE SAMPLES
            DataBag regions_1 = (DataBag) ((Tuple) input.get(0)).get(0);
            DataBag regions_2 = (DataBag) ((Tuple) input.get(0)).get(1);

            // A missing or empty first sample gives null. A missing or empty second sample returns
            // the first bag unchanged, without conversion.
            if (regions_1 == null || regions_1.size() == 0)
                return null;
            
            if (regions_2 == null || regions_2.size() == 0)
                return regions_1;
            
            
            PigSample data_regions_1 = new PigSample();
            PigSample data_regions_2 = new PigSample();
            
            data_regions_1.addAll(regions_1);
            data_regions_2.addAll(regions_2);
            
            
            // **** Create GenometricJoiner
            GenometricJoiner gj = new GenometricJoiner(data_regions_1, data_regions_2, -1);

            // **** Define predicate
            
            gj.scanDistanceLessThan(0, 0, GenometricJoiner.JoinRegionOp.DIFFERENCE, stranded);
            
            
            // The joiner is built with id -1 and scanned with left and right offsets of zero in
            // DIFFERENCE mode, using the strand flag.
            PigSample results = (PigSample)gj.getResults();
            
            
            return results.toBag();
        } catch (Exception e) {
            System.err.println("DorroFen.Join: error - " + e.getMessage());            
            return null;
        }

    }

    /**
     * Same output bag shape as Join, with chr as a chararray.
     */
    @Override
    public Schema outputSchema(Schema input) {
        try {
            ArrayList<Schema.FieldSchema> fieldsForCoord = new ArrayList<>();
            fieldsForCoord.add(new Schema.FieldSchema("chr", DataType.CHARARRAY));
            fieldsForCoord.add(new Schema.FieldSchema("left", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("right", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));

            Schema coordinatesSchema = new Schema(fieldsForCoord);
            ArrayList<Schema.FieldSchema> fields = new ArrayList<>();
            fields.add(new Schema.FieldSchema("id", DataType.LONG));
            fields.add(new Schema.FieldSchema("region", coordinatesSchema, DataType.TUPLE));
            fields.add(new Schema.FieldSchema("value", DataType.TUPLE));

            Schema region_schema = new Schema(fields);
            Schema.FieldSchema tuples_schema = new Schema.FieldSchema("items", region_schema, DataType.TUPLE);
            Schema bagSchema = new Schema(tuples_schema);
            Schema.FieldSchema bagFs = new Schema.FieldSchema("output_bag", bagSchema, DataType.BAG);

            return new Schema(bagFs);
        } catch (Exception e) {
            return null;
        }
    }}
