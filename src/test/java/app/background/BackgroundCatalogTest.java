/*
 * Checks the background catalog, the border list and the filter list against the order and counts
 * of their bundled entries, running under Robolectric. Each test gets the shared instance through
 * getInstance and reads counts, positions and labels. The second test then decodes each kind of
 * background and compares sizes and pixels. The expected numbers mirror the bundled data, so
 * adding, removing or reordering entries there means updating them here.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.core.graphics.bitmap.BitmapLoader;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.filter.res.FilterItem;

/**
 * Native graphics mode makes createBitmap and getPixel work on real pixel data, which the colour
 * and tiling checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundCatalogTest {
    /**
     * The cast requires the test application to be CollageQuickApplication; if Robolectric starts
     * another application class, every test here fails at construction.
     */
    private final Context context = (CollageQuickApplication) RuntimeEnvironment.getApplication();

    @Test
    public void lookupsByLabelAndTypeFollowTheMasterOrder() {
        BackgroundCatalog catalog = BackgroundCatalog.getInstance(context);
        // There are 266 entries in all, with bg_blur first. No entry has type MAGBG, so
        // getBackgroundOf for that type returns null instead of throwing.
        assertEquals(266, catalog.getCount());
        assertEquals("bg_blur", catalog.getItem(0).getLabel());
        assertEquals(36, catalog.countByType(BackgroundType.COLOR));
        assertEquals(0, catalog.countByType(BackgroundType.MAGBG));
        assertNull(catalog.getBackgroundOf(0, BackgroundType.MAGBG));

        // Labels repeat across types; the earlier entry wins.
        assertEquals(BackgroundType.COLOR, ((BaseBackground) catalog.findById("C1")).getType());
        // C1 and T1 each resolve to an entry of their own type, and the unknown label X1 gives
        // null.
        assertEquals(BackgroundType.TEXTURE, ((BaseBackground) catalog.findById("T1")).getType());
        assertNull(catalog.findById("X1"));

        // The scrapbook default is T12: last of TEXTURE, unknown to TILE.
        BaseBackground t12 = catalog.lastTextureBackground();
        assertEquals("T12", t12.getLabel());
        // T12 is the twelfth TEXTURE entry, so its index of 11 is counted among TEXTURE entries
        // only. The same object looked up in TILE gives -1.
        assertEquals(11, catalog.indexOfByType(t12, BackgroundType.TEXTURE));
        assertEquals(-1, catalog.indexOfByType(t12, BackgroundType.TILE));
        // Position and index round-trip within one type: position 2 of KIMO gives K3, and K3 maps
        // back to 2.
        BaseBackground k3 = (BaseBackground) catalog.getBackgroundOf(2, BackgroundType.KIMO);
        assertEquals("K3", k3.getLabel());
        assertEquals(2, catalog.indexOfByType(k3, BackgroundType.KIMO));
    }

    @Test
    public void eachKindDecodesItsFullBackground() {
        BackgroundCatalog catalog = BackgroundCatalog.getInstance(context);

        // C3 is a plain colour entry: it decodes to a 20-pixel-wide bitmap filled with #4285f4,
        // sampled at (5, 5).
        Bitmap blue = ((BaseBackground) catalog.findById("C3")).decodeBitmap();
        assertEquals(20, blue.getWidth());
        assertEquals(Color.parseColor("#4285f4"), blue.getPixel(5, 5));

        // A COLOR image entry decodes its full image (assetName2), not its icon.
        BaseBackground c6 = (BaseBackground) catalog.findById("C6");
        Bitmap icon = c6.loadBitmap();
        Bitmap full = c6.decodeBitmap();
        assertTrue(full.getWidth() > icon.getWidth());

        // Tiled kinds repeat their image over 600x750 on the narrow default screen.
        BaseBackground k1 = (BaseBackground) catalog.findById("K1");
        // The 600x750 size depends on the narrow default screen Robolectric provides; a different
        // screen qualifier would change both numbers.
        Bitmap tiled = k1.decodeBitmap();
        assertEquals(600, tiled.getWidth());
        assertEquals(750, tiled.getHeight());
        // The far corner pixel of the result matches the source tile's first pixel, showing that
        // the repeated image covers the whole area.
        int tileColor = BitmapLoader.loadAsset(context.getResources(), k1.getAssetName2()).getPixel(0, 0);
        assertEquals(tileColor, tiled.getPixel(599, 749));

        // bg_blur has no image of its own.
        assertNull(((BaseBackground) catalog.getItem(0)).decodeBitmap());
    }

    @Test
    public void borderAndFilterListsKeepTheirOrder() {
        BorderRepository borders = BorderRepository.getInstance(context);
        assertEquals(9, borders.getCount());
        // Border 0 has colour 0. Border 3 carries #e5c9ea, the tag "03" and an icon that loads.
        assertEquals(0, ((BorderItem) borders.getItem(0)).getColor());
        assertEquals(Color.parseColor("#e5c9ea"), ((BorderItem) borders.getItem(3)).getColor());
        assertEquals("03", borders.getItem(3).getTag());
        assertNotNull(borders.getItem(3).loadBitmap());

        FilterRepository filters = FilterRepository.getInstance(context);
        // There are 19 filters, with NOFILTER first and TONE_BLUE last at 18 under tag A18.
        // indexOf(null) gives 0, so an unknown type selects the no-filter entry.
        assertEquals(19, filters.getCount());
        assertEquals(GpuFilterType.NOFILTER, ((FilterItem) filters.getItem(0)).getFilterType());
        assertEquals(18, filters.indexOf(GpuFilterType.TONE_BLUE));
        assertEquals("A18", filters.getItem(18).getTag());
        // A type the list does not hold falls back to "no filter".
        assertEquals(0, filters.indexOf(null));
    }
}
