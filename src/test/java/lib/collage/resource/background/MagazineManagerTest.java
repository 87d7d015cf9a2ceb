/*
 * Walks the whole magazine catalog and checks that each tab's range of entries is meant for the
 * tab's picture count. Each entry must load a bitmap, and its layout JSON must parse into a puzzle
 * with that many cells. An index one past the end must give null.
 */
package lib.collage.resource.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.layout.JsonPuzzleBuilder;
import droid.quickgrid.lib.collage.layout.PuzzleJsonParser;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

@RunWith(RobolectricTestRunner.class)
public class MagazineManagerTest {

    @Test
    public void catalogSectionsStartWhereTheTabsScroll() {
        MagazineManager catalog = MagazineManager.getInstance(CollageQuickApplication.appContext);
        // SelectMagzineActivity's tabs aim at adapter positions 1, 14, 24, 40 and 48, that is
        // catalog entries 0, 13, 23, 39 and 47, for 1 to 5 pictures.
        ScreenScale.setScreenSize(320, 400);
        // Tab t covers entries from starts[t - 1] up to but not including starts[t]. The last
        // bound is getCount, so tab 5 runs to the end of the catalog.
        int[] starts = {0, 13, 23, 39, 47, catalog.getCount()};
        for (int tab = 1; tab <= 5; tab++) {
            for (int i = starts[tab - 1]; i < starts[tab]; i++) {
                assertEquals("entry " + i, tab, catalog.getMagazine(i).getImageCount());
                assertTrue(catalog.getMagazine(i).loadBitmap() != null);
                JsonPuzzleBuilder builder = new JsonPuzzleBuilder(CollageQuickApplication.appContext);
                new PuzzleJsonParser().parseLayout(catalog.getMagazine(i).getLayoutJson(), builder);
                // A fresh builder per entry keeps cells from one layout out of the next.
                assertEquals("entry " + i, tab, builder.getPuzzle().getCells().size());
            }
        }
        // getCount is one past the last index, so this must be null rather than throw.
        assertNull(catalog.getMagazine(catalog.getCount()));
    }
}
