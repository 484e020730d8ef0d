/*
 * Cover variant marked as SUMMIT: each of the three constructors passes its arguments unchanged to
 * the Cover constructor with the same parameters and then sets functionType.
 */
package DorroFen;

public class Summit extends Cover {

    public Summit(String minAcc, String maxAcc, String jacMin, String jacMax,
            String isMerge, String isFlat) {
        super(minAcc, maxAcc, jacMin, jacMax, isMerge, isFlat);
        // Assigned after super returns, so Cover's constructor still sees the value functionType
        // had before this line.
        functionType = Cover.Type.SUMMIT;
    }

    public Summit(String minAcc, String maxAcc, String jacMin, String jacMax,
            String isMerge, String isFlat, String operationsAndIndexes, String isStranded) {
        // Cover takes the same parameter order: operationsAndIndexes, then isStranded.
        super(minAcc, maxAcc, jacMin, jacMax, isMerge, isFlat, operationsAndIndexes, isStranded);
        functionType = Cover.Type.SUMMIT;
    }

    public Summit(String minAcc, String maxAcc, String jacMin, String jacMax,
            String isMerge, String isFlat, String operationsAndIndexes) {
        super(minAcc, maxAcc, jacMin, jacMax, isMerge, isFlat, operationsAndIndexes);
        functionType = Cover.Type.SUMMIT;
    }

}
