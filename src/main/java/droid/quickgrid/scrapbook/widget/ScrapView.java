/*
 * Hosts a collage canvas made of a background image view and a sticker canvas, both inflated from
 * layout_scrap, and registers itself as the canvas's LayerListener. Photos are added as
 * ShapedImage stickers, which get a border, shadow mask, corner radius and optional shape path, or
 * as MirroredBitmap stickers; text overlays are handled when they are selected, tapped or removed.
 * Canvas callbacks set currentSticker and three per-type "last clicked" fields, and the editing
 * operations (flip, rotate, reorder, replace image) act on currentSticker, while the style setters
 * walk every sticker. Events go on to a StickerListener, and captureBitmap flattens the background
 * and the stickers into one output bitmap.
 */
package droid.quickgrid.scrapbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import lib.photo.core.sticker.base.LayerListener;
import app.image.base.Layer;
import app.image.base.TransformableLayer;
import app.ui.overlay.TextOverlay;
import app.core.graphics.util.DensityUtil;
import app.render.MirroredBitmap;
import app.render.ShapedImage;

import droid.quickgrid.lib.sticker.view.MyStickerCanvasView;
import droid.quickgrid.lib.sticker.view.StickerCanvasView;
import droid.quickgrid.lib.view.image.IgnoreRecycleImageView;
import droid.quickgrid.quickgridcollage.R;

import java.util.List;

public class ScrapView extends FrameLayout implements LayerListener {
    private IgnoreRecycleImageView bgImageView;
    private MyStickerCanvasView stickerView;
    /**
     * borderColor starts white in the constructor and becomes the background colour of new
     * ShapedImage stickers while addBorder is true; progress keeps the last roundness value given
     * to setScrapStickerRound.
     */
    private int borderColor, progress;
    /**
     * True only after a ShapedImage was last clicked; clicking a picture or a text overlay resets
     * it.
     */
    private boolean imageSelected = false;
    private boolean addBorder = true;
    /**
     * Corner radius given to each new ShapedImage; setScrapStickerRound overwrites it with the
     * radius computed for the last ShapedImage it visits.
     */
    private float radius;
    /**
     * Set by onLayerSelected and cleared on removal or when the selection is cleared; flip,
     * rotate, reorder and image replacement all act on it and do nothing while it is null.
     */
    private TransformableLayer currentSticker;
    private StickerListener stickerListener;
    private Paint paint;
    private Matrix rotateMatrix;
    private Matrix translateMatrix;
    private Matrix scaleMatrix;
    /**
     * Last clicked sticker of each type. onLayerClicked compares a click against these to tell a
     * repeat tap from a change of selection, and deselectAll and onRemoveClicked reset them.
     */
    private ShapedImage scrapSticker;
    private MirroredBitmap pictureSticker;
    private TextOverlay textSticker;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, and it is
     * used to defer work until after the current message has been handled.
     */
    private Handler handler = new Handler();
    /**
     * Half the canvas height, recorded by updateCenterY and used as the previous centre in
     * setDefaultLocationToSmall.
     */
    private float centerY;

