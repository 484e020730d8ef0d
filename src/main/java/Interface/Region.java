/*
 * Contract for a genomic region: chromosome, left and right ends, strand and a numeric id. It also
 * holds a list of values that can be read by position or by attribute name through an attached
 * Schema. The three-argument setCoordinates takes no strand, and setCoordinates(Region) takes the
 * coordinates from another region.
 */
package Interface;

import java.util.List;

public interface Region {

    public void setCoordinates(String chr, int start, int stop, String strand);

    public void setCoordinates(String chr, int start, int stop);

    public void setCoordinates(Region ri);

    public boolean setSchema(Schema schema);

    public void setChromosome(String chromosome);

    public void setLeftEnd(int left);

    public void setRightEnd(int right);

    public void setStrand(String strand);

    public String getChromosome();

    public int getLeftEnd();

    public int getRightEnd();

    public String getStrand();

    public long getId();

    public void setId(long id);

    public Object getValue(int i);

    public Object getValue(String attribute);

    public void setValue(int i, Object value);

    public Schema getSchema();

    public int addValue(Object o);

    public List<Object> getValues();

    public boolean setValues(List<Object> values);

    public boolean isAtLeftOf(Region b);

}
