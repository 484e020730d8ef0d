package DorroFen;

import java.io.IOException;
import java.util.Iterator;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateMin extends EvalFunc<Tuple>
{	
				
	private static final Logger logger = LoggerFactory.getLogger(AggregateMin.class);	
	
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
				
				// initialize the output value
				Double min = Double.MAX_VALUE;
				
				// consider each value of the region
				Iterator<Tuple> it = dati.iterator();
				while(it.hasNext())
				{
					Tuple t = it.next();
					Number n = (Number) ((Tuple) t.get(2) ).get(fieldPosition);
					
					// any number is read as a double; a null value stays null
					Double value = (n == null) ? null : n.doubleValue();
					
					// recover the minimum value, skipping null values
					if(value != null && value < min)
					{	
						min = value;
					}
				}
							
				// set the tuple of results
				Tuple t = TupleFactory.getInstance().newTuple(3);
				t.set(0, id);
				t.set(1, newAttributeName);
				t.set(2, min);					
							
				return t;
			}
			catch(Exception e)
			{
				logger.error("DorroFen.AggregateMin: error - " + e.getMessage(), e);
				throw new IOException("DorroFen.AggregateMin: error - " + e.getMessage(), e);
			}
		}
}
