/*
 * Static helpers for ids, strands and metadata lookup. Ids are 64-bit values taken from an MD5
 * hash of two longs or of a UTF-8 string, so equal inputs always give equal ids. Every method is
 * synchronized on the class, so calls from different threads run one at a time.
 */
package DorroFen;

import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.util.Iterator;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;

public class Utils {

    private static HashFunction hf = Hashing.md5();

    public static synchronized long getNewId(long id1, long id2) {
        // asLong keeps the first eight bytes of the 16-byte digest; swapping id1 and id2 changes
        // the hash input, so the order of arguments matters.
        return hf.newHasher().putLong(id1).putLong(id2).hash().asLong();
    }
    
    public static synchronized long getNewIdFromString(String s) {
        return hf.newHasher().putString(s, Charsets.UTF_8).hash().asLong();
    }

    /**
     * Any value other than "+" or "-" becomes "*"; a null strand throws when switched on.
     */
    public static synchronized String invertStrand(String strand) {
        switch (strand) {
            case "-":
                return "+";
            case "+":
                return "-";
            default:
                return "*";
        }
    }

    /**
     * Each tuple holds the attribute name at field 1 and its value at field 2; the first matching
     * tuple wins, and null means no match.
     */
    public static synchronized String getAttributeValue(String attribute, DataBag bag) throws ExecException {
        for (Iterator<Tuple> it = bag.iterator(); it.hasNext();) {
            Tuple pair = it.next();
            if (attribute.equals(pair.get(1))) {
                return (String) pair.get(2);
            }
        }
        return null;
    }

}
