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
 * Returns (id, name, sum) of one numeric field, always as a Double even when every value is an
 * Integer.
 */
public class AggregateSum extends EvalFunc<Tuple>
{	
				
	private static final Logger logger = LoggerFactory.getLogger(AggregateSum.class);	
	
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
				// An empty bag returns 0.0.
				Double sum = 0.0;
				while(it.hasNext())
				{
					Tuple t = it.next();
					Number n = (Number) ((Tuple) t.get(2) ).get(fieldPosition);
					// any number is read as a double; a null value stays null
					Double value = (n == null) ? null : n.doubleValue();
					// Null values are skipped.
					if (value != null)
						sum = sum + value;
				}
							
				// set the tuple of results
				Tuple t = TupleFactory.getInstance().newTuple(3);
				t.set(0, id);
				t.set(1, newAttributeName);
				t.set(2, sum);					
							
				return t;
			}
			catch(Exception e)
			{
				logger.error("DorroFen.AggregateSum: error - " + e.getMessage(), e);
				// Any failure is reported to Pig.
				throw new IOException("DorroFen.AggregateSum: error - " + e.getMessage(), e);
			}
		}
}
