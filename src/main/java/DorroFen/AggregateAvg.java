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
 * Returns (id, name, average) of one numeric field, read from the third field of each region in
 * the bag.
 */
public class AggregateAvg extends EvalFunc<Tuple>
{	
				
	private static final Logger logger = LoggerFactory.getLogger(AggregateAvg.class);	
	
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
				// Both totals are doubles so the division keeps fractions; an empty bag gives 0/0,
				// which is NaN.
				Double sum = 0.0;
				Double count = 0.0;
				while(it.hasNext())
				{
					Tuple t = it.next();
					Number n = (Number) ((Tuple) t.get(2) ).get(fieldPosition);
					// null values are skipped; every other value increases the count
					if (n == null)
						continue;
					count++;
					
					// any number is read as a double
					Double value = n.doubleValue();
					
					// increase sum value
					sum += value;
				}
				
				// compute the relevant statistics
				Double average = sum/count;
							
				// set the tuple of results
				Tuple t = TupleFactory.getInstance().newTuple(3);
				t.set(0, id);
				t.set(1, newAttributeName);
				t.set(2, average);
				
				return t;
			}
			catch(Exception e)
			{
				logger.error("DorroFen.AggregateAvg: error - " + e.getMessage(), e);
				// Any failure is reported to Pig rather than returning null.
				throw new IOException("DorroFen.AggregateAvg: error - " + e.getMessage(), e);
			}
		}
}
