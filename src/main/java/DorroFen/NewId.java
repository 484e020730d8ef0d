/*
 * A Pig function that returns Utils.getNewId applied to the input tuple's first two Long fields.
 */
package DorroFen;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

public class NewId extends EvalFunc<Long> {

	@Override
	public Long exec(Tuple input) throws IOException {
		return Utils.getNewId( (Long) input.get(0), (Long) input.get(1) );
	}
	
}
