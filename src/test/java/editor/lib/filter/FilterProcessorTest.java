/*
 * Checks FilterProcessor end to end on a small 4x2 picture under Robolectric. The helper run
 * clears the shared results list, calls applyFilter, and checks that nothing arrives until the
 * main looper is idled and then exactly one bitmap does. The tests compare whole pixel arrays:
 * NOFILTER must give an equal copy, each other type must give a distinct change that keeps size
 * and alpha, and a TONE_CHERRY group with a per-node mix must land between the input and the full
 * effect. runMixed builds that group by hand and goes through applyFilterGroup instead.
 */
package editor.lib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.core.gpu.filter.GpuFilterFactory;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.core.gpu.filter.group.GpuFilter;
import editor.lib.core.gpu.filter.group.GpuFilterGroup;

@RunWith(RobolectricTestRunner.class)
public class FilterProcessorTest {

    /**
     * Shared by run and runMixed, which both clear it before filtering, so results.get(0) is
     * always the bitmap from the latest call.
     */
    private final List<Bitmap> results = new ArrayList<>();
    private final FilterResultListener collect = new FilterResultListener() {
        @Override
        public void onFilterResult(Bitmap bitmap) {
            results.add(bitmap);
        }
    };

    /** 4x2 picture of grey, colours and a half-transparent pixel, as the decoders give (RGB_565 has no alpha). */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The fifth entry (first pixel of the second row) has alpha 0x80, so the alpha check below
        // sees a value other than 0xff. ARGB_8888 is needed to keep it.
        b.setPixels(new int[]{0xff808080, 0xffc03020, 0xff2060a0, 0xff40a040,
                0x80808080, 0xffffffff, 0xff000000, 0xff906030}, 0, 4, 0, 0, 4, 2);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // With the stride equal to the width, the array is row-major, so pixel (x, y) sits at y *
        // 4 + x for this picture.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private Bitmap run(Bitmap in, GpuFilterType type) {
        results.clear();
        FilterProcessor.applyFilter(RuntimeEnvironment.getApplication(), in, type, collect);
        // An empty list here proves the listener was not called before applyFilter returned.
        assertTrue("delivered through the main looper, not inline", results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exactly one callback", 1, results.size());
        return results.get(0);
    }

    @Test
    public void noFilterGivesAnUnchangedNewBitmapAndKeepsTheInput() {
        Bitmap in = picture();
        Bitmap out = run(in, GpuFilterType.NOFILTER);
        assertNotSame(in, out);
        assertFalse(in.isRecycled());
        assertTrue(Arrays.equals(pixels(in), pixels(out)));
        assertTrue("callers draw on and recycle the result", out.isMutable());
    }

    @Test
    public void everyToneChangesThePictureDifferentlyKeepingSizeAndAlpha() {
        Bitmap in = picture();
        int[] before = pixels(in);
        List<int[]> seen = new ArrayList<>();
        for (GpuFilterType type : GpuFilterType.values()) {
            // Skipped because an unchanged copy would fail the "changes the picture" check.
            if (type == GpuFilterType.NOFILTER) continue;
            Bitmap out = run(in, type);
            assertEquals(4, out.getWidth());
            assertEquals(2, out.getHeight());
            int[] after = pixels(out);
            assertFalse(type + " changes the picture", Arrays.equals(before, after));
            for (int i = 0; i < after.length; i++) {
                // The unsigned shift yields alpha as 0..255. For example, 0x80808080 >>> 24 is
                // 128, while >> would make 0xff pixels negative.
                assertEquals(type + " keeps alpha", before[i] >>> 24, after[i] >>> 24);
            }
            // Each output is compared with every earlier tone's output, so no two types may
            // produce identical pixels.
            for (int[] other : seen) {
                assertFalse(type + " differs from the other tones", Arrays.equals(other, after));
            }
            seen.add(after);
        }
        // The input must come through every filter untouched, which shows the filters write only
        // into new bitmaps.
        assertTrue(Arrays.equals(before, pixels(in)));
    }

    /** TemplateCollageActivity's strength bar: the type's nodes moved into a new group at mix = progress / 100. */
    @Test
    public void mixBlendsBetweenInputAndFullEffect() {
        Bitmap in = picture();
        int[] full = pixels(run(in, GpuFilterType.TONE_CHERRY));
        int[] zero = pixels(runMixed(in, 0f));
        int[] half = pixels(runMixed(in, 0.5f));
        int[] one = pixels(runMixed(in, 1f));
        int[] src = pixels(in);
        assertTrue(Arrays.equals(src, zero));
        assertTrue(Arrays.equals(full, one));
        for (int i = 0; i < src.length; i++) {
            // Shifts 0, 8 and 16 pick blue, green and red. Alpha is left out of the midpoint
            // check.
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (src[i] >> shift) & 0xff, b = (full[i] >> shift) & 0xff, h = (half[i] >> shift) & 0xff;
                // One unit of slack allows for rounding. For example, a source channel of 128 and
                // a full-effect 200 need a half result of 163 to 165.
                assertTrue("halfway at pixel " + i, Math.abs(h - (a + b) / 2.0) <= 1);
            }
        }
    }

    private Bitmap runMixed(Bitmap in, float mix) {
        GpuFilterGroup moved = new GpuFilterGroup();
        GpuFilterGroup group = GpuFilterFactory.createFilter(RuntimeEnvironment.getApplication(), GpuFilterType.TONE_CHERRY);
        // Each node gets its mix before it is added to the new group, so the group applies every
        // node at that strength.
        for (GpuFilter node : group.getFilters()) {
            node.setMix(mix);
            moved.addFilter(node);
        }
        results.clear();
        FilterProcessor.applyFilterGroup(in, moved, collect);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike run, there is no count or posting check here, only the first delivered bitmap.
        return results.get(0);
    }
}
