/*
 * Checks that NewId and NewIdString give repeatable long ids on single tuples: equal inputs give
 * equal ids, swapping the two longs gives a different id, and two different strings give different
 * ids.
 */
package DorroFen;

import static DorroFen.PigTestHelper.tuple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class NewIdTest {

    @Test
    public void idsDependOnTheInputsAndTheirOrder() throws Exception {
        NewId newId = new NewId();
        long id = newId.exec(tuple(1L, 2L));
        assertEquals(id, (long) newId.exec(tuple(1L, 2L)));
        assertNotEquals(id, (long) newId.exec(tuple(2L, 1L)));

        NewIdString newIdString = new NewIdString();
        long fromString = newIdString.exec(tuple("HeLa"));
        assertEquals(fromString, (long) newIdString.exec(tuple("HeLa")));
        assertNotEquals(fromString, (long) newIdString.exec(tuple("K562")));
    }
}
