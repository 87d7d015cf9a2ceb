package base.lib.core.text.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.core.graphics.util.DensityUtil;
import base.lib.core.text.draw.TextSpans.TextDrawableSpan;

/**
 * The text of one text sticker with its style, laid out as a block of lines: each line is
 * fontSpacing tall and lines are lineSpacing apart, aligned inside the width of the widest line.
 * The editor draws it live, and TextOverlay renders it into the sticker bitmap.
 */
public class TextDrawer {

    public enum ShadowPosition {
        NONE, CENTER, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT, LEFT_TOP
    }

    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    private Context context;
    private String text;
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.WHITE;
    private int textAlpha = 255;
    private Bitmap shaderBitmap;
    private int fontIndex = 0;
    /**
     * Below ColorPalette.count a palette colour, from count on a texture, -1 untouched.
     */
    private int textColorIndex = -1;
    /**
     * -1 means no background.
     */
    private int bgColorIndex = -1;
    private int bgAlpha = 128;
    private TextDrawableSpan[] bgSpans = new TextDrawableSpan[0];
    private ShadowPosition shadowPosition = ShadowPosition.NONE;
    private TextAlign textAlign = TextAlign.CENTER;
    private float lineSpacing;
    private int linePadding;
    private int shadowOffset;

    public TextDrawer(Context context, String text) {
        this.context = context;
        this.text = text;
        this.paint.setTextSize(DensityUtil.dpToPx(context, 32));
        this.paint.setColor(this.textColor);
        this.lineSpacing = DensityUtil.dpToPx(context, 4);
        this.linePadding = (int) this.lineSpacing;
        this.shadowOffset = DensityUtil.dpToPx(context, 3);
    }

