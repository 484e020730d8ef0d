/*
 * Base for Pig functions that transform one region. A subclass implements exec(Region), and this
 * class converts the Pig tuple into a PigRegion before the call and turns the returned Region back
 * into a tuple. Before each call, exec also puts a fresh GMQLBuilder on the input region into the
 * builder field, so the subclass can use it during its own exec. The value fields describe the
 * subclass's output values as a text schema.
 */
package DorroFen;

import Interface.Region;

import Structures.GMQLBuilder;
import Structures.PigRegion;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public abstract class RegionUdfTemplate extends EvalFunc<Tuple> {

	public Class[] valuesTypes;
	public String[] valuesNames;
	public boolean concatenateToOld;
	public GMQLBuilder builder;

	@Override
	public Tuple exec(Tuple input) throws IOException {
		// Null or empty input returns null without calling the subclass.
		if (input == null || input.size() == 0) return null;
		Region inputRegion = new PigRegion(input);
		builder = new GMQLBuilder(inputRegion);
		Region result = this.exec(inputRegion);
		// A PigRegion result already holds a tuple; any other Region is copied, coordinates and
		// values, into a new PigRegion.
		if(result instanceof PigRegion){
			PigRegion res = (PigRegion) result;
			return res.getRegionTuple();
		}
		PigRegion res = new PigRegion();
		res.setCoordinates(result);
		res.setValues(result.getValues());
		return res.getRegionTuple();

	}
	
	public abstract Region exec(Region input);

	public final String getGetValuesSchema() throws Exception{
		String toRet ="";
		// Names and types are used only when both are non-empty and of the same length; otherwise
		// the result is just +. Example: names {score}, types {Double.class} and concatenateToOld
		// true give "+ score Double". A type outside the five listed throws Wrong Schema.
		if(valuesTypes!=null && valuesTypes.length!=0 && valuesNames!=null && valuesNames.length==valuesTypes.length){
			if(concatenateToOld) toRet ="+";
			for(int i = 0; i < valuesTypes.length; i ++){
				toRet+=" "+valuesNames[i];
				if(valuesTypes[i].equals(Integer.class)) toRet+=" Integer";
				else if(valuesTypes[i].equals(Double.class)) toRet+=" Double";
				else if(valuesTypes[i].equals(String.class)) toRet+=" String";
				else if(valuesTypes[i].equals(Float.class)) toRet+=" Float";
				else if(valuesTypes[i].equals(Boolean.class)) toRet+=" Boolean";
				else throw new Exception("Wrong Schema");
			}
		}
		else toRet= "+";
		return toRet;
	}

	@Override
	public Schema outputSchema(Schema input) {
		try {
			ArrayList<Schema.FieldSchema> fieldsForCoord = new ArrayList<Schema.FieldSchema>();
			fieldsForCoord.add(new Schema.FieldSchema("chr", DataType.CHARARRAY));
			fieldsForCoord.add(new Schema.FieldSchema("left", DataType.INTEGER));
			fieldsForCoord.add(new Schema.FieldSchema("right", DataType.INTEGER));
			fieldsForCoord.add(new Schema.FieldSchema("strand", DataType.CHARARRAY));
			Schema coordinatesSchema = new Schema(fieldsForCoord);

			ArrayList<Schema.FieldSchema> fields = new ArrayList<Schema.FieldSchema>();
			fields.add(new Schema.FieldSchema("id", DataType.LONG));
			fields.add(new Schema.FieldSchema("region",
					coordinatesSchema,
					DataType.TUPLE));
			// value is declared as a tuple with no inner fields.
			fields.add(new Schema.FieldSchema("value",
					DataType.TUPLE));

			Schema region_schema = new Schema(fields);

			Schema.FieldSchema tuples_schema = new Schema.FieldSchema("items",region_schema, DataType.TUPLE);
			return new Schema(tuples_schema);
		} catch (Exception e) {
			return null;
		}
	}
}
