/*
 * A sample is an iterable collection of regions with a list of metadata strings, and its region
 * count is a long.
 */
package Interface;

import java.util.Iterator;
import java.util.List;

public interface Sample extends Iterable<Region>{
    public List<String> getMetadata();

    public void setMeatadata(List<String> metadata);

    public long size();

    @Override
    public Iterator<Region> iterator();
    
    public boolean isEmpty();
    
    public boolean addAll(Sample samples);

    public void clear();
    
    public boolean add(Region region);
}
