/*
 * Checks that the shadow view paints a soft shadow around each collage cell and leaves the rest
 * transparent, using native Robolectric graphics so that real pixels can be read. One 100x100 cell
 * at (50,50) is drawn in two ways: through the normal draw path, and through drawShadows into a
 * separate export bitmap.
 */
package droid.quickgrid.quickgridcollage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.layout.LayoutData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowBackgroundViewTest {

    /** Each cell casts a soft shadow that reaches below its bottom edge; elsewhere stays clear. */
    @Test
    public void drawsASoftShadowUnderEachCell() {
        Context context = RuntimeEnvironment.getApplication();
        // The screen size and scale are set before the cell and the view are built, and they match
        // the 200x200 bitmaps used below.
        ScreenScale.setScreenSize(200, 200);
        ScreenScale.create(context, 1f);
        CollageItemView cell = new CollageItemView(context);
        cell.setLocationRect(new RectF(50, 50, 150, 150));
        LayoutData puzzle = new LayoutData();
        puzzle.addCell(cell);
        ShadowBackgroundView view = new ShadowBackgroundView(context, null);
        view.setPuzzle(puzzle);
        view.layout(0, 0, 200, 200);

        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertTrue(Color.alpha(screen.getPixel(100, 100)) > 0);
        // The cell's bottom edge is at y=150, so (100,153) lies 3 px below the cell; any alpha
        // there shows that the shadow spreads past the edge.
        assertTrue(Color.alpha(screen.getPixel(100, 153)) > 0);
        // (5,5) is 45 px outside the cell on both axes and must stay fully transparent.
        assertEquals(0, Color.alpha(screen.getPixel(5, 5)));

        Bitmap export = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The export path draws into its own bitmap; its checks mirror the on-screen ones: shaded
        // at the cell centre, clear in the far top-right corner.
        view.drawShadows(new Canvas(export), 1, 1, 0, 200, 200, 200, 200);
        assertTrue(Color.alpha(export.getPixel(100, 100)) > 0);
        assertEquals(0, Color.alpha(export.getPixel(195, 5)));
    }
}
