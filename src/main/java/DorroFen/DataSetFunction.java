/*
 * Abstract base for Pig functions that map a whole sample to a sample. Subclasses implement
 * exec(Sample), and this class declares the bag-of-regions output schema to Pig.
 */
package DorroFen;

import Interface.Sample;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;

// Base class for functions working on a whole data set.
 
public abstract class DataSetFunction extends EvalFunc<DataBag> 
{
    /**
     * Accepts any number of string parameters and ignores them.
     */
    public DataSetFunction(String ...params){}
    
    /**
     * Subclasses put their whole-sample logic here.
     */
    public abstract Sample exec(Sample data);

    /**
     * The tuple-based Pig entry point returns null in this class.
     */
    @Override
    public DataBag exec(Tuple input) throws IOException{return null;}
   
    
     /**
      * Declares the output as a bag named output_bag of tuples (id long, region (chr, left, right,
      * strand), value tuple). Here chr is typed as an integer. Any exception while building the
      * schema gives null.
      */
     @Override
     public Schema outputSchema(Schema input) 
     {
          try {
                  ArrayList<Schema.FieldSchema> fieldsForCoord = new ArrayList<Schema.FieldSchema>();
                  fieldsForCoord.add(new Schema.FieldSchema("chr", DataType.INTEGER));
                  fieldsForCoord.add(new Schema.FieldSchema("left", DataType.INTEGER));
                  fieldsForCoord.add(new Schema.FieldSchema("right", DataType.INTEGER));
                  fieldsForCoord.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));

                  Schema coordinatesSchema = new Schema(fieldsForCoord);
                  ArrayList<Schema.FieldSchema> fields = new ArrayList<Schema.FieldSchema>();
                  fields.add(new Schema.FieldSchema("id", DataType.LONG));
                  fields.add(new Schema.FieldSchema("region", coordinatesSchema, DataType.TUPLE));
                  fields.add(new Schema.FieldSchema("value", DataType.TUPLE));
                  
                  Schema region_schema = new Schema(fields);
                  Schema.FieldSchema tuples_schema = new Schema.FieldSchema("items", region_schema, DataType.TUPLE);
                  Schema bagSchema = new Schema(tuples_schema);
                  Schema.FieldSchema bagFs = new Schema.FieldSchema("output_bag", bagSchema, DataType.BAG);
                  
                  
                  
                  return new Schema(bagFs);
          }catch(Exception e){return null;}
     }
    
}
