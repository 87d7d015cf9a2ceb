/*
 * Checks that PathParser turns SVG path data into a Path with the expected bounds and throws
 * ParseException for an unknown command or a malformed number.
 */
package droid.quickgrid.lib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class PathParserTest {

    @Test
    public void parsesSvgPathDataAndRejectsBadData() throws Exception {
        // From the absolute M and L, the relative l0,50 reaches (110,70), H10 goes to (10,70) and
        // z closes, which gives bounds of 10,20 to 110,70.
        Path path = new PathParser().parse("M10,20 L110,20 l0,50 H10 z");
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(10, 20, 110, 70), bounds);

        // "X" is not a path command, and "1e" has an exponent with no digits.
        String[] bad = {"M0,0 X10,10", "M0,0 L1e,2"};
        for (String data : bad) {
            // Each bad string must throw; if it does not, fail reports the string.
            try {
                new PathParser().parse(data);
                fail(data);
            } catch (ParseException expected) {
            }
        }
    }
}
