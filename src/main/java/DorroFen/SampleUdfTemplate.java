/*
 * Base for Pig functions that compute one sample from groups of samples. exec(Tuple) unpacks the
 * nested Pig input into one list of samples per variable and gives the subclass a fresh
 * GMQLBuilder. It then calls the abstract exec with those lists and returns the result as a bag.
 * Subclasses describe the values they add through valuesTypes, valuesNames and concatenateToOld,
 * which getGetValuesSchema turns into a schema string. outputSchema declares a fixed bag of id,
 * region and value items.
 */
package DorroFen;

import Interface.Sample;

import Structures.GMQLBuilder;
import Structures.PigSample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public abstract class SampleUdfTemplate extends EvalFunc<DataBag> {

    /**
     * Parallel to valuesNames; the two arrays must have equal, nonzero length, or
     * getGetValuesSchema falls back to "+".
     */
    public Class[] valuesTypes;
    public String[] valuesNames;
    public boolean concatenateToOld;
    /**
     * Replaced by a new builder on every exec(Tuple) call, just before the abstract exec runs.
     */
    public GMQLBuilder builder;

    @Override
    public DataBag exec(Tuple input) throws IOException {

        // Null or empty input yields a null bag.
        if (input == null || input.size() == 0) {
            return null;
        }

        //first level: variables
        //second level: samples of each variable
        //data bag: metadata, regions
        List<List<Sample>> translatedInput;
        // Field 0 is a tuple with one bag per variable. Each element of that bag is a tuple whose
        // first field is the bag holding one sample's regions.
        Tuple level1 = (Tuple) input.get(0);
        translatedInput = new ArrayList<>();
        // Each field of level1 must be a DataBag, and each of its tuples must hold a bag at field
        // 0, or the casts throw.
        for (Object o : level1) {
            List<Sample> oneVarList = new ArrayList<>();
            DataBag level2 = (DataBag) o;
            for (Object o2 : level2) {
                DataBag samBag = (DataBag) ((Tuple) o2).get(0);
                PigSample sample = new PigSample();
                sample.addAll(samBag);
                oneVarList.add(sample);
            }
            translatedInput.add(oneVarList);
        }
        builder = new GMQLBuilder(true);
        Sample output = exec(translatedInput);
        PigSample pRes;
        // A PigSample is returned as is; any other Sample is copied region by region into a new
        // PigSample so it can be turned into a bag.
        if (output instanceof PigSample) {
            pRes = (PigSample) output;
        } else {
            pRes = new PigSample();
            pRes.addAll(output);
        }
        return pRes.toBag();
    }

    public abstract Sample exec(List<List<Sample>> samples);

    /**
     * Example: names score and name with types Double and String give "+ score Double name String"
     * when concatenateToOld is true, and " score Double name String", with a leading space, when
     * it is false. A type outside the five listed throws.
     */
    public final String getGetValuesSchema() throws Exception {
        String toRet = "";
        if (valuesTypes == null || valuesTypes.length == 0
                || valuesNames == null || valuesNames.length != valuesTypes.length) {
            return "+";
        }
        if (concatenateToOld) {
            toRet += "+";
        }
        for (int i = 0; i < valuesTypes.length; i++) {
            toRet += " " + valuesNames[i];
            if (valuesTypes[i].equals(Integer.class)) {
                toRet += " Integer";
            } else if (valuesTypes[i].equals(Double.class)) {
                toRet += " Double";
            } else if (valuesTypes[i].equals(String.class)) {
                toRet += " String";
            } else if (valuesTypes[i].equals(Float.class)) {
                toRet += " Float";
            } else if (valuesTypes[i].equals(Boolean.class)) {
                toRet += " Boolean";
            } else {
                throw (new Exception("Wrong Schema"));
            }
        }
        return toRet;

    }

    @Override
    public Schema outputSchema(Schema input) {
        try {
            //tuple id,region,value
            ArrayList<Schema.FieldSchema> fieldsForCoord = new ArrayList<>();
            fieldsForCoord.add(new Schema.FieldSchema("chr", DataType.CHARARRAY));
            fieldsForCoord.add(new Schema.FieldSchema("left", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("right", DataType.INTEGER));
            fieldsForCoord.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));
            Schema coordinatesSchema = new Schema(fieldsForCoord);
            ArrayList<Schema.FieldSchema> fields = new ArrayList<>();
            fields.add(new Schema.FieldSchema("id", DataType.LONG));
            fields.add(new Schema.FieldSchema("region", coordinatesSchema, DataType.TUPLE));
            // The value tuple is declared without inner fields, so its contents are not typed in
            // the schema.
            fields.add(new Schema.FieldSchema("value", DataType.TUPLE));

            Schema region_schema = new Schema(fields);
            Schema.FieldSchema tuples_schema = new Schema.FieldSchema("items", region_schema, DataType.TUPLE);
            Schema bagSchema = new Schema(tuples_schema);
            Schema.FieldSchema bagFs = new Schema.FieldSchema("output_bag", bagSchema, DataType.BAG);
            return new Schema(bagFs);
        } catch (Exception e) {
            // Failure yields a null schema rather than an error.
            return null;
        }
    }

}
