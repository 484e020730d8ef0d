/*
 * Maps a metadata bag to a Long group id through Pig. The no-argument form returns 0 for every
 * input. Otherwise, the values of the configured attributes are joined into a key that Utils turns
 * into an id.
 */
package DorroFen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;

public class CoverMetadataGrouper extends EvalFunc<Long> {
	private boolean return_zero;
	private ArrayList<String> group_keys;
	
	public CoverMetadataGrouper() {
		group_keys = new ArrayList<>();
		return_zero = true;
	}
	public CoverMetadataGrouper(String... attributes) {
		group_keys = new ArrayList<>();
		return_zero = false;
		for (String attribute:attributes)
			group_keys.add(attribute);
	}
	@Override
	public Long exec(Tuple input) throws IOException{
		try {
			if (return_zero)
				return 0L;
			// The key is "#" followed by each attribute value in constructor order. For example,
			// with attributes a and b it becomes "#va#vb".
			String key = "";
			DataBag metadata = (DataBag)input.get(0);
			for (int i=0;i<group_keys.size();i++)
				key += "#" + Utils.getAttributeValue(group_keys.get(i), metadata);
			return Utils.getNewIdFromString(key);
                } catch (Exception ex) {
                    Logger.getLogger(CoverMetadataGrouper.class.getName()).log(Level.SEVERE, null, ex);
                    System.exit(1);
		}
                return null;
	}
}
