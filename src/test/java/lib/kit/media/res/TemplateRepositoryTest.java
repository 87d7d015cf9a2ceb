/*
 * Loads the templates for each picture count from 1 to 20 through TemplateRepository and checks
 * that they form a real tiling. Each template's cell rectangles, in a 0..1000 square, must lie
 * inside it and not overlap. Their areas must add up to exactly the square's area, and no two
 * templates of a count may have the same cells.
 */
package lib.kit.media.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TemplateRepositoryTest {

    /**
     * Every picture count the gallery can send (1..20) has templates; each one tiles the 1000-unit
     * square with exactly one cell per picture, so CollageAdapter and the collage find a picture
     * for every cell.
     */
    @Test
    public void everyCountHasTemplatesThatTileTheSquareWithOneCellPerPicture() throws Exception {
        TemplateRepository repository = TemplateRepository.getInstance(RuntimeEnvironment.getApplication());
        for (int n = 1; n <= 20; n++) {
            List<TemplateInfo> templates = repository.getTemplates(n);
            assertFalse("templates for " + n, templates.isEmpty());
            // Getting the same list instance twice shows the repository caches each count's
            // templates.
            assertSame("read once", templates, repository.getTemplates(n));
            Set<String> shapes = new HashSet<>();
            for (TemplateInfo info : templates) {
                assertFalse(info.getImageName().isEmpty());
                // Each cell's position array is read as left, top, right, bottom.
                JSONArray cells = info.getLayoutJson().getJSONObject("data").getJSONArray("rect");
                assertEquals(info.getImageName(), n, cells.length());
                List<Rect> rects = new ArrayList<>();
                long area = 0;
                for (int i = 0; i < n; i++) {
                    JSONArray p = cells.getJSONObject(i).getJSONArray("position");
                    Rect r = new Rect(p.getInt(0), p.getInt(1), p.getInt(2), p.getInt(3));
                    assertTrue(info.getImageName(), r.left >= 0 && r.top >= 0 && r.right <= 1000 && r.bottom <= 1000 && !r.isEmpty());
                    for (Rect other : rects) {
                        // Rect.intersects needs a shared area, so cells that only touch along an
                        // edge pass.
                        assertFalse(info.getImageName() + " cells overlap", Rect.intersects(r, other));
                    }
                    rects.add(r);
                    // The long cast keeps the sum exact. In-bounds cells with no overlap and a
                    // total of 1,000,000 must cover every point of the square.
                    area += (long) r.width() * r.height();
                }
                assertEquals(info.getImageName() + " covers the square", 1000000L, area);
                // The key is the list's text, so the same cells in another order count as a
                // different shape.
                shapes.add(rects.toString());
            }
            assertEquals("templates of " + n + " differ", templates.size(), shapes.size());
        }
    }
}
