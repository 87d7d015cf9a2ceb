/*
 * Robolectric tests, run with native graphics, that check how TextDrawer measures a multi-line
 * text block and how its setters change the paint. The covered cases are: bounds that keep empty
 * lines, a background span that grows the layout, the padded TextOverlay size, per-character rects
 * under each alignment, shadow offsets for every ShadowPosition, and a colour replacing a texture
 * shader while alpha is kept. Each test builds its own drawer, so no state passes between tests.
 */
package base.lib.core.text.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import app.ui.overlay.TextOverlay;
import base.lib.core.text.draw.TextSpans.TextDrawableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawerTest {
    /**
     * The Robolectric application context serves every test; each test builds its own drawer from
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blockBoundsKeepEmptyLinesAndGrowByTheBackground() {
        // The text has three lines, one of them empty, and the block is as wide as its widest
        // line, "abc".
        TextDrawer drawer = new TextDrawer(context, "abc\n\nd");
        Paint paint = drawer.getTextPaint();
        assertEquals(3, drawer.getTextLines().length);
        Rect text = drawer.getTextBounds();
        assertEquals((int) Math.ceil(paint.measureText("abc")), text.width());
        // Three font spacings plus the two gaps between lines, truncated to int; with a font
        // spacing of 16 and a line spacing of 4 that gives 56.
        assertEquals((int) (3 * paint.getFontSpacing() + 2 * drawer.getLineSpacing()), text.height());
        // With no background span, the layout bounds equal the text bounds.
        assertEquals(text, drawer.getLayoutBounds());

        // The drawable rect reaches 15 px past the text on the left and right and 10 px above and
        // below, so the layout grows by 30 in width and 20 in height.
        drawer.setBgSpans(new TextDrawableSpan(drawer, new ColorDrawable(0xFF000000), new Rect(-15, -10, 15, 10)), null);
        Rect layout = drawer.getLayoutBounds();
        assertEquals(text.width() + 30, layout.width());
        assertEquals(text.height() + 20, layout.height());

        // The sticker bitmap is the layout plus show_text_padding (50 px) on every side.
        TextOverlay overlay = new TextOverlay(drawer, 1000);
        // The overlay takes its size from this render, so it must run before the getters.
        overlay.renderOverlay();
        assertEquals(layout.width() + 100, overlay.getWidth());
        assertEquals(layout.height() + 100, overlay.getHeight());
    }

    @Test
    public void alignmentPlacesShortLinesInsideTheBlock() {
        // Four rects come back, one for each of a, b, c and d, so the line break gets no rect and
        // index 3 is "d".
        TextDrawer drawer = new TextDrawer(context, "abc\nd");
        Paint paint = drawer.getTextPaint();
        int block = drawer.getTextBounds().width();
        float d = paint.measureText("d");

        drawer.setTextAlign(TextDrawer.TextAlign.LEFT);
        Rect[] rects = drawer.getDrawTextRects();
        assertEquals(4, rects.length);
        assertEquals(0, rects[3].left);
        // "d" starts the second line, one font spacing plus one line gap below the top.
        assertEquals((int) (paint.getFontSpacing() + drawer.getLineSpacing()), rects[3].top);

        drawer.setTextAlign(TextDrawer.TextAlign.CENTER);
        // Centring splits the spare width; a 30 px block and a 10 px "d" give a left edge of 10.
        assertEquals((int) ((block - d) / 2), drawer.getDrawTextRects()[3].left);
        assertEquals(0, drawer.getDrawTextRects()[0].left);

        drawer.setTextAlign(TextDrawer.TextAlign.RIGHT);
        assertEquals((int) (block - d), drawer.getDrawTextRects()[3].left);
        // Index 2 is "c", the end of the widest line, so right alignment must keep it inside the
        // block.
        assertTrue(drawer.getDrawTextRects()[2].right <= block);
    }

    @Test
    public void shadowPositionsOffsetTowardTheirSide() {
        TextDrawer drawer = new TextDrawer(context, "s");
        Paint paint = drawer.getTextPaint();
        TextDrawer.ShadowPosition[] positions = TextDrawer.ShadowPosition.values();
        // Expected signs of the shadow dx and dy for each constant, in declaration order: the
        // first two have no offset, then up, right-up, right, right-bottom, down, left-bottom,
        // left, left-up. Reordering the enum breaks this table.
        int[][] signs = {{0, 0}, {0, 0}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
        for (int i = 0; i < positions.length; i++) {
            drawer.setShadowPosition(positions[i]);
            assertEquals(positions[i], drawer.getShadowPosition());
            assertEquals(positions[i].name(), signs[i][0], (int) Math.signum(paint.getShadowLayerDx()));
            assertEquals(positions[i].name(), signs[i][1], (int) Math.signum(paint.getShadowLayerDy()));
            // Only the first position has no blur radius, so it draws no shadow; the second has a
            // centred shadow.
            assertEquals(positions[i].name(), i != 0, paint.getShadowLayerRadius() > 0);
        }
    }

    @Test
    public void colourClearsTextureAndKeepsAlpha() {
        TextDrawer drawer = new TextDrawer(context, "c");
        // Alpha is set before the texture, so the later checks show that neither the shader nor
        // the colour resets it.
        drawer.setTextAlpha(100);
        drawer.setShaderBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(drawer.getTextPaint().getShader() != null);
        assertEquals(100, drawer.getTextPaint().getAlpha());
        // A plain colour drops the shader; the colour is compared with its alpha byte masked off,
        // because the alpha byte holds the text alpha of 100.
        drawer.setTextColor(0xFF2196F3);
        assertEquals(null, drawer.getTextPaint().getShader());
        assertEquals(100, drawer.getTextPaint().getAlpha());
        assertEquals(0x2196F3, drawer.getTextPaint().getColor() & 0xFFFFFF);
    }
}
