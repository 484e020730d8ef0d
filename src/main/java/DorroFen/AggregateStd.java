package DorroFen;

import java.io.IOException;
import java.util.Iterator;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns (id, name, population standard deviation) of one numeric field; null values are skipped.
 */
public class AggregateStd extends EvalFunc<Tuple>
{	
				
	private static final Logger logger = LoggerFactory.getLogger(AggregateStd.class);	
	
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
				Iterator<Tuple> it = dati.iterator();
				
				// create a sorted bag for the values
				DataBag values = BagFactory.getInstance().newSortedBag(null);
				
				// read all the non-null values
				while(it.hasNext())
				{
					Tuple t = it.next();
					Number value = (Number) ((Tuple) t.get(2)).get(fieldPosition);
					if(value!=null)
					{
						Tuple tn = TupleFactory.getInstance().newTuple(1);
						tn.set(0, value);
						values.add(tn);
					}
				}
				
				// compute mean
				Double std = null;
				Double mean = 0.0;
				for (Tuple t:values)
				{
					Number num = (Number) t.get(0);
					mean = mean+num.doubleValue();
				}
				// Example: 2,4,4,4,5,5,7,9 gives mean 5. With no values this is 0/0 and the result
				// is NaN.
				mean = mean/values.size();
				
				// sum the squared differences from the mean; the values are only read, since a bag
				// that spilled to disk hands out fresh tuples on each pass
				std = 0.0;
				for (Tuple t:values)
				{
					Number num = (Number) t.get(0);
					std = std + Math.pow(num.doubleValue()-mean, 2);
				}
				// Dividing by n, not n-1, gives the population form. In the example the squares
				// sum to 32, 32/8 is 4, and the result is 2.
				std = std/values.size();
				std = Math.sqrt(std);
					
				// set the tuple of results
				Tuple t = TupleFactory.getInstance().newTuple(3);
				t.set(0, id);
				t.set(1, newAttributeName);
				t.set(2, std);					
							
				return t;
			}
			catch(Exception e)
			{
				logger.error("DorroFen.AggregateStd: error - " + e.getMessage(), e);
				throw new IOException("DorroFen.AggregateStd: error - " + e.getMessage(), e);
			}
		}
}