    public ScrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrapView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The border defaults to white before initView, so stickers added before any
        // setBorderColor call get a white background.
        borderColor = Color.parseColor("#ffffff");
        initView();
    }

    // Angle by which the sticker is turned back towards an axis.
    private int snapAngle(float angle) {
        // The angle is negated first, so each branch works on the opposite sign. Input 30 becomes
        // -30, which matches the (-90, 0) branch and returns 30; input 60 becomes -60 and returns
        // -30; input 100 becomes -100 and returns 10. Exact axis values such as 0, 90, -90 and 180
        // match no strict bound and return 0.
        angle = -angle;
        int snapAngle = 0;

        if (angle < -135 && angle > -180) {
            return snapAngle = (int) (-180 - angle);
        } else if (angle < -90 && angle > -180) {
            return snapAngle = (int) (-90 - angle);
        } else if (angle < -45 && angle > -90) {
            return snapAngle = (int) (-90 - angle);
        } else if (angle < 0 && angle > -90) {
            return snapAngle = (int) (0 - angle);
        } else if (angle < 45 && angle > 0) {
            return snapAngle = (int) (0 - angle);
        } else if (angle < 90 && angle > 0) {
            return snapAngle = (int) (90 - angle);
        } else if (angle < 135 && angle > 90) {
            return snapAngle = (int) (90 - angle);
        } else if (angle < 180 && angle > 90) {
            return snapAngle = (int) (180 - angle);
        }
        return snapAngle;
    }

    // Snaps angles within 3 degrees of an axis onto that axis.
    private float getRotationCorrection(float angle) {
        // The same negation applies here, but only angles within 3 degrees of an axis get a
        // correction. Input 2 becomes -2 and returns 2; input 45 matches nothing and returns 0,
        // and so do the exact axis values.
        angle = -angle;
        float rotationCorrection = 0;

        if (angle < -177 && angle > -180) {
            return rotationCorrection = -180 - angle;
        } else if (angle < -90 && angle > -93) {
            return rotationCorrection = -90 - angle;
        } else if (angle < -87 && angle > -90) {
            return rotationCorrection = -90 - angle;
        } else if (angle < 0 && angle > -3) {
            return rotationCorrection = 0 - angle;
        } else if (angle < 3 && angle > 0) {
            return rotationCorrection = 0 - angle;
        } else if (angle < 90 && angle > 87) {
            return rotationCorrection = 90 - angle;
        } else if (angle < 93 && angle > 90) {
            return rotationCorrection = 90 - angle;
        } else if (angle < 180 && angle > 177) {
            return rotationCorrection = 180 - angle;
        }
        return rotationCorrection;
    }

    private void initMatrices() {
        // Each add call replaces these fields with fresh identity matrices, because the postScale,
        // postTranslate and postRotate calls after it would otherwise pile up on the previous
        // sticker's values.
        rotateMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleMatrix = new Matrix();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    private void disableTransformPanel() {
        stickerView.getImageTransformPanel().setPanelEnabled(false);
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // findViewById can locate them right away.
        layoutInflater.inflate(R.layout.layout_scrap, this, true);
        bgImageView = (IgnoreRecycleImageView) findViewById(R.id.bg_scrap);
        stickerView = (MyStickerCanvasView) findViewById(R.id.sticker_view);

        stickerView.invalidate();
        stickerView.initCanvas();
        // Makes this view the receiver of the canvas's selection, click, removal and transform
        // callbacks.
        stickerView.setStickerCallBack(this);
        stickerView.setUse(false);
        stickerView.setVisibility(VISIBLE);
    }

    /**
     * Reads percent as thousandths of number; for example, percentOf(500, 1080) = 500 × 1.08 =
     * 540.
     */
    public float percentOf(float percent, float number) {
        return percent * (number / 1000);
    }

    /**
     * Replaces the current sticker's image while keeping its placement, and does nothing when no
     * sticker is selected. The rotate, post and scale matrices and the layer size are read before
     * removeSticker runs.
     */
    public void addStickerWithTransform(Bitmap bits, Path shapePath, boolean scaleShape, Uri imageUri) {
        if (currentSticker != null) {
            Matrix rotateMatrix = currentSticker.getRotateMatrix();
            Matrix postMatrix = currentSticker.getPostMatrix();
            Matrix scaleMatrix = currentSticker.getScaleMatrix();
            int width = currentSticker.getLayer().getWidth();
            int height = currentSticker.getLayer().getHeight();
            stickerView.removeSticker(currentSticker);

            // m maps a point by shifting it by minus half the size, applying the pre and scale
            // matrices, shifting it back, and then applying the post and flip matrices, which
            // scales about the centre. addBitmapStickerWithMatrix only uses where m sends the
            // origin, as the new translation.
            Matrix m = new Matrix();
            m.setTranslate(currentSticker.width / 2f, currentSticker.height / 2f);
            m.preConcat(currentSticker.getScaleMatrix());
            m.preConcat(currentSticker.getPreMatrix());
            m.preTranslate(-currentSticker.width / 2f, -currentSticker.height / 2f);
            m.postConcat(currentSticker.getPostMatrix());
            m.postConcat(currentSticker.getFlipMatrix());

            addBitmapStickerWithMatrix(bits, rotateMatrix, postMatrix, scaleMatrix, m, shapePath, width, height, scaleShape, imageUri);
        }
    }


    //Removes the selection border from every sticker.
    public void deselectAll() {
        // Each tracking field is cleared only when at least one sticker of its type exists;
        // MirroredBitmap layers have their mirrored flag reset as well.
        for (TransformableLayer t : stickerView.getStickers()) {
            if (t.getLayer() instanceof ShapedImage) {
                ((ShapedImage) t.getLayer()).setOutlined(false);
                scrapSticker = null;
            }
            if (t.getLayer() instanceof MirroredBitmap) {
                ((MirroredBitmap) t.getLayer()).setMirrored(false);
                pictureSticker = null;
            }
            if (t.getLayer() instanceof TextOverlay) {
                t.getLayer().setOutlineVisible(false);
                textSticker = null;
            }
        }

        stickerView.invalidate();
    }

    /**
     * Only ShapedImage and MirroredBitmap layers are flipped, text overlays are left as they are,
     * and the canvas redraws in every case.
     */
    public void flipHorizontal() {
        if (currentSticker != null) {
            Layer layer = currentSticker.getLayer();

            if (layer instanceof ShapedImage) {
                ((ShapedImage) layer).flipHorizontal();
            } else if (layer instanceof MirroredBitmap) {
                ((MirroredBitmap) layer).flipHorizontal();
            }


        }

        stickerView.invalidate();
    }

    public void flipVertical() {
        if (currentSticker != null) {
            Layer layer = currentSticker.getLayer();

            if (layer instanceof ShapedImage) {
                ((ShapedImage) layer).flipVertical();
            } else if (layer instanceof MirroredBitmap) {
                ((MirroredBitmap) layer).flipVertical();
            }

        }

        stickerView.invalidate();
    }

    public void rotateSticker90() {
        if (currentSticker != null) {
            // getStickerDegree casts the layer to ShapedImage, so the current sticker must be one
            // or a ClassCastException follows. The snapAngle amount is posted first and the
            // quarter turn after it; a degree of 30 gives snapAngle 30, so the matrix receives
            // postRotate(30) and then postRotate(90).
            float degree = getStickerDegree();
            if (degree != 0 || degree != 90 || degree != 180 || degree != -90 || degree != -180 || degree != 0) {
                currentSticker.getRotateMatrix().postRotate(snapAngle(degree));
            }
            currentSticker.getRotateMatrix().postRotate(90);
        }

        stickerView.invalidate();
    }

    //シャドーあり、なし切り替え
    public void applyShadow(boolean flag) {
        // Like the other bulk style setters, this sets the renderer's first-draw flag and sets
        // enabled on each ShapedImage before changing its mask.
        stickerView.getStickersRenderer().setFirstDraw(true);

        for (TransformableLayer t : stickerView.getStickers()) {
            if (t.getLayer() instanceof ShapedImage) {
                ShapedImage st = (ShapedImage) t.getLayer();
                st.enabled = true;
                st.setMaskEnabled(flag);
            }
        }

        stickerView.invalidate();
    }


    public void refreshTextSticker() {
        try {
            // textSticker is the text overlay last tracked by onLayerClicked, but the resize goes
            // to the canvas's current sticker, so the two should refer to the same layer. Any
            // exception is printed and not rethrown.
            if (textSticker == null) return;
            textSticker.renderOverlay();
            stickerView.resizeCurSticker(textSticker.getWidth(), textSticker.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerTapped() {
        // Only text overlays are forwarded; taps on image stickers produce no callback here.
        if (currentSticker == null) return;
        if (currentSticker.getLayer() instanceof TextOverlay) {
            if (stickerListener != null)
                stickerListener.onTextStickerTapped();
        }
    }

    @Override
    public void bringToFront() {
        if (this.currentSticker != null) {
            // Moves the sticker one step up, not to the top. With [A, B, C] and A current, removal
            // leaves [B, C] and inserting at index 1 gives [B, A, C]; the last sticker is left in
            // place.
            int current_index = this.stickerView.indexOfSticker(this.currentSticker);
            if (current_index != this.stickerView.getStickersCount() - 1) {
                this.stickerView.removeSticker(this.currentSticker);
                this.stickerView.insertSticker(this.currentSticker, current_index + 1);
                this.stickerView.invalidate();
            }
        }
    }

    @Override
    public void onLayerChanged(Layer layer) {
        if (stickerListener != null) {
            stickerListener.onStickerChanged(layer);
        }
    }

    @Override
    public void onLayerClicked(Layer layer) {
        // When all three tracking fields are null, the clicked layer is stored before the
        // comparison, so the first click after a reset also counts as a repeat and fires
        // onDoubleClick. After that, a click on the same layer as the field of its type fires
        // onDoubleClick, and any other click fires onStickerChanged. The field is updated to the
        // clicked layer in both cases.
        if (layer instanceof ShapedImage) {
            imageSelected = true;
            if (scrapSticker == null && pictureSticker == null && textSticker == null) {
                scrapSticker = (ShapedImage) layer;
            }

            if (stickerListener != null && scrapSticker == layer) {
                stickerListener.onDoubleClick();
            } else if (stickerListener != null) {
                stickerListener.onStickerChanged(layer);
            }


            scrapSticker = (ShapedImage) layer;
        } else if (layer instanceof MirroredBitmap) {
            // Fields of the other types are not cleared here, so after a picture is clicked, a
            // click on a different ShapedImage goes to onStickerChanged.
            imageSelected = false;
            if (scrapSticker == null && pictureSticker == null && textSticker == null) {
                pictureSticker = (MirroredBitmap) layer;
            }

            if (stickerListener != null && pictureSticker == layer) {
                stickerListener.onDoubleClick();
            } else if (stickerListener != null) {
                stickerListener.onStickerChanged(layer);
            }

            pictureSticker = (MirroredBitmap) layer;
        }

        // This is a separate if rather than an else-if, so the text check runs after the image
        // branches; it behaves the same way with textSticker.
        if (layer instanceof TextOverlay) {
            imageSelected = false;
            if (scrapSticker == null && pictureSticker == null && textSticker == null) {
                textSticker = (TextOverlay) layer;
            }

            if (stickerListener != null && textSticker == layer) {
                stickerListener.onDoubleClick();
            } else if (stickerListener != null) {
                stickerListener.onStickerChanged(layer);
            }

            textSticker = (TextOverlay) layer;
        }
    }

    @Override
    public void onRemoveClicked() {
        // Nothing happens unless the transform panel is showing. The layer to delete comes from
        // the canvas rather than from currentSticker.
        if (stickerView.getPanelVisible()) {
            Layer l = stickerView.getCurRemoveSticker();

            if (l instanceof ShapedImage) {
                scrapSticker = (ShapedImage) l;
                stickerView.removeCurSticker();
                currentSticker = null;
            }

            if (l instanceof MirroredBitmap) {
                pictureSticker = (MirroredBitmap) l;
                stickerView.removeCurSticker();
                currentSticker = null;
            }

            // All image tracking fields are cleared whatever type was removed, and the outline and
            // mirrored flags are reset on the stickers that remain.
            pictureSticker = null;
            scrapSticker = null;

            for (TransformableLayer t : stickerView.getStickers()) {
                Layer layer = t.getLayer();
                if (layer instanceof ShapedImage) {
                    ((ShapedImage) layer).setOutlined(false);
                }
            }

            for (TransformableLayer t : stickerView.getStickers()) {
                Layer layer = t.getLayer();
                if (layer instanceof MirroredBitmap) {
                    ((MirroredBitmap) layer).setMirrored(false);
                }
            }

            // The removed overlay is released, and so is a different tracked text overlay if there
            // is one; the tracked field is then cleared.
            if (l instanceof TextOverlay) {
                if (l != null) {
                    ((TextOverlay) l).release();
                }

                if (textSticker != null && textSticker != l) {
                    textSticker.release();
                }

                textSticker = null;
                stickerView.removeCurSticker();
                currentSticker = null;
            }


            // The touch-result reset and the redraw are posted so that they run after the current
            // click handling has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.setTouchResult(false);
                    ScrapView.this.invalidate();
                }
            });

            if (stickerListener != null) {
                stickerListener.onNothingSelected();
            }
        }
    }

    @Override
    public void onLayerSelected(TransformableLayer layer) {
        // This is the only place that sets currentSticker to a layer; the listener gets the inner
        // Layer and not its wrapper.
        currentSticker = layer;
        if (stickerListener != null)
            stickerListener.onStickerChanged(layer.getLayer());
    }

    @Override
    public void onLayerTouched() {
    }

    public Uri getCurrentStickerUri() {
        if (currentSticker != null) {
            // Assumes the current sticker is a ShapedImage; any other layer type fails the cast
            // with ClassCastException. Returns null when nothing is selected.
            return ((ShapedImage) currentSticker.getLayer()).getImageUri();
        }

        return null;
    }

    public void updateCenterY() {
        // Integer height divided by 2 as a float, so a height of 1601 gives 800.5.
        centerY = (float) stickerView.getHeight() / 2;
        Log.d("tag", "default");
    }

    public boolean getPanelVisible() {
        return stickerView.getPanelVisible();
    }

    public int getProgress() {
        return progress;
    }

    public float getRadius() {
        return radius;
    }

    public boolean getScrapStickerShadow() {
        // Returns the mask flag of the first ShapedImage in stacking order, and true when there is
        // none, so new stickers match the existing ones.
        List<TransformableLayer> s = stickerView.getStickers();
        if (s != null) {
            for (TransformableLayer t : s) {
                if (t.getLayer() instanceof ShapedImage) {
                    return ((ShapedImage) t.getLayer()).getMaskEnabled();
                }
            }
        }

        return true;
    }

    public int getStickerCount() {
        // Returns 0 while the sticker canvas is null.
        if (stickerView != null) {
            return stickerView.getStickersCount();
        } else {
            return 0;
        }
    }

    public float getStickerDegree() {
        if (currentSticker != null) {
            // Throws ClassCastException when the current sticker is not a ShapedImage; returns 0
            // when nothing is selected.
            ShapedImage vs = (ShapedImage) currentSticker.getLayer();
            return vs.getRotation();
        }
        return 0;
    }

    public StickerCanvasView getSurfaceView() {
        return stickerView;
    }

    public TextOverlay getTextSticker() {
        if (currentSticker != null) {
            Layer layer = currentSticker.getLayer();
            if (layer instanceof TextOverlay) {
                return (TextOverlay) layer;
            }
        }
        return null;
    }

    @Override
    public void onSelectionCleared() {
        // The listener is notified before the outline, mirrored and text-outline flags of every
        // sticker are reset.
        currentSticker = null;

        if (stickerListener != null) {
            stickerListener.onNothingSelected();
        }


        for (TransformableLayer t : stickerView.getStickers()) {
            Layer layer = t.getLayer();
            if (layer instanceof ShapedImage) {
                ((ShapedImage) layer).setOutlined(false);
            }
        }
        for (TransformableLayer t : stickerView.getStickers()) {
            Layer layer = t.getLayer();
            if (layer instanceof MirroredBitmap) {
                ((MirroredBitmap) layer).setMirrored(false);
            }
        }
        for (TransformableLayer t : stickerView.getStickers()) {
            Layer layer = t.getLayer();
            if (layer instanceof TextOverlay) {
                ((TextOverlay) layer).setOutlineVisible(false);
            }
        }

        // The touch result is reset 200 ms later through the handler instead of immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(false);
            }
        }, 200);


    }

    @Override
    public void onTransformFinished() {
        // After a gesture, a ShapedImage that is within 3 degrees of an axis is turned onto it; a
        // rotation of 2 gives a correction of 2 from getRotationCorrection, which is posted onto
        // its rotate matrix.
        if (currentSticker != null && currentSticker.getLayer() instanceof ShapedImage) {
            float currentDegree = getStickerDegree();
            currentSticker.getRotateMatrix().postRotate(getRotationCorrection(currentDegree));
        }
    }

    /**
     * Returns at once for a null or recycled bitmap. Otherwise the caller's bitmap is recycled
     * after copying, so the caller must not use it afterwards. tapMode 1 places the sticker at the
     * touch point, tapMode 0 reads x and y as thousandths of the screen, and any other value puts
     * it at the origin.
     */
    public void addBitmapSticker(Bitmap bits, float x, float y, int rotation, float scrapScale, int tapMode, Path shapePath, boolean scaleShape, Uri imageUri) {
        if (bits == null) return;
        if (bits.isRecycled()) return;

        initPaint();
        initMatrices();
        disableTransformPanel();

        // A scrapScale of 0 defaults to 2, so the longer side is shown at half the view height.
        if (scrapScale == 0) {
            scrapScale = 2.0f;
        }

        ShapedImage sticker = new ShapedImage(getContext(), this.getWidth());
        sticker.enabled = true;

        if (shapePath != null) {
            sticker.setShapePath(shapePath);
            sticker.setScaleShape(scaleShape);
        }

        sticker.setOutlined(false);
        sticker.setCornerRadius(this.radius);
        // The inset is one hundredth of the longer side; a 1500×1000 bitmap gets 15.
        sticker.setInset(((bits.getHeight() > bits.getWidth()) ? bits.getHeight() : bits.getWidth()) / 100f);
        sticker.setBorderWidth(DensityUtil.dpToPx(getContext(), 4));
        sticker.setDrawShadow(addBorder);

        if (addBorder) {
            sticker.setBackgroundColor(borderColor);
        }

        if (imageUri != null) {
            sticker.setImageUri(imageUri);
        }

        // Copy the source into a new ARGB_8888 bitmap.
        Bitmap outputBitmap = Bitmap.createBitmap(bits.getWidth(), bits.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bits, 0, 0, null);

        if (bits != null && !bits.isRecycled()) {
            bits.recycle();
        }

        if (outputBitmap != null && !outputBitmap.isRecycled()) {
            sticker.setBitmap(outputBitmap);
        }

        //calculate how large image should be and where it is to be placed.
        final int longerSide = sticker.getHeight() > sticker.getWidth() ? sticker.getHeight() : sticker.getWidth();
        // Example: with a view height of 1200 and scrapScale 2, the shown dimension is 600, and a
        // 1500-pixel longer side gives a scale of 0.4.
        final float shownImageDimension = getHeight() / scrapScale;
        float scale = shownImageDimension / longerSide;
        //タッチ位置に出したい場合
        if (tapMode == 1) {
            if (x == 0 && y == 0) {
                x = getWidth() / 2;
                y = getHeight() / 2;
            }
            rotation = 0;
            //X、y値が入っている時
        } else if (tapMode == 0) {
            // In mode 0 the y base is the screen height minus 90 dp on screens wider than 550 dp
            // and minus 50 dp otherwise.
            x = percentOf(x, DensityUtil.getScreenWidth(getContext()));
            if (DensityUtil.getScreenWidthDp(getContext()) > 550) {
                y = percentOf(y, DensityUtil.getScreenHeight(getContext()) - DensityUtil.dpToPx(getContext(), 90));
            } else {
                y = percentOf(y, DensityUtil.getScreenHeight(getContext()) - DensityUtil.dpToPx(getContext(), 50));
            }
        } else {
            x = 0;
            y = 0;
            rotation = 0;
        }

        scaleMatrix.postScale(scale, scale);
        // The offset subtracts half of the sticker's unscaled width and height from x and y.
        translateMatrix.postTranslate(x - sticker.getWidth() / 2, y - sticker.getHeight() / 2);
        rotateMatrix.postRotate(rotation);

        stickerView.getStickersRenderer().setFirstDraw(true);
        stickerView.addSticker(sticker, rotateMatrix, translateMatrix, scaleMatrix);

        // Finds the wrapper that addSticker created for this layer by identity and hands it to the
        // sticker.
        for (TransformableLayer l : stickerView.getStickers()) {
            if (l.getLayer() == sticker) { //Cheap way to find the wrapper
                sticker.setTransform(l);
            }
        }

        // This is read after the sticker has been added, so when no other ShapedImage comes before
        // it, the new sticker's own mask flag is read back.
        sticker.setMaskEnabled(getScrapStickerShadow());
        // setOutlined(false) was called above, so the panel is hidden.
        setPanelVisible(sticker.isOutlined());


        stickerView.onStickerAdded();

        // Focus, selection and the touch result are set in a posted runnable, after the current
        // message has been handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.invalidate();
                stickerView.findFocus();
                stickerView.setSelected(true);
                setScrapTouchResult(true);
                stickerView.invalidate();
            }
        });

    }

    /**
     * The rotateMatrix and scaleMatrix parameters shadow the fields of the same name; they are
     * read only, and the this.-qualified fields receive the new values. As in addBitmapSticker,
     * the caller's bitmap is recycled.
     */
    public void addBitmapStickerWithMatrix(Bitmap bits, Matrix rotateMatrix, Matrix postMatrix, Matrix scaleMatrix, Matrix transformMatrix, Path shapePath, int width, int height, boolean scaleShape, Uri imageUri) {
        if (bits == null) return;
        if (bits.isRecycled()) return;

        initPaint();

        initMatrices();

        disableTransformPanel();

        ShapedImage sticker = new ShapedImage(getContext(), this.getWidth());
        sticker.enabled = true;


        if (shapePath != null) {
            sticker.setShapePath(shapePath);
            sticker.setScaleShape(scaleShape);
        }

        sticker.setOutlined(false);
        sticker.setCornerRadius(this.radius);
        sticker.setInset(((bits.getHeight() > bits.getWidth()) ? bits.getHeight() : bits.getWidth()) / 100f);
        sticker.setBorderWidth(DensityUtil.dpToPx(getContext(), 4));
        sticker.setDrawShadow(addBorder);

        if (addBorder) {
            sticker.setBackgroundColor(borderColor);
        }

        if (imageUri != null) {
            sticker.setImageUri(imageUri);
        }

        // Copy the source into a new ARGB_8888 bitmap.
        Bitmap outputBitmap = Bitmap.createBitmap(bits.getWidth(), bits.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bits, 0, 0, null);

        if (bits != null && !bits.isRecycled()) {
            bits.recycle();
        }

        if (outputBitmap != null && !outputBitmap.isRecycled()) {
            sticker.setBitmap(outputBitmap);
        }


        float[] values = new float[9];
        scaleMatrix.getValues(values);

        // The old on-screen size along the axis that is longer in the new bitmap is divided by the
        // new bitmap's length on that axis. Example: a landscape bitmap 1600 wide replacing a
        // layer 800 wide at scale 0.5 gives 400 / 1600 = 0.25.
        float scale = values[Matrix.MSCALE_X];
        float stickerHeight, stickerWidth;
        if (sticker.getHeight() > sticker.getWidth()) {
            stickerHeight = height * scale;
            stickerWidth = sticker.getHeight();
        } else {
            stickerHeight = width * scale;
            stickerWidth = sticker.getWidth();
        }
        scale = stickerHeight / stickerWidth;

        this.scaleMatrix.setScale(scale, scale);
        // These offsets apply the scale about the bitmap centre; a width of 1600 at 0.25 gives
        // diffx = 200 − 800 = −600.
        float diffx = (sticker.getWidth() / 2f) * scale - (sticker.getWidth() / 2f);
        float diffy = (sticker.getHeight() / 2f) * scale - (sticker.getHeight() / 2f);
        this.scaleMatrix.postTranslate(diffx, diffy);


        // The translation is the point to which transformMatrix sends the origin.
        float[] transformPts = new float[]{0, 0}; //map the origin through the transform matrix
        transformMatrix.mapPoints(transformPts);
        this.translateMatrix.setTranslate(transformPts[0], transformPts[1]);

        float[] values2 = new float[9];
        // Only sine and cosine are taken from the old rotation, so the rebuilt matrix is a pure
        // rotation about (0, 0), and any translation or scale in the old matrix is dropped.
        rotateMatrix.getValues(values2);
        float sin = values2[Matrix.MSKEW_Y], cos = values2[Matrix.MSCALE_X];
        this.rotateMatrix.setSinCos(sin, cos, 0f, 0f);


        stickerView.getStickersRenderer().setFirstDraw(true);
        stickerView.addSticker(sticker, this.rotateMatrix, this.translateMatrix, this.scaleMatrix);

        for (TransformableLayer l : stickerView.getStickers()) {
            if (l.getLayer() == sticker) { //Cheap way to find the wrapper
                sticker.setTransform(l);
            }
        }

        sticker.setMaskEnabled(getScrapStickerShadow());
        setPanelVisible(sticker.isOutlined());


        stickerView.onStickerAdded();

        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.invalidate();
                stickerView.findFocus();
                stickerView.setSelected(true);
                setScrapTouchResult(true);
                stickerView.invalidate();
            }
        });
    }

    /**
     * Errors such as OutOfMemoryError are not Exceptions and are not caught here; a null bits
     * fails at getWidth and is caught and printed.
     */
    public void addPictureSticker(Bitmap bits, float x, float y) {

        int width = DensityUtil.getScreenWidth(getContext());
        // This fallback size, the screen height minus 42 dp, is used only while the view has not
        // been laid out, that is, while its height is 0.
        int height = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dpToPx(getContext(), 42);

        //width,heightに値が入っていれば
        if (this.getHeight() > 0) {
            width = this.getWidth();
            height = this.getHeight();
        }

        try {
            MirroredBitmap mirroredBitmap = new MirroredBitmap(width);
            mirroredBitmap.setMirrored(false);

            // Copy the source into a new ARGB_8888 bitmap.
            Bitmap outputbits = Bitmap.createBitmap(bits.getWidth(), bits.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputbits);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bits, 0, 0, null);

            if ((bits != null) && (!bits.isRecycled())) {
                bits.recycle();
            }

            mirroredBitmap.setBitmap(outputbits);

            //calculate how large image should be and where it is to be placed.
            Matrix postMatrix = new Matrix();
            float postScale = 0;
            // Target height is a 3.5th of the available height on small screens and a sixth
            // otherwise; with a height of 1400 on a large screen, a 700-pixel-tall bitmap gets
            // (1400 / 6) / 700 ≈ 0.333.
            if (isSmallScreen()) {
                postScale = ((float) height / 3.5f) / mirroredBitmap.getHeight();
            } else {
                postScale = ((float) height / 6.0f) / mirroredBitmap.getHeight();
            }

            Matrix matrix = new Matrix();
            Matrix transMatrix = new Matrix();
            postMatrix.postScale(postScale, postScale);
            if (x == 0 && y == 0) {
                //中心位置から出現
                x = getWidth() / 2;
                y = getHeight() / 2;
            }

            // The offset uses the unscaled bitmap's half size; the rotation matrix stays identity.
            transMatrix.postTranslate(x - (outputbits.getWidth() / 2), y - (outputbits.getHeight() / 2));
            stickerView.addSticker(mirroredBitmap, matrix, transMatrix, postMatrix);

            if (stickerView.getVisibility() != VISIBLE) {
                stickerView.setVisibility(VISIBLE);
            }

            stickerView.onStickerAdded();
            setPanelVisible(mirroredBitmap.getMirrored());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();

                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    stickerView.setTouchResult(true);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendBackward() {
        if (this.currentSticker != null) {
            // Moves the sticker one step down: with [A, B, C] and C current, removal leaves [A, B]
            // and inserting at index 1 gives [A, C, B]. Index 0 is left in place.
            int current_index = this.stickerView.indexOfSticker(this.currentSticker);
            if (current_index != 0) {
                this.stickerView.removeSticker(this.currentSticker);
                this.stickerView.insertSticker(this.currentSticker, current_index - 1);
                this.stickerView.invalidate();
            }
        }
    }

    public void setAddBorder(boolean flag) {
        // The flag is stored for future stickers and also applied to the draw-shadow of every
        // existing ShapedImage.
        addBorder = flag;
        stickerView.getStickersRenderer().setFirstDraw(true);

        for (TransformableLayer t : stickerView.getStickers()) {
            if (t.getLayer() instanceof ShapedImage) {
                t.getLayer().enabled = true;
                ((ShapedImage) t.getLayer()).setDrawShadow(flag);
            }
        }

        stickerView.invalidate();
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgImageView.setImageBitmap(bitmap);
    }

    public void setBgResource(int resId) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds ends up false, so decodeResource returns pixels with inSampleSize 3
        // requested.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 3;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        setBgBitmap(bitmap);
    }

    public void setBorderColor(int color) {
        // Setting a colour turns borders back on for new and existing ShapedImage stickers.
        addBorder = true;
        borderColor = color;
        stickerView.getStickersRenderer().setFirstDraw(true);

        for (TransformableLayer t : stickerView.getStickers()) {
            if (t.getLayer() instanceof ShapedImage) {
                t.getLayer().enabled = true;
                ((ShapedImage) t.getLayer()).setDrawShadow(true);
                ((ShapedImage) t.getLayer()).setBackgroundColor(color);
            }
        }

        stickerView.invalidate();
    }

    /**
     * Shifts every sticker by the change in centre, then clamps its mapped origin into 0..h using
     * the unscaled layer height. For example, centerY 800 and h 1000 shift by -300. centerY must
     * already be set by updateCenterY, otherwise it is 0.
     */
    public void setDefaultLocationToSmall(int h) {
        float preY = centerY;
        centerY = (float) h / 2;
        Log.d("tag", "toSmall:" + centerY);

        for (TransformableLayer t : stickerView.getStickers()) {
            float[] pt = new float[]{0, 0};
            t.getPostMatrix().postTranslate(0, centerY - preY);
            t.getPostMatrix().mapPoints(pt);

            // A mapped origin above the top is moved down by its overshoot; an origin at −40 moves
            // by 40.
            if (pt[1] < 0) {
                t.getPostMatrix().postTranslate(0, Math.abs(pt[1]));
            } else if ((2 * centerY - pt[1]) < t.getLayer().getHeight()) {
                float y = (2 * centerY - pt[1]);
                float layerHeight = (float) t.getLayer().getHeight();
                t.getPostMatrix().postTranslate(0, -(layerHeight - y));
            }
        }
    }

    public void setOnDoubleClickListener(StickerListener lis) {
        stickerListener = lis;
    }

    public void setPanelVisible(boolean value) {
        if (stickerView != null) {
            stickerView.setPanelVisible(value);
            stickerView.invalidate();
        }
    }

    public void setScrapStickerRound(float value) {
        // progress keeps the integer part of value.
        this.progress = (int) value;

        stickerView.getStickersRenderer().setFirstDraw(true);
        for (TransformableLayer l : stickerView.getStickers()) {
            if (l != null && l.getLayer() instanceof ShapedImage) {
                ShapedImage scrap = (ShapedImage) l.getLayer();
                scrap.enabled = true;
                int scrapValue = 0;
                if (scrap.getWidth() < scrap.getHeight()) {
                    scrapValue = scrap.getWidth();
                } else {
                    scrapValue = scrap.getHeight();
                }
                // The radius is the shorter side times value/200, so 100 rounds to half the
                // shorter side; a 600-pixel shorter side at 50 gives 150.
                radius = (float) scrapValue * value / 200f;
                scrap.setCornerRadius(radius);
            }
        }

        stickerView.invalidate();
    }

    public void setScrapTouchResult(boolean value) {
        if (stickerView != null) {
            stickerView.setTouchResult(value);
            stickerView.invalidate();
        }
    }

    /**
     * The background drawable must be a BitmapDrawable, or the cast fails. The stickers' result
     * bitmap is drawn scaled to the output size and is recycled later on the handler, after this
     * call returns.
     */
    public Bitmap captureBitmap(int width, int height) {
        while (true) {
            try {
                Bitmap newbits = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (newbits != null && !newbits.isRecycled()) {

                    Canvas canvas = new Canvas(newbits);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas.drawColor(Color.TRANSPARENT);

                    // Draw background.
                    BitmapDrawable background = (BitmapDrawable) bgImageView.getDrawable();
                    canvas.drawBitmap(background.getBitmap(), null, new Rect(0, 0, newbits.getWidth(), newbits.getHeight()),
                            null);

                    // Draw stickers.
                    int stickerCount = getStickerCount();
                    if (stickerCount != 0) {
                        final Bitmap bits = stickerView.getResultBitmap();
                        canvas.drawBitmap(bits, new Rect(0, 0, bits.getWidth(), bits.getHeight()),
                                new Rect(0, 0, width, height), null);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!bits.isRecycled()) {
                                    bits.recycle();
                                }
                            }
                        });
                    }
                }

                return newbits;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Probe smaller sizes; only after the 50x50 probe is the capture retried.
                try {
                    // For example, if a 4000×3000 capture fails, a 2000×1500 probe is tried; if it
                    // allocates, null is returned. Otherwise a 1000×750 probe is tried, and if
                    // that allocates, null is returned too. The probe bitmaps are discarded.
                    width = width / 2;
                    height = height / 2;
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();

                    try {
                        Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                        try {
                            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
                        } catch (OutOfMemoryError e3) {
                            e3.printStackTrace();

                        }
                        width = 50;
                        height = 50;
                        continue;
                    }
                }
                return null;
            }
        }
    }

    public boolean isSmallScreen() {
        // Small means DensityUtil reports a screen width of at most 480.
        return DensityUtil.getScreenWidth(getContext()) <= 480;
    }

    public boolean isImageSelected() {
        return imageSelected;
    }

    /**
     * onDoubleClick fires for a repeat click as tracked by onLayerClicked, onStickerChanged for a
     * selection or layer change, onTextStickerTapped for a tap on a text overlay, and
     * onNothingSelected after a removal or a cleared selection.
     */
    public interface StickerListener {
        void onDoubleClick();

        void onStickerChanged(Layer layer);

        void onTextStickerTapped();

        void onNothingSelected();
    }
}
