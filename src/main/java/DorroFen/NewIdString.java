/*
 * A Pig function that returns Utils.getNewIdFromString applied to the input's first String field.
 */
package DorroFen;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

public class NewIdString extends EvalFunc<Long> {

	@Override
	public Long exec(Tuple input) throws IOException {
		return Utils.getNewIdFromString( (String) input.get(0) );
	}
	
}
