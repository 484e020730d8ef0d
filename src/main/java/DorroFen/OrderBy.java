/*
 * Ranks the samples held in a Pig bag by a list of metadata attributes and returns a bag of (id,
 * name, rank) tuples. The constructors parse a sort spec into parallel lists of attribute names
 * and directions, plus an optional limit. exec turns each input tuple into a SampleMetaData, sorts
 * them with MetaComparator, and then numbers either the first topN overall or the first topN
 * inside each group. SampleMetaData and MetaComparator are inner classes because both read
 * attributeNames and ascendingFlags from the enclosing instance.
 */
package DorroFen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.apache.pig.EvalFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DefaultBagFactory;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

public class OrderBy extends EvalFunc<DataBag>{
    /**
     * Parallel with ascendingFlags: index i of both describes the i-th sort key, and
     * SampleMetaData stores its values in the same order.
     */
    List<String> attributeNames = new ArrayList<>();
    List<Boolean> ascendingFlags = new ArrayList<>();
    String newName;
    /**
     * 0 or 1 selects one ranking over the whole bag and 2 selects ranking within groups; only the
     * three-argument constructor sets anything but 0.
     */
    short topType;
    int topN;
    public OrderBy(String attributes, String newAttName) {
        newName=newAttName;
        Scanner s = new Scanner(attributes);
        // Tokens are read in pairs, direction then name, so "ASC a DESC b" gives names [a, b] and
        // flags [true, false]. Any direction word other than ASC means descending, and an odd
        // token count makes the second next() throw.
        while(s.hasNext()){
            String asc = s.next();
            ascendingFlags.add(asc.equals("ASC"));
            attributeNames.add(s.next());
        }
        topType = 0;
        // Integer.MAX_VALUE means no limit, because min(size, topN) then always equals the bag
        // size.
        topN = Integer.MAX_VALUE;
        System.out.println(attributeNames);
        System.out.println(ascendingFlags);
    }
    public OrderBy(String attributes, String newAttName, String top) {
        this(attributes, newAttName);
        Scanner s = new Scanner(top);
        // The first token picks the mode. TOP always ranks the whole bag; any other word asks for
        // per-group ranking, which needs at least two attributes (the last one ranks, the rest
        // group), so with one attribute it falls back to a single ranking.
        if(s.next().equals("TOP"))
            topType = 1;
        else if(attributeNames.size()>1)
            topType = 2; //top per group
        else
            topType = 1;
        // The second token must be an integer, else nextInt throws; a value of 0 or less yields an
        // empty result bag.
        topN = s.nextInt();
        System.out.println("Top type "+topType);
    }

    @Override
    public DataBag exec(Tuple tuple) throws IOException {
        // Field 0 holds the bag of samples; each sample tuple is read by SampleMetaData.
        DataBag all = (DataBag) tuple.get(0);
        List<SampleMetaData> listSamMeta = new ArrayList<>();
        for(Tuple ti: all){
            listSamMeta.add(new SampleMetaData(ti));
        }
        System.out.println("Pre sort: "+listSamMeta);
        // Sorting happens before either branch, so both the overall top and each group's list come
        // out already in sort order.
        Collections.sort(listSamMeta, new MetaComparator());
        System.out.println("Post sort: "+listSamMeta);
        DataBag toRet = DefaultBagFactory.getInstance().newDefaultBag();
        if(topType<2){  //A single top
            int maxToRet = Math.min(listSamMeta.size(), topN);
            for(int i=0; i<maxToRet; i++){
                Tuple t = TupleFactory.getInstance().newTuple(3);
                t.set(0, listSamMeta.get(i).id);
                t.set(1, newName);
                // Ranks start at 1, so the first sorted sample gets rank 1.
                t.set(2, i+1);
                toRet.add(t);
            }
        }
        else{ //TOPG top per group
            //Create groups
            HashMap<String, List<SampleMetaData>> groups = new HashMap<>();
            for(int i=0; i<listSamMeta.size(); i++){
                SampleMetaData smd = listSamMeta.get(i);
                String groupKey = smd.getVal(0);
                // The key joins every attribute value but the last with underscores. For
                // attributes [cell, tissue, score], a sample with values K, L, 5 goes to group
                // "K_L", and score only decides the order inside it. A missing value joins as the
                // text null.
                for(int j=1; j<smd.values.length-1; j++){
                    groupKey += "_"+smd.getVal(j);
                }
                System.out.println(groupKey);
                List<SampleMetaData> group = groups.get(groupKey);
                if(group==null){
                    System.out.println("New group for key");
                    group = new ArrayList<>();
                    groups.put(groupKey, group);
                }
                // Samples are appended in sorted order, so each group list stays sorted and a
                // sample's index gives its rank within that group.
                group.add(smd);
            }
            // Groups are visited in HashMap order; each output tuple carries its own rank, so the
            // ranks do not depend on that order.
            for(List<SampleMetaData> group: groups.values()){
                int maxToRet = Math.min(group.size(), topN);
                for(int i=0; i<maxToRet; i++){
                    Tuple t = TupleFactory.getInstance().newTuple(3);
                    t.set(0, group.get(i).id);
                    t.set(1, newName);
                    t.set(2, i+1);
                    toRet.add(t);
                }
            }
        }

        return toRet;
    }

