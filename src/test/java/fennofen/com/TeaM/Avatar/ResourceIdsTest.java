/*
 * Checks that the hand-written id classes match the resource table Robolectric builds: each public
 * field's name is looked up by resource type and package, and its value must equal the id found. A
 * second test opens two packaged resources and checks that each has content.
 */
package fennofen.com.TeaM.Avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written id classes must name exactly the ids of the packaged resource table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    private int checkAll(Class<?> ids, String type) throws Exception {
        int count = 0;
        for (Field field : ids.getFields()) {
            // The field defaultIcon is checked against the resource named "a"; every other field
            // is checked under its own name.
            String name = field.getName().equals("defaultIcon") ? "a" : field.getName();
            int id = resources.getIdentifier(name, type, "fennofen.com.TeaM.Avatar");
            // getIdentifier gives 0 for a name the table lacks, so such a field fails unless its
            // value is 0.
            assertEquals(type + "/" + name, id, field.getInt(null));
            count++;
        }
        return count;
    }

    @Test
    public void everyHandWrittenIdIsTheBuiltOne() throws Exception {
        // The counts fail when a class gains or loses a public field, which the per-field checks
        // alone would not catch.
        assertEquals(81, checkAll(R$drawable.class, "drawable"));
        assertEquals(81, checkAll(ResourceIds.class, "drawable"));
        assertEquals(1, checkAll(R$layout.class, "layout"));
        assertEquals(2, checkAll(R$string.class, "string"));
        assertEquals(1, checkAll(R$id.class, "id"));
    }

    @Test
    public void packsAndSoundsAreReadable() throws Exception {
        // read() returns -1 at the end of the stream, so this passes only if at least one byte can
        // be read.
        assertTrue(resources.openRawResource(R$drawable.main_nm).read() >= 0);
        assertTrue(resources.openRawResourceFd(rendaza.R.raw.seed).getLength() > 0);
    }
}
