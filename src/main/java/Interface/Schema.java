/*
 * Ordered list of attribute names: names can be renamed by position or by old name and mapped back
 * to a position.
 */
package Interface;

import java.util.List;

public interface Schema {

    public List<String> getAttributes();

    public void setAttributeName(int position, String new_name);

    public void setAttributeName(String old_name, String new_name);

    public int getPosition(String attribute);

    public int size();
}
