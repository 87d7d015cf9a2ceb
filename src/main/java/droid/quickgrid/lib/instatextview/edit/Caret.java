/*
 * Positions, draws and blinks a thin text cursor for a TextFixedView. updateCaretPosition turns a
 * character offset in the view's text lines into a line and column, then builds the cursor
 * rectangle from the view's per-character rectangles, font spacing and line spacing. layoutCaret
 * instead centres the cursor in a given area. drawCaret paints the rectangle only while the
 * enabled, focused and visible flags are all set. startBlink runs a background timer that flips
 * the visible flag and asks the view to redraw, and stopBlink cancels that timer.
 */
package droid.quickgrid.lib.instatextview.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.core.graphics.util.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Caret {
    private boolean blinking;
    private Rect caretRect;
    private int caretColor;
    private Paint caretPaint;
    /**
     * Starts as a dp count and is replaced by its pixel value in the constructor; it is the cursor
     * height whenever the rectangle has none.
     */
    private int defaultHeight = 50;
    private Timer timer;
    /**
     * Milliseconds before the first blink and between later ones.
     */
    private long blinkInterval = 700;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean focused = true;
    private TextFixedView textView;

    public Caret(TextFixedView textFixedView) {
        this.textView = textFixedView;
        this.caretRect = new Rect();
        this.caretColor = Color.WHITE;
        this.caretPaint = new Paint();
        this.caretPaint.setColor(this.caretColor);
        this.defaultHeight = DensityUtil.dpToPx(textFixedView.getContext(), this.defaultHeight);
    }

    public void updateCaretPosition(int position) {
        int column;
        int emptyLines = 0;
        String[] textLines = this.textView.getTextLines();
        int length = textLines.length;
        int[] lineLengths = new int[length];
        for (int index = 0; index < textLines.length; index++) {
            if (textLines[index].length() == 0) {
                lineLengths[index] = 1;
            } else {
                lineLengths[index] = textLines[index].length() + 1;
            }
        }
        int line = 0;
        int lineStart = 0;
        // Find the line and column of the position; past the end falls back to the first line
        while (true) {
            if (line >= length) {
                column = 0;
                line = 0;
                break;
            }
            lineStart += lineLengths[line];
            if (position < lineStart) {
                lineStart -= lineLengths[line];
                column = position - lineStart;
                break;
            }
            line++;
        }
        int left = (int) this.textView.getProperRect().left;
        int top = (int) this.textView.getProperRect().top;
        Rect[] drawTextRects = this.textView.getDrawTextRects();
        Rect[] charRects = new Rect[drawTextRects.length];
        for (int index = 0; index < drawTextRects.length; index++) {
            charRects[index] = new Rect(left + drawTextRects[index].left, top + drawTextRects[index].top, left + drawTextRects[index].right, top + drawTextRects[index].bottom);
        }
        for (int index = 0; index < line; index++) {
            if (textLines[line].length() == 0) {
                emptyLines++;
            }
        }
        // Turns the text offset of the line start into an index in the rectangle array by dropping
        // one per earlier line; in the example this is 3 - 0 - 1 = 2, the rectangle of 'c'.
        int rectIndex = (lineStart - emptyLines) - line;
        Paint textPaint = this.textView.getTextPaint();
        int fontSpacing = textPaint != null ? (int) textPaint.getFontSpacing() : 0;
        // If the line or the rectangle index is out of range, the rectangle keeps its previous
        // bounds and only a redraw is requested.
        if (line < textLines.length && rectIndex < drawTextRects.length) {
            if (textLines[line].length() == 0) {
                int width = this.textView.getContentRects().width();
                // An empty line has no character rectangle, so the x position comes from the
                // alignment. It stays at the view's left edge by default, CENTER halves the width
                // and falls through to add it, and RIGHT adds the full width.
                switch (this.textView.getTextAlign()) {
                    case CENTER:
                        width /= 2;
                    case RIGHT:
                        left += width;
                        break;
                }
                // Each line sits one font spacing plus the drawer's line spacing below the
                // previous one, and the cursor is 2 pixels wide and one font spacing tall.
                int lineTop = top + (((int) (this.textView.getTextPaint().getFontSpacing() + this.textView.getTextDrawer().getLineSpacing())) * line);
                this.caretRect.set(left, lineTop, left + 2, lineTop + fontSpacing);
            } else {
                int lineTop = top + (((int) (this.textView.getTextPaint().getFontSpacing() + this.textView.getTextDrawer().getLineSpacing())) * line);
                // At column 0 the cursor sits on the left edge of the line's first character, and
                // otherwise on the right edge of the character before it. In the example, column 1
                // uses index 2 + 1 - 1 = 2, which places the cursor after 'c'.
                if (column == 0) {
                    this.caretRect.set(charRects[rectIndex].left, lineTop, charRects[rectIndex].left + 2, lineTop + fontSpacing);
                    this.textView.invalidate();
                } else {
                    this.caretRect.set(charRects[(rectIndex + column) - 1].right, lineTop, charRects[(rectIndex + column) - 1].right + 2, lineTop + fontSpacing);
                }
            }
        }
        this.textView.invalidate();
    }

    /**
     * Keeps the current size, or falls back to the default height and a width of 2. Example: width
     * 400, height 300, an empty rectangle and a default height of 100 pixels give (200, 100, 202,
     * 200).
     */
    public void layoutCaret(int width, int height) {
        int caretHeight = this.caretRect.height() == 0 ? this.defaultHeight : this.caretRect.height();
        int top = (height - caretHeight) / 2;
        this.caretRect.set(width / 2, top, (this.caretRect.width() == 0 ? 2 : this.caretRect.width()) + (width / 2), top + caretHeight);
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void drawCaret(Canvas canvas) {
        if (this.enabled && this.focused && this.visible) {
            canvas.drawRect(this.caretRect, this.caretPaint);
        }
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        this.textView.invalidate();
    }

    /**
     * A new Timer is created on each start because a cancelled Timer cannot schedule again, and
     * the blinking flag stops a second timer from starting.
     */
    public void startBlink() {
        if (this.enabled && !this.blinking) {
            this.timer = new Timer();
            this.timer.schedule(new BlinkTask(), this.blinkInterval, this.blinkInterval);
            this.blinking = true;
        }
    }

    public void stopBlink() {
        if (this.blinking) {
            this.timer.cancel();
            this.blinking = false;
        }
    }

    class BlinkTask extends TimerTask {
        BlinkTask() {
        }

        @Override
        public void run() {
            // This runs on the timer thread. The redraw request is posted to the view's handler so
            // that invalidate runs on the thread that owns the view.
            Caret.this.visible = !Caret.this.visible;
            if (Caret.this.focused) {
                Caret.this.textView.getHandler().post(new InvalidateRunnable());
            }
        }

        class InvalidateRunnable implements Runnable {
            InvalidateRunnable() {
            }

            @Override
            public void run() {
                Caret.this.textView.invalidate();
            }
        }
    }
}
