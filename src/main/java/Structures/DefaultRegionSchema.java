package Structures;

import Interface.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the Schema interface
 * It contains a list of String, each representing one of the attributes
 */
public class DefaultRegionSchema implements Schema{
    private List<String> atts=new ArrayList<>();
    private List<Class> types;
        
    /**
     * Creates a schema.
     * @param attributes List List of attributes.
     */
    public DefaultRegionSchema(List<String> attributes){
        // Attributes are copied, so later changes to the caller's list do not alter the schema.
        for(String attribute:attributes){
            atts.add(attribute);
        }
    }
    
    @Override
    public List<String> getAttributes() {
        // Returns the live list; setAttributeName changes are seen through it.
        return atts;
    }

    @Override
    public void setAttributeName(int position, String newName) {
        atts.set(position, newName);
    }

    @Override
    public void setAttributeName(String oldName, String newName) {
        int pos = getPosition(oldName);
        // An unknown old name is ignored silently.
        if(pos<0) return;
        atts.set(pos, newName);
    }

    @Override
    public int getPosition(String name) {
        for(int i=0;i<atts.size();i++){
            // The first matching attribute wins. The name must be non-null; a missing name gives
            // -1.
            if(name.equals(atts.get(i))){
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public int size(){
        return atts.size();
    }
    
}
