/*
 * Draws a layer's bitmap in up to three steps: a blurred shadow drawn underneath from a small
 * reusable mask bitmap, the image itself, and a frame over it made by filling the shape in the
 * background colour and cutting out an inset copy. When no shape path is set, the image is clipped
 * to a rounded rectangle. Paths and the shadow matrix are rebuilt only while enabled is true;
 * otherwise the ones from the last enabled draw are reused. The flip flags, toggled by the flip
 * methods, mirror the shape so it matches the flipped pixels.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import app.image.base.Layer;
import app.image.base.TransformableLayer;
import app.core.graphics.util.DensityUtil;

public class ShapedImage extends Layer {
    /**
     * Only stored and returned here; no drawing code reads it.
     */
    private boolean outlined;
    /**
     * Maps the 300-wide mask bitmap onto the canvas, and is rebuilt on each enabled draw.
     */
    private Matrix shaderMatrix;
    /**
     * Rounded rectangle in canvas space that clips the bitmap when shapePath is null.
     */
    private Path fillPath;
    private Path borderPath;
    /**
     * Flipped shape in bitmap space, then moved by the inset interior matrix and erased from the
     * frame.
     */
    private Path maskPath;
    /**
     * Shadow outline in mask-bitmap coordinates.
     */
    private Path framePath;
    /**
     * Custom outline in bitmap coordinates; null selects a rounded rectangle of cornerRadius.
     */
    private Path shapePath;
    private Bitmap maskBitmap;
    private float borderWidth;
    private float blurRadius;
    /**
     * Set again on every draw to 2dp in pixels.
     */
    private float padding;
    private TransformableLayer transform;
    /**
     * Frame thickness per side, in bitmap units.
     */
    private float inset;
    private Matrix drawMatrix;
    private Uri imageUri;
    private int backgroundColor = Color.parseColor("#ffffff");
    private boolean drawShadow = true;
    private boolean scaleShape = false;
    private boolean flippedVertically = false;
    private boolean flippedHorizontally = false;
    private boolean maskEnabled = true;
    private float cornerRadius = 0.0f;
    /**
     * Integer.MIN_VALUE is 0x80000000, which as an ARGB colour is black at alpha 128, so the
     * shadow is half transparent.
     */
    private int shadowColor = Integer.MIN_VALUE;
    private Context context;

    public ShapedImage(Context context, int size) {
        super(size);
        this.context = context;
    }

    // Renders the blurred shadow of the shape into a bitmap 300px wide.
    private void buildMask() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(this.shadowColor);
        // The mask height keeps the bitmap's aspect ratio at 300 wide. A 600x400 bitmap gives 200,
        // and maskScale = 0.5 maps bitmap units to mask units.
        int maskHeight = (int) (((float) (this.bitmap.getHeight() * 300)) / ((float) this.bitmap.getWidth()));
        float maskScale = 300.0f / ((float) this.bitmap.getWidth());
        Bitmap bitmap = this.maskBitmap;
        // The mask is reused across draws and made again when null, recycled or of a different
        // height, so its height follows the current aspect ratio.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getHeight() != maskHeight) {
            this.maskBitmap = Bitmap.createBitmap(300, maskHeight, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(this.maskBitmap);
        // The mask bitmap is reused, so the previous shadow is cleared first.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // When not enabled, framePath keeps the path from the last enabled call and is drawn
        // again.
        if (this.enabled) {
            this.framePath = new Path();
            Path path = this.shapePath;
            if (path != null) {
                this.framePath.addPath(path);
                Matrix matrix = new Matrix();
                // Fits the bitmap-space shape inside the mask, less borderWidth on each side. With
                // a bitmap 600 wide and a borderWidth of 10, x scales by 280/600 ≈ 0.467.
                matrix.setScale((300.0f - (this.borderWidth * 2.0f)) / ((float) this.bitmap.getWidth()), (((float) maskHeight) - (this.borderWidth * 2.0f)) / ((float) this.bitmap.getHeight()));
                // Flips pivot on the centre of the inner box, before the borderWidth shift, so the
                // shape stays in place. Flipping both ways is a 180° turn.
                if (this.flippedHorizontally && this.flippedVertically) {
                    float centerX = (300.0f - (this.borderWidth * 2.0f)) / 2.0f;
                    float centerY = (((float) maskHeight) - (this.borderWidth * 2.0f)) / 2.0f;
                    matrix.postScale(-1.0f, 1.0f, centerX, centerY);
                    matrix.postScale(1.0f, -1.0f, (300.0f - (this.borderWidth * 2.0f)) / 2.0f, (((float) maskHeight) - (this.borderWidth * 2.0f)) / 2.0f);
                } else if (this.flippedHorizontally) {
                    matrix.postScale(-1.0f, 1.0f, (300.0f - (this.borderWidth * 2.0f)) / 2.0f, (((float) maskHeight) - (this.borderWidth * 2.0f)) / 2.0f);
                } else if (this.flippedVertically) {
                    matrix.postScale(1.0f, -1.0f, (300.0f - (this.borderWidth * 2.0f)) / 2.0f, (((float) maskHeight) - (this.borderWidth * 2.0f)) / 2.0f);
                }
                matrix.postTranslate(this.borderWidth, this.borderWidth);
                this.framePath.transform(matrix);
            } else {
                RectF rectF = new RectF(this.borderWidth, this.borderWidth, 300.0f - this.borderWidth, ((float) maskHeight) - this.borderWidth);
                // The radius is scaled with maskScale to match the bitmap-space corner. A radius
                // of 40 on a 600-wide bitmap becomes 20.
                this.framePath.addRoundRect(rectF, this.cornerRadius * maskScale, maskScale * this.cornerRadius, Path.Direction.CCW);
            }
        }
        canvas.drawPath(this.framePath, paint);
    }

    // Fills the shape with the background colour and cuts out the inset interior, leaving a frame.
    private void drawBackground(Canvas canvas) {
        // The offscreen layer makes DST_OUT below erase only what this
        // method drew, not what is already on the canvas.
        int saveCount = canvas.saveLayer(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint paint = new Paint();
        paint.setColor(this.backgroundColor);
        // Bitmap bounds, used as the rounded frame when there is no shape path.
        RectF rectF = new RectF(0.0f, 0.0f, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (this.enabled) {
            this.borderPath = new Path();
            if (this.shapePath != null) {
                RectF shapeBounds = new RectF();
                this.shapePath.computeBounds(shapeBounds, true);
                // Scales shapePath itself about the origin, so buildMask and later calls see the
                // result. Bounds 100 wide on a 600 bitmap give a factor of 6, then about 1 on
                // later calls.
                if (this.scaleShape) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(((float) this.bitmap.getWidth()) / shapeBounds.width(), ((float) this.bitmap.getHeight()) / shapeBounds.height());
                    this.shapePath.transform(matrix);
                }
                this.borderPath.addPath(this.shapePath);
            } else {
                this.borderPath.addRoundRect(rectF, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
            }
            this.maskPath = new Path();
            Matrix flipMatrix = new Matrix();
            // Mirrors the frame about the bitmap centre to match pixels flipped by flipHorizontal
            // or flipVertical.
            if (this.flippedHorizontally && this.flippedVertically) {
                flipMatrix.postScale(-1.0f, 1.0f, ((float) this.bitmap.getWidth()) / 2.0f, ((float) this.bitmap.getHeight()) / 2.0f);
                flipMatrix.postScale(1.0f, -1.0f, ((float) this.bitmap.getWidth()) / 2.0f, ((float) this.bitmap.getHeight()) / 2.0f);
                this.borderPath.transform(flipMatrix);
            } else if (this.flippedHorizontally) {
                flipMatrix.postScale(-1.0f, 1.0f, ((float) this.bitmap.getWidth()) / 2.0f, ((float) this.bitmap.getHeight()) / 2.0f);
                this.borderPath.transform(flipMatrix);
            } else if (this.flippedVertically) {
                flipMatrix.postScale(1.0f, -1.0f, ((float) this.bitmap.getWidth()) / 2.0f, ((float) this.bitmap.getHeight()) / 2.0f);
                this.borderPath.transform(flipMatrix);
            }
            // maskPath copies the shape before drawMatrix is applied, so it can get its own inset
            // transform below.
            this.maskPath.addPath(this.borderPath);
            this.borderPath.transform(this.drawMatrix);
        }
        // Fills the whole shape in the background colour; the interior is removed next.
        canvas.drawPath(this.borderPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (this.enabled) {
            Matrix interiorMatrix = new Matrix();
            // Shrinks the shape so a margin of inset remains on each side. A width of 600 with an
            // inset of 20 gives 560/600 ≈ 0.933, then a shift of 20.
            float insetScaleX = (((float) this.bitmap.getWidth()) - (this.inset * 2.0f)) / ((float) this.bitmap.getWidth());
            float insetScaleY = (((float) this.bitmap.getHeight()) - (this.inset * 2.0f)) / ((float) this.bitmap.getHeight());
            // Because of preConcat, points pass through the inset matrix first, then the move to
            // the transform centre, skew, rotate, pre and scale, then back; the post and flip
            // matrices apply last.
            interiorMatrix.setTranslate(this.transform.width / 2.0f, this.transform.height / 2.0f);
            interiorMatrix.preConcat(this.transform.getScaleMatrix());
            interiorMatrix.preConcat(this.transform.getPreMatrix());
            interiorMatrix.preConcat(this.transform.getRotateMatrix());
            interiorMatrix.preConcat(this.transform.getSkewMatrix());
            interiorMatrix.preTranslate((-this.transform.width) / 2.0f, (-this.transform.height) / 2.0f);
            Matrix insetMatrix = new Matrix();
            insetMatrix.setScale(insetScaleX, insetScaleY);
            insetMatrix.postTranslate(this.inset, this.inset);
            interiorMatrix.preConcat(insetMatrix);
            interiorMatrix.postConcat(this.transform.getPostMatrix());
            interiorMatrix.postConcat(this.transform.getFlipMatrix());
            this.maskPath.transform(interiorMatrix);
        }
        // DST_OUT erases the interior from the filled shape and leaves only the frame.
        canvas.drawPath(this.maskPath, paint);
        paint.setXfermode(null);
        // Restoring composites the frame layer onto the canvas beneath it.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Must be called before an enabled draw that builds the shadow matrix or the frame, because
     * its width, height and matrices are read there.
     */
    public void setTransform(TransformableLayer transformableLayer) {
        this.transform = transformableLayer;
    }

    @Override
    public void draw(Canvas canvas) {
        // Recomputed each call, so a density change is picked up.
        this.padding = DensityUtil.dpToPx(this.context, 2.0f);
        int saveCount = 0;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Nothing is drawn, not even the shadow or frame, without a bitmap.
        if (this.bitmap != null) {
            if (this.enabled) {
                // drawMatrix refers to the same Matrix object as matrix, not a copy. When not
                // enabled, the last one is kept.
                this.drawMatrix = this.matrix;
            }
            if (this.maskEnabled) {
                buildMask();
                if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                    // Ratios from the mask to the bitmap: a 600x400 bitmap over a 300x200 mask
                    // gives 2 and 2.
                    float scaleX = ((float) this.bitmap.getWidth()) / ((float) this.maskBitmap.getWidth());
                    float scaleY = ((float) this.bitmap.getHeight()) / ((float) this.maskBitmap.getHeight());
                    if (this.enabled) {
                        this.shaderMatrix = new Matrix();
                        this.shaderMatrix.setTranslate(this.transform.width / 2.0f, this.transform.height / 2.0f);
                        this.shaderMatrix.preConcat(this.transform.getScaleMatrix());
                        this.shaderMatrix.preConcat(this.transform.getPreMatrix());
                        this.shaderMatrix.preConcat(this.transform.getRotateMatrix());
                        this.shaderMatrix.preConcat(this.transform.getSkewMatrix());
                        this.shaderMatrix.preTranslate((-this.transform.width) / 2.0f, (-this.transform.height) / 2.0f);
                        Matrix maskToBitmap = new Matrix();
                        // The mask centre uses integer division; for 300x200 it is (150, 100).
                        float[] center = {(float) (this.maskBitmap.getWidth() / 2), (float) (this.maskBitmap.getHeight() / 2)};
                        maskToBitmap.setScale(scaleX, scaleY);
                        maskToBitmap.mapPoints(center);
                        float scaledCenterX = center[0];
                        float scaledCenterY = center[1];
                        center[0] = (float) (this.maskBitmap.getWidth() / 2);
                        center[1] = (float) (this.maskBitmap.getHeight() / 2);
                        // Enlarges the mask by (w+2·borderWidth)/w, and the next translate puts
                        // the centre back. With w=300, a border of 10 and a scale of 2, the centre
                        // moves from 300 to 320, then 20 is taken off.
                        maskToBitmap.postScale((((float) this.maskBitmap.getWidth()) + (this.borderWidth * 2.0f)) / ((float) this.maskBitmap.getWidth()), (((float) this.maskBitmap.getHeight()) + (this.borderWidth * 2.0f)) / ((float) this.maskBitmap.getHeight()));
                        maskToBitmap.mapPoints(center);
                        maskToBitmap.postTranslate(-(center[0] - scaledCenterX), -(center[1] - scaledCenterY));
                        // Shifts the shadow by 2dp down and to the right of the image.
                        maskToBitmap.postTranslate(this.padding, this.padding);
                        this.shaderMatrix.preConcat(maskToBitmap);
                        this.shaderMatrix.postConcat(this.transform.getPostMatrix());
                        this.shaderMatrix.postConcat(this.transform.getFlipMatrix());
                    }
                    // When not enabled, the shaderMatrix from the last enabled draw is used.
                    canvas.drawBitmap(this.maskBitmap, this.shaderMatrix, this.paint);
                }
            }
            // With no shape path, a white rounded rectangle is drawn in a separate layer. SRC_IN
            // then keeps the bitmap only where that rectangle is.
            if (this.shapePath == null) {
                saveCount = canvas.saveLayer(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                RectF rectF = new RectF(0.0f, 0.0f, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
                if (this.enabled) {
                    this.fillPath = new Path();
                    this.fillPath.addRoundRect(rectF, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
                    this.fillPath.transform(this.drawMatrix);
                }
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(Color.WHITE);
                canvas.drawPath(this.fillPath, this.paint);
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            // With a shape path set, the bitmap is drawn unclipped; only the frame follows the
            // shape.
            canvas.drawBitmap(this.bitmap, this.drawMatrix, this.paint);
            if (this.shapePath == null) {
                // Restoring composites the clipped image. The xfermode is cleared because
                // this.paint is reused by later draws.
                canvas.restoreToCount(saveCount);
                this.paint.setXfermode(null);
            }
            // This flag controls drawBackground, the frame drawn over the image.
            if (this.drawShadow) {
                drawBackground(canvas);
            }
        }
    }

    /**
     * Zero when there is no bitmap.
     */
    @Override
    public int getHeight() {
        if (this.bitmap != null) {
            return this.bitmap.getHeight();
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (this.bitmap != null) {
            return this.bitmap.getWidth();
        }
        return 0;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
    }

    /**
     * Flips the pixels and toggles the flag so the mask and frame paths mirror to match. The flag
     * changes only when a live bitmap exists.
     */
    public void flipHorizontal() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            Matrix flip = new Matrix();
            flip.postScale(-1.0f, 1.0f);
            this.flippedHorizontally = !this.flippedHorizontally;
            Bitmap flipped = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), flip, true);
            this.bitmap.recycle();
            this.bitmap = flipped;
        }
    }

    public void flipVertical() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            Matrix flip = new Matrix();
            flip.postScale(1.0f, -1.0f);
            this.flippedVertically = !this.flippedVertically;
            Bitmap flipped = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), flip, true);
            this.bitmap.recycle();
            this.bitmap = flipped;
        }
    }

    public Uri getImageUri() {
        return this.imageUri;
    }

    public float getRotation() {
        // For a pure rotation of θ, MSKEW_X is −sinθ and MSCALE_X is cosθ, so a 30° matrix returns
        // −30.
        float[] values = new float[9];
        if (this.drawMatrix != null) {
            this.drawMatrix.getValues(values);
        }
        // 57.2957… is 180/π, converting radians to
        // degrees. With no matrix all values are zero and the result is 0.
        return (float) (Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * 57.29577951308232d);
    }

    public boolean isOutlined() {
        return this.outlined;
    }

    public boolean getMaskEnabled() {
        return this.maskEnabled;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setInset(float inset) {
        this.inset = inset;
    }

    public void setScaleShape(boolean scaleShape) {
        this.scaleShape = scaleShape;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public void setImageUri(Uri uri) {
        this.imageUri = uri;
    }

    public void setShapePath(Path path) {
        this.shapePath = path;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        // The blur is two thirds of the border, so a border of 12 gives a blur radius of 8.
        this.blurRadius = borderWidth * 0.6666667f;
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
        // Disabling frees the mask bitmap. Enabling again rebuilds it on the next draw, through
        // buildMask's null check.
        if (!maskEnabled) {
            if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                this.maskBitmap.recycle();
            }
            this.maskBitmap = null;
        }
    }
}
