/*
 * Stores cover settings parsed from six constructor strings: accumulation bounds kept as text,
 * similarity bounds as floats, and merge and flat flags.
 */
package DorroFen;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;

public class OLD_Cover extends EvalFunc<DataBag> {

  public enum  Type {COVER, SUMMIT};

  public String min;
  public String max;
  public boolean merge;
  public boolean flat;
  public float min_Similarity_index;
  public float max_Similarity_index;

  protected Type functionType = Type.COVER;

  /**
   * "none" sets the similarity bounds to 0.0 and 1.0; other text goes through Float.parseFloat and
   * throws on non-numbers. ("1","2","none","0.5","merge","x") gives bounds 0.0 and 0.5, merge true
   * and flat false.
   */
  public OLD_Cover(String minAcc, String maxAcc, String jacMin, String jacMax, String isMerge, String isFlat){
      max = maxAcc;
      min = minAcc;
      if(jacMin.equals("none"))
      {
          min_Similarity_index = 0.0f;
      }
      else{
          min_Similarity_index = Float.parseFloat(jacMin);
      }
      if(jacMax.equals("none"))
      {
          max_Similarity_index = 1.0f;
      }
      else{
          max_Similarity_index = Float.parseFloat(jacMax);
      }
      merge = isMerge.equals("merge");
      flat = isFlat.equals("flat");
  }

  @Override
  public DataBag exec(Tuple input) throws IOException {
    return null;
  }


}