    class SampleMetaData{
        /**
         * Holds one value per sort attribute, at the same index as in attributeNames; an attribute
         * absent from the sample stays null.
         */
        private String values[];
        private long id;
        public SampleMetaData(Tuple t) throws ExecException {
            // <id, values>
            // values = {<attribute, value>}
            id = (Long) t.get(0);
            values = new String[attributeNames.size()];
            DataBag attributeValues = (DataBag) t.get(1);
            for(Tuple pair: attributeValues){
                // Each metadata tuple carries the attribute name at field 1 and its value at field
                // 2; field 0 is not read.
                String attribute = (String) pair.get(1);
                String value = (String) pair.get(2);
                for(int i=0; i<values.length; i++){
                    // The name from the data is trimmed before matching, but the attributeNames
                    // entries are not. If an attribute appears twice, the later value overwrites
                    // the earlier one.
                    if(attribute.trim().equals(attributeNames.get(i))){
                        values[i]=value;
                        break;
                    }
                }
            }
        }
        public String getVal(int pos){
            return values[pos];
        }
        @Override
        public String toString(){
            String toRet = "<"+id;
            for(String s: values){
                toRet+=" "+s;
            }
            return toRet+">";
        }
    }
    class MetaComparator implements Comparator<SampleMetaData> {
        @Override
        public int compare(SampleMetaData m1, SampleMetaData m2) {
            // Attributes are compared in spec order, and the first one that differs decides the
            // result.
            for(int i=0; i<attributeNames.size(); i++){
                int temp = 0;
                try{
                    // parseDouble throws for non-numeric text and for null, which sends the
                    // comparison to the string branch. So 10 vs 9 compares numerically, while 10
                    // vs abc compares as text.
                    Double d1 = Double.parseDouble(m1.getVal(i));
                    Double d2 = Double.parseDouble(m2.getVal(i));
                    if(ascendingFlags.get(i))
                        temp = d1.compareTo(d2);
                    else
                        temp = d2.compareTo(d1);
                    if(temp==0)
                        continue;    //result could be equal, consider next attribute
                    else
                        return temp;
                }
                catch(Exception e){
                    //It is not a double, we proceed with comparison the strings
                    String s1 = m1.getVal(i);
                    String s2 = m2.getVal(i);
                    // In ascending order a null value sorts after any present value; the negation
                    // below puts nulls first when the attribute is descending.
                    if(s1==null&&s2==null)
                        temp = 0;
                    else if(s1==null)
                        temp = 1;
                    else if(s2==null)
                        temp = -1;
                    else
                        temp = s1.compareTo(s2);
                    if(!ascendingFlags.get(i))
                        temp = -temp;
                    if(temp!=0) //result could be equal, consider next attribute
                        return temp;
                }
            }
            return 0; //equals
        }
    }
}
