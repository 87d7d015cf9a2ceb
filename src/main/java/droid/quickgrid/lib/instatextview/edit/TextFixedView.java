/*
 * Keeps the text in two places, EditText's own buffer and the TextDrawer, and the watcher copies
 * each edit from the first into the second, so the drawer is what gets measured and painted. Most
 * getters and styling setters use the drawer without a null check, so setTextDrawer has to come
 * before them; the constructor-time, size, touch and draw overrides skip their drawer work while
 * none is set. Setters that can change line layout (typeface, alignment) also move the caret,
 * while colour, alpha, shader, background and shadow setters only repaint. onShow and onHide start
 * and stop the caret blink.
 */
package droid.quickgrid.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import base.lib.core.text.draw.TextDrawer;
import base.lib.core.text.draw.TextSpans.TextDrawableSpan;

/**
 * The edited text area. The typed text goes into its TextDrawer, which draws it centred in the
 * view in place of EditText's own rendering; the Caret is drawn over it and a touch places the
 * cursor through TextTouchHelper. The styling setters change the drawer.
 */
public class TextFixedView extends EditText {
    private TextDrawer textDrawer;
    private Caret caret;
    private TextTouchHelper touchHelper;
    private boolean showCaret = false;

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.caret = new Caret(this);
        this.touchHelper = new TextTouchHelper(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no drawer is attached stay only in the EditText buffer; a later
                // setTextDrawer replaces them with the drawer's text.
                if (TextFixedView.this.textDrawer != null) {
                    TextFixedView.this.textDrawer.setText(s.toString());
                    // The caret is placed after the drawer holds the new text, so it is measured
                    // against the updated lines rather than the old ones.
                    TextFixedView.this.caret.updateCaretPosition(getSelectionStart());
                }
            }
        });
    }

    public TextDrawer getTextDrawer() {
        return this.textDrawer;
    }

    /**
     * Shows the drawer's text with the cursor at its end; null detaches the drawer.
     */
    public void setTextDrawer(TextDrawer textDrawer) {
        // Assigned before setText so the watcher and onSelectionChanged already see this drawer.
        this.textDrawer = textDrawer;
        if (textDrawer != null) {
            // setText fires afterTextChanged, which copies the same text back into the drawer and
            // positions the caret; setSelection then puts the cursor at the end, e.g. offset 3 for
            // "abc".
            setText(textDrawer.getText());
            setSelection(textDrawer.getText().length());
        }
        invalidate();
    }

    public boolean isShowCaret() {
        return this.showCaret;
    }

    public void setShowCaretFlag(boolean showCaret) {
        this.showCaret = showCaret;
        // The caret's focus follows the flag.
        this.caret.setFocused(showCaret);
    }

    public void onShow() {
        this.caret.startBlink();
    }

    public void onHide() {
        this.caret.stopBlink();
    }

    public String[] getTextLines() {
        return this.textDrawer.getTextLines();
    }

    /**
     * The text block centred in this view.
     */
    public RectF getProperRect() {
        Rect bounds = this.textDrawer.getTextBounds();
        // Centres the text bounds: a 400 px wide view with 300 px of text gives left 50, and a 200
        // px high view with 80 px of text gives top 60; text wider or taller than the view gives a
        // negative offset.
        float left = (getWidth() - bounds.width()) / 2f;
        float top = (getHeight() - bounds.height()) / 2f;
        return new RectF(left, top, left + bounds.width(), top + bounds.height());
    }

    public Rect[] getDrawTextRects() {
        return this.textDrawer.getDrawTextRects();
    }

    public Rect[] getBoundsTextRects() {
        return this.textDrawer.getBoundsTextRects();
    }

    public Rect getContentRects() {
        return this.textDrawer.getTextBounds();
    }

    public Paint getTextPaint() {
        return this.textDrawer.getTextPaint();
    }

    public int getLineSpaceOffset() {
        // The cast truncates, so a spacing of 4.7 returns 4.
        return (int) this.textDrawer.getLineSpacing();
    }

    public TextDrawer.TextAlign getTextAlign() {
        return this.textDrawer.getTextAlign();
    }

    public void setTextTypeface(Typeface typeface) {
        this.textDrawer.setTypeface(typeface);
        refresh();
    }

    @Override
    public void setTextColor(int color) {
        // TextView's constructor may get here before any drawer is set.
        if (this.textDrawer != null) {
            this.textDrawer.setTextColor(color);
            invalidate();
        }
    }

    public void setTextAlpha(int alpha) {
        this.textDrawer.setTextAlpha(alpha);
        invalidate();
    }

    public void setShaderBitmap(Bitmap bitmap) {
        this.textDrawer.setShaderBitmap(bitmap);
        invalidate();
    }

    public void clearBgDrawable() {
        this.textDrawer.setBgSpans();
        invalidate();
    }

    public void setBgDrawables(TextDrawableSpan span1, TextDrawableSpan span2, TextDrawableSpan span3, TextDrawableSpan span4, TextDrawableSpan span5) {
        this.textDrawer.setBgSpans(span1, span2, span3, span4, span5);
        invalidate();
    }

    public void setBgAlpha(int alpha) {
        this.textDrawer.setBgAlpha(alpha);
        invalidate();
    }

    public void setPaintShadowLayer(TextDrawer.ShadowPosition position) {
        this.textDrawer.setShadowPosition(position);
        invalidate();
    }

    public void setTextAlign(TextDrawer.TextAlign align) {
        this.textDrawer.setTextAlign(align);
        refresh();
    }

    private void refresh() {
        // After a change that can re-wrap or realign the lines, the caret is recomputed from the
        // current selection start.
        this.caret.updateCaretPosition(getSelectionStart());
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from TextView's constructor, before the caret exists.
        if (this.caret != null && this.textDrawer != null) {
            this.caret.updateCaretPosition(selStart);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The caret always takes the new size; its position needs the drawer's lines, so it is
        // only updated once a drawer exists.
        this.caret.layoutCaret(w, h);
        if (this.textDrawer != null) {
            this.caret.updateCaretPosition(getSelectionStart());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.textDrawer == null) {
            // Consumes the event without calling EditText's own touch handling.
            return true;
        }
        return this.touchHelper.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so EditText never paints its own text; only the drawer's
        // rendering appears.
        if (this.textDrawer == null) {
            return;
        }
        RectF rect = getProperRect();
        // The drawer's origin is the centred rect's top-left, truncated to whole pixels.
        this.textDrawer.drawText(canvas, (int) rect.left, (int) rect.top);
        // Drawn after the text so the caret lies on top of it.
        this.caret.drawCaret(canvas);
    }
}
