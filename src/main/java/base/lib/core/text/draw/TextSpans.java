package base.lib.core.text.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Decorations a TextDrawer paints around its text.
 */
public class TextSpans {

    /**
     * A drawable behind the whole text block, grown by padding: (-15, -10, 15, 10) reaches 15 px
     * past the left and right edges and 10 px past the top and bottom.
     */
    public static class TextDrawableSpan {
        private TextDrawer drawer;
        private Drawable drawable;
        private Rect padding;

        public TextDrawableSpan(TextDrawer drawer, Drawable drawable, Rect padding) {
            this.drawer = drawer;
            this.drawable = drawable;
            this.padding = padding;
        }

        public Rect getPadding() {
            return this.padding;
        }

        /**
         * Draws behind the drawer's text placed with its top-left corner at (x, y), at the
         * drawer's background alpha.
         */
        public void draw(Canvas canvas, int x, int y) {
            Rect text = this.drawer.getTextBounds();
            this.drawable.setBounds(x + this.padding.left, y + this.padding.top, x + text.width() + this.padding.right, y + text.height() + this.padding.bottom);
            this.drawable.setAlpha(this.drawer.getBgAlpha());
            this.drawable.draw(canvas);
        }
    }
}
