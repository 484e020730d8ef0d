package DorroFen;

import java.io.IOException;
import java.util.Iterator;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Joins one field of every region into a string; values 3 and 7 give ",3,7".
 */
public class AggregateBag extends EvalFunc<Tuple>
{	
				
	private static final Logger logger = LoggerFactory.getLogger(AggregateBag.class);	
	
	@Override
	public Tuple exec(Tuple input) throws IOException
	{	
		try
		{
				// obtain the tuple fields
				Long id = (Long) input.get(0);
				DataBag dati = (DataBag) input.get(1);
				Integer fieldPosition = (Integer) input.get(2);
				String newAttributeName = (String) input.get(3);
				
				// consider each value of the region
				Iterator<Tuple> itera = dati.iterator();
				StringBuilder res_bag = new StringBuilder(10000);
				while(itera.hasNext())
				{					
					// append the value, each one preceded by a comma
					Tuple t = itera.next(); 
					// The comma precedes each value, so a non-empty result always starts with a
					// comma and an empty bag yields no characters.
					res_bag.append(",");
			    	// A null field throws here, and the handler below reports it to Pig.
			    	res_bag.append(((Tuple) t.get(2) ).get(fieldPosition).toString()); 
				}
							
				// set the tuple of results
				Tuple t = TupleFactory.getInstance().newTuple(3);
				t.set(0, id);
				t.set(1, newAttributeName);
				t.set(2, res_bag.toString());					
							
				return t;
			}
			catch(Exception e)
			{
				logger.error("DorroFen.AggregateBag: error - " + e.getMessage(), e);
				throw new IOException("DorroFen.AggregateBag: error - " + e.getMessage(), e);
			}
		}
}
