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
 * Returns (id, name, median) of one numeric field; null values are skipped.
 */
public class AggregateMedian extends EvalFunc<Tuple>
{	
				
	private static final Logger logger = LoggerFactory.getLogger(AggregateMedian.class);	
	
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
				
				Double median = null;
				
				// read all the non-null values
				while(it.hasNext())
				{
					Tuple t = it.next();
					Number value = (Number) ((Tuple) t.get(2)).get(fieldPosition);
					if(value!=null)
					{
						// Each value is wrapped in a one-field tuple so the sorted bag orders the
						// tuples by that value.
						Tuple tn = TupleFactory.getInstance().newTuple(1);
						tn.set(0, value);
						values.add(tn);
					}
				}
				
				// consider the median value; with no non-null value it stays null
				if(values.size()>0 && values.size()%2==0)
				{
					// take the two central values
					Iterator<Tuple> it2 = values.iterator();
					Double val1 = null;
					Double val2 = null;
					for(long i=0;i<values.size();i++)
					{
						Tuple t = it2.next();
						// For an even count the middle pair sits at indexes n/2-1 and n/2. For
						// example, 1,2,5,9 gives 2 and 5, and the median is 3.5.
						if(i==(values.size()/2)-1)
						{
							val1 = ((Number) t.get(0)).doubleValue();
							val2 = ((Number) it2.next().get(0)).doubleValue();
							break;
						}
							
					}
					// compute the median
					median = (val1+val2)/2;
				}
				else
				{
					// take the central value
					Iterator<Tuple> it2 = values.iterator();
					for(long i=0;i<values.size();i++)
					{
						Tuple t = it2.next();
						// For an odd count, index n/2 is the middle; with 5 values that is index
						// 2.
						if(i==(values.size()/2))
						{
							median = ((Number) t.get(0)).doubleValue();
							break;
						}
					}
				}
							
				// set the tuple of results
				Tuple t = TupleFactory.getInstance().newTuple(3);
				t.set(0, id);
				t.set(1, newAttributeName);
				t.set(2, median);					
							
				return t;
			}
			catch(Exception e)
			{
				logger.error("DorroFen.AggregateMedian: error - " + e.getMessage(), e);
				throw new IOException("DorroFen.AggregateMedian: error - " + e.getMessage(), e);
			}
		}
}
