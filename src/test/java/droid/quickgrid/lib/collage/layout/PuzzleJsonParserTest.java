/*
 * Parses JSON collage templates through PuzzleJsonParser into two builders. JsonPuzzleBuilder
 * yields the full LayoutData: pixel cells, widened dividers and the bindings that tie cells to
 * divider sides. JsonLayoutBuilder yields a disabled thumbnail layout with no dividers. The static
 * build helper and the THREE template are shared with CollageViewTest; build sets the global
 * ScreenScale before it parses.
 */
package droid.quickgrid.lib.collage.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import droid.quickgrid.lib.collage.ClipRenderer;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.GroupItem;
import droid.quickgrid.lib.collage.element.HorizontalLine;
import droid.quickgrid.lib.collage.element.LayoutListener;

@RunWith(RobolectricTestRunner.class)
public class PuzzleJsonParserTest {
    /** One cell left, two stacked right (the format documented for the template assets). */
    public static final String THREE = "{\"data\":{\"puzzle_extras\":{\"scaleWH\":1},"
            + "\"rect\":[{\"name\":\"r1\",\"position\":[0,0,500,1000]},{\"name\":\"r2\",\"position\":[500,0,1000,500]},"
            + "{\"name\":\"r3\",\"position\":[500,500,1000,1000]}],"
            + "\"horizontal_control\":[{\"name\":\"h1\",\"position\":[500,500,1000,500]}],"
            + "\"vertical_control\":[{\"name\":\"v1\",\"position\":[500,0,500,1000]}],"
            + "\"horizontal_binding\":[{\"name\":\"h1\",\"top_rect\":[\"r2\"],\"bottom_rect\":[\"r3\"]}],"
            + "\"vertical_binding\":[{\"name\":\"v1\",\"left_rect\":[\"r1\"],\"right_rect\":[\"r2\",\"r3\",\"h1\"]}]}}";

    private Context context;

    /** Square collage of 500 px on a 500x800 screen: 1000 design units = 500 px. */
    public static LayoutData build(Context context, String json) throws Exception {
        // ScreenScale is static and is read by the builder, so it must be set first; a width of
        // 500 makes the layout scale 500.
        ScreenScale.setScreenSize(500, 800);
        JsonPuzzleBuilder builder = new JsonPuzzleBuilder(context);
        new PuzzleJsonParser().parseLayout(new JSONObject(json), builder);
        return builder.getPuzzle();
    }

    /**
     * Works for cells and for dividers alike, since both are LayoutListeners.
     */
    private static RectF rect(LayoutListener item) {
        RectF r = new RectF();
        item.getLocationRect(r);
        return r;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void templateBuildsCellsDividersAndTheirLinks() throws Exception {
        LayoutData data = build(context, THREE);
        List<CollageItemView> cells = data.getCells();
        assertEquals(3, cells.size());
        // Each design position is halved: r1's 0..500 by 0..1000 becomes 0..250 by 0..500.
        assertEquals(new RectF(0, 0, 250, 500), rect(cells.get(0)));
        assertEquals(new RectF(250, 0, 500, 250), rect(cells.get(1)));
        assertEquals(new RectF(250, 250, 500, 500), rect(cells.get(2)));
        assertEquals(500f, data.getScale(), 0f);

        // Dividers are widened by 36 design units to be grabbed.
        GroupItem v1 = data.getBindings().get(0);
        HorizontalLine h1 = data.getHorizontalLines().get(0);
        assertEquals(new RectF(232, 0, 268, 500), rect(v1));
        assertEquals(new RectF(250, 232, 500, 268), rect(h1));
        // left_rect cells have their right edge on the line, right_rect ones their left edge.
        assertEquals(Arrays.asList(cells.get(0)), v1.getRightChildren());
        // The divider h1 is kept as a child of v1 together with the cells.
        assertEquals(Arrays.<LayoutListener>asList(cells.get(1), cells.get(2), h1), v1.getLeftChildren());
        assertEquals(Arrays.asList(cells.get(1)), h1.getTopChildren());
        assertEquals(Arrays.asList(cells.get(2)), h1.getBottomChildren());
    }

    @Test
    public void thumbnailBuilderScalesToTheThumbnailSize() throws Exception {
        // The full build runs first so that ScreenScale is set; the thumbnail builder then scales
        // to 90 px, so r3's 500..1000 becomes 45..90.
        build(context, THREE);
        JsonLayoutBuilder builder = new JsonLayoutBuilder(context, 90);
        new PuzzleJsonParser().parseLayout(new JSONObject(THREE), builder);
        LayoutData layout = builder.getLayout();
        assertEquals(3, layout.getCells().size());
        assertEquals(new RectF(45, 45, 90, 90), rect(layout.getCells().get(2)));
        assertFalse(layout.isEnabled());
        // The thumbnail layout is disabled and creates no horizontal dividers.
        assertTrue(layout.getHorizontalLines().isEmpty());
    }

    @Test
    public void extrasAndCellKinds() throws Exception {
        // isMaskImage without maskImagePath used to abort the whole parse.
        LayoutData data = build(context, "{\"data\":{\"puzzle_extras\":{\"scaleWH\":1,\"isMaskImage\":true},"
                + "\"rect\":[{\"name\":\"r1\",\"position\":[0,0,1000,1000],\"circular\":true}]}}");
        // isMaskImage marks the extras as clipped, and a circular cell gets a ClipRenderer.
        assertTrue(data.getExtras().isClipped());
        assertEquals(1, data.getCells().size());
        assertTrue(data.getCells().get(0).getLayoutDraw() instanceof ClipRenderer);
        data = build(context, "{\"data\":{\"puzzle_extras\":{\"isMaskImage\":true,\"maskImagePath\":\"m.png\"},"
                + "\"rect\":[{\"name\":\"r1\",\"position\":[0,0,1000,1000]}]}}");
        // maskImagePath comes back through getLabel.
        assertEquals("m.png", data.getExtras().getLabel());

        // A bezier cell is the polygon of its lines in line_order; corners come from the line
        // equations A*x + B*y + C = 0.
        data = build(context, "{\"data\":{\"public_lines\":[{\"name\":\"m\",\"position\":[600,0,400,1000]}],"
                + "\"private_lines\":[{\"name\":\"top\",\"position\":[0,0,1000,0]},"
                + "{\"name\":\"bottom\",\"position\":[0,1000,1000,1000]},{\"name\":\"left\",\"position\":[0,0,0,1000]}],"
                + "\"rect\":[{\"name\":\"b\",\"position\":[0,0,600,1000],\"PathMaskFlag\":true,"
                + "\"line_order\":\"top,m,bottom,left\"}]}}");
        // Taking the lines in line_order, top meets m at (600,0), m meets bottom at (400,1000),
        // bottom meets left at (0,1000) and left meets top at (0,0); halved to pixels these are
        // the four corners asserted below.
        BezierLayout bezier = (BezierLayout) data.getCells().get(0);
        // The vertices are computed here, so this call must come before they are read.
        bezier.updatePath();
        StringBuilder corners = new StringBuilder();
        for (PointF p : bezier.getVertexPointList()) {
            corners.append(Math.round(p.x)).append(',').append(Math.round(p.y)).append(' ');
        }
        assertEquals("300,0 200,500 0,500 0,0 ", corners.toString());
        RectF bounds = new RectF();
        // The padded rect is the box around the polygon, 0..300 by 0..500.
        bezier.getPaddedRect(bounds);
        assertEquals(new RectF(0, 0, 300, 500), bounds);
    }
}
