package droid.quickgrid.lib.instatextview.edit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import base.lib.core.text.draw.TextDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * TextTouchHelper places the cursor from the rects TextFixedView and TextDrawer lay out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFixedViewTest {

    private static int tap(TextFixedView view, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return view.getSelectionStart();
    }

    @Test
    public void tapPlacesCursorBeforeOrAfterTheNearestCharacter() {
        Context context = RuntimeEnvironment.getApplication();
        TextFixedView view = new TextFixedView(context, null);
        TextDrawer drawer = new TextDrawer(context, "abc\n\nd");
        drawer.setTextAlign(TextDrawer.TextAlign.LEFT);
        view.setTextDrawer(drawer);
        view.layout(0, 0, 320, 460);
        assertEquals(6, view.getSelectionStart());

        RectF block = view.getProperRect();
        Rect[] rects = view.getDrawTextRects();
        float lineHeight = view.getTextPaint().getFontSpacing() + view.getLineSpaceOffset();
        float firstLine = block.top + view.getTextPaint().getFontSpacing() / 2;
        // Left half of "b" puts the cursor before it, right half after it.
        assertEquals(1, tap(view, block.left + rects[1].left + 1, firstLine));
        assertEquals(2, tap(view, block.left + rects[1].right - 1, firstLine));
        // The empty second line takes the cursor to its own offset.
        assertEquals(4, tap(view, block.left + 2, firstLine + lineHeight));
        // "d" on the third line comes after "abc", its break and the empty line's break.
        assertEquals(5, tap(view, block.left + rects[3].left + 1, firstLine + 2 * lineHeight));
    }
}