    public Context getContext() {
        return this.context;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text split at line breaks; empty lines are kept, so "a\n" gives "a" and "".
     */
    public String[] getTextLines() {
        return this.text.split("\n", -1);
    }

    public TextPaint getTextPaint() {
        return this.paint;
    }

    /**
     * The text block at the origin: as wide as the widest line, one fontSpacing per line plus
     * lineSpacing between lines.
     */
    public Rect getTextBounds() {
        String[] lines = getTextLines();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, this.paint.measureText(line));
        }
        int height = (int) (lines.length * this.paint.getFontSpacing() + (lines.length - 1) * this.lineSpacing);
        return new Rect(0, 0, (int) Math.ceil(width), height);
    }

    /**
     * The text block grown by the background padding when a background is set.
     */
    public Rect getLayoutBounds() {
        Rect bounds = getTextBounds();
        for (TextDrawableSpan span : this.bgSpans) {
            if (span != null) {
                Rect padding = span.getPadding();
                bounds.union(bounds.left + padding.left, bounds.top + padding.top, bounds.right + padding.right, bounds.bottom + padding.bottom);
            }
        }
        return bounds;
    }

    /**
     * Where each character but the line breaks is drawn, relative to the block.
     */
    public Rect[] getDrawTextRects() {
        String[] lines = getTextLines();
        int blockWidth = getTextBounds().width();
        int count = 0;
        for (String line : lines) {
            count += line.length();
        }
        Rect[] rects = new Rect[count];
        int index = 0;
        for (int i = 0; i < lines.length; i++) {
            float x = getLineOffset(lines[i], blockWidth);
            int top = (int) (i * (this.paint.getFontSpacing() + this.lineSpacing));
            for (int k = 0; k < lines[i].length(); k++) {
                float left = x + this.paint.measureText(lines[i], 0, k);
                float right = x + this.paint.measureText(lines[i], 0, k + 1);
                rects[index++] = new Rect((int) left, top, (int) right, top + (int) this.paint.getFontSpacing());
            }
        }
        return rects;
    }

    /**
     * The glyph bounds of each character but the line breaks, relative to its own baseline
     * origin, in the order of getDrawTextRects.
     */
    public Rect[] getBoundsTextRects() {
        String[] lines = getTextLines();
        int count = 0;
        for (String line : lines) {
            count += line.length();
        }
        Rect[] rects = new Rect[count];
        int index = 0;
        for (String line : lines) {
            for (int k = 0; k < line.length(); k++) {
                rects[index] = new Rect();
                this.paint.getTextBounds(line, k, k + 1, rects[index++]);
            }
        }
        return rects;
    }

    private float getLineOffset(String line, int blockWidth) {
        float width = this.paint.measureText(line);
        switch (this.textAlign) {
            case CENTER:
                return (blockWidth - width) / 2;
            case RIGHT:
                return blockWidth - width;
            default:
                return 0;
        }
    }

    /**
     * Draws the backgrounds and then the lines, with the block's top-left corner at (x, y).
     */
    public void drawText(Canvas canvas, int x, int y) {
        for (TextDrawableSpan span : this.bgSpans) {
            if (span != null) {
                span.draw(canvas, x, y);
            }
        }
        String[] lines = getTextLines();
        int blockWidth = getTextBounds().width();
        for (int i = 0; i < lines.length; i++) {
            float top = y + i * (this.paint.getFontSpacing() + this.lineSpacing);
            canvas.drawText(lines[i], x + getLineOffset(lines[i], blockWidth), top - this.paint.ascent(), this.paint);
        }
    }

    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
    }

    public int getFontIndex() {
        return this.fontIndex;
    }

    public void setTypefaceIndex(int index) {
        this.fontIndex = index;
    }

    /**
     * A plain colour replaces any texture.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        setShaderBitmap(null);
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Fills the glyphs with the bitmap repeated; null goes back to the text colour.
     */
    public void setShaderBitmap(Bitmap bitmap) {
        if (this.shaderBitmap != null && this.shaderBitmap != bitmap && !this.shaderBitmap.isRecycled()) {
            this.shaderBitmap.recycle();
        }
        this.shaderBitmap = bitmap;
        if (bitmap != null) {
            this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            this.paint.setShader(null);
            this.paint.setColor(this.textColor);
        }
        this.paint.setAlpha(this.textAlpha);
    }

    public int getTextColorIndex() {
        return this.textColorIndex;
    }

    public void setTextColorIndex(int index) {
        this.textColorIndex = index;
    }

    public int getTextAlpha() {
        return this.textAlpha;
    }

    public void setTextAlpha(int alpha) {
        this.textAlpha = alpha;
        this.paint.setAlpha(alpha);
    }

    public int getBgColorIndex() {
        return this.bgColorIndex;
    }

    public void setBgColorIndex(int index) {
        this.bgColorIndex = index;
    }

    public int getBgAlpha() {
        return this.bgAlpha;
    }

    public void setBgAlpha(int alpha) {
        this.bgAlpha = alpha;
    }

    /**
     * Null entries are skipped; none at all removes the background.
     */
    public void setBgSpans(TextDrawableSpan... spans) {
        this.bgSpans = spans;
    }

    public ShadowPosition getShadowPosition() {
        return this.shadowPosition;
    }

    /**
     * CENTER is a glow with no offset; the other positions move the shadow by shadowOffset toward
     * their side, so RIGHT_BOTTOM is (+offset, +offset). NONE removes it.
     */
    public void setShadowPosition(ShadowPosition position) {
        this.shadowPosition = position;
        int dx = 0;
        int dy = 0;
        switch (position) {
            case NONE:
                this.paint.clearShadowLayer();
                return;
            case TOP:
                dy = -this.shadowOffset;
                break;
            case RIGHT_TOP:
                dx = this.shadowOffset;
                dy = -this.shadowOffset;
                break;
            case RIGHT:
                dx = this.shadowOffset;
                break;
            case RIGHT_BOTTOM:
                dx = this.shadowOffset;
                dy = this.shadowOffset;
                break;
            case BOTTOM:
                dy = this.shadowOffset;
                break;
            case LEFT_BOTTOM:
                dx = -this.shadowOffset;
                dy = this.shadowOffset;
                break;
            case LEFT:
                dx = -this.shadowOffset;
                break;
            case LEFT_TOP:
                dx = -this.shadowOffset;
                dy = -this.shadowOffset;
                break;
            default:
                break;
        }
        this.paint.setShadowLayer(this.shadowOffset, dx, dy, Color.argb(160, 0, 0, 0));
    }

    public TextAlign getTextAlign() {
        return this.textAlign;
    }

    public void setTextAlign(TextAlign align) {
        this.textAlign = align;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public int getLinePadding() {
        return this.linePadding;
    }

    /**
     * Frees the texture bitmap and drops the backgrounds.
     */
    public void release() {
        setShaderBitmap(null);
        this.bgSpans = new TextDrawableSpan[0];
    }
}
