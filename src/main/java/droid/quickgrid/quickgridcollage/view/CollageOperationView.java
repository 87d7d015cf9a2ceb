/*
 * Hosts a collage editor built from stacked child views: a background image, the collage grid, a
 * shadow layer, a mask overlay and a sticker canvas, all inflated in initView. setPuzzle installs
 * a layout, reads which aspect ratio the background params have, and posts the matching layout
 * strategy and a delayed padding pass. setImages then sizes every cell from a memory budget, and
 * loadCollageImages fetches the pictures one cell at a time, ending with shadow, padding, mask and
 * listener callbacks. Background, blur, padding, rounding and shadow changes write shared fields
 * such as backgroundBitmap and padding, which getResultBitmap reads back to compose the export
 * bitmap.
 */
package droid.quickgrid.quickgridcollage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import editor.lib.core.bitmap.BitmapLoadListener;
import app.core.graphics.bitmap.BitmapLoader;
import lib.android.base.bitmap.BitmapUtils;
import app.imageeffect.StackBlur;
import app.image.base.Layer;
import app.image.base.TransformableLayer;
import lib.photo.core.sticker.base.LayerListener;
import base.lib.image.sticker.edit.TransformPanel;
import app.ui.overlay.TextOverlay;
import app.core.graphics.util.DensityUtil;
import app.background.BackgroundCatalog;
import app.background.BaseBackground;

import droid.quickgrid.lib.collage.CollageView;
import droid.quickgrid.lib.collage.ItemConfig;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.SelectionView;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.PathLayout;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.lib.sticker.view.MyStickerCanvasView;
import droid.quickgrid.lib.sticker.view.StickerCanvasView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.widget.FlaggedItem;
import droid.quickgrid.quickgridcollage.widget.LayoutStrategyHolder;
import droid.quickgrid.quickgridcollage.widget.Ratio3x4LayoutStrategy;
import droid.quickgrid.quickgridcollage.widget.Ratio4x3LayoutStrategy;
import droid.quickgrid.quickgridcollage.widget.Ratio4x5LayoutStrategy;
import droid.quickgrid.quickgridcollage.widget.Ratio5x4LayoutStrategy;
import droid.quickgrid.quickgridcollage.widget.SquareLayoutStrategy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CustomView에 대한 구현.
 */

public class CollageOperationView extends FrameLayout implements LayerListener {
    /**
     * 변수 선언.
     */
    private CollageView collageView;//콜리지 뷰.
    /**
     * Created with the constructing thread's looper, so every post and postDelayed below runs on
     * the thread that built this view.
     */
    private Handler handler = new Handler();//핸들러.
    private ShadowBackgroundView shadowView;//쉐도우 뷰.
    private MyStickerCanvasView stickerView;//스티커 뷰.
    private RelativeLayout selectLayout;//선택된 레이아웃
    private ImageView bgImage;//배경이 설정될 이미지뷰.
    private ImageView maskImage;//마스크가 적용될 이미지뷰.
    /**
     * Padding in layout units; ScreenScale converts it to pixels in setAllpadding, and
     * PaddingRunnable re-reads this field when it runs.
     */
    private float padding;//여백.
    private ShapeOptions collageInfo;//콜리지 정보
    private FlaggedItem currentSticker;//현재 스티커
    private LayoutData puzzle;//퍼즐 데이터.
    private BaseBackground backgroundRes;//배경 관련.
    /**
     * Last background chosen through setBackground(BaseBackground); releaseResources and the first
     * finished load set it back to null, while backgroundRes keeps catalog item 0 from initView
     * until replaced.
     */
    private BaseBackground curBackgroundRes;
    /**
     * Bitmap shown in bgImage and drawn first into the export; this view recycles it whenever it
     * is replaced, so a bitmap handed to setBackground(Bitmap) becomes owned here.
     */
    private Bitmap backgroundBitmap;
    private DrawCallback imageLoadingListener;//이미지 로딩 관련
    private ArrayList<Uri> images;//uri 리스트.
    private LoadingListener loadingListener;//로딩리스너.
    private ShareCallback textStickerListener;//텍스트스티커 관련 리스너.
    private TextOverlay textSticker;//텍스트 스티커.
    private float layoutRound;//곡률 값.
    /**
     * True until the first onSizeChanged fixes this view's size; setPuzzle resizes child params
     * and posts a layout strategy only once it is false.
     */
    private boolean sizeInitialized = true;//사이즈 초기화 구분값.
    /**
     * When true, the next finished load sets padding to 3, schedules it, and clears this flag, so
     * later loads leave padding as it is.
     */
    private boolean createPadding = true;
    /**
     * updateRatioFlags sets exactly one of these five flags when the background params match a
     * ratio; when none matches, the previous flags stay as they were.
     */
    private boolean squareLayout = false;//정사각형 레이아웃 사용.
    private boolean ratio3x4 = false;
    private boolean ratio4x3 = false;
    private boolean ratio4x5 = false;
    private boolean ratio5x4 = false;
    private boolean shadowEnabled = false;
    /**
     * When false, setAllpadding still records and scales padding but does not pass it to
     * collageView.
     */
    public boolean paddingEnabled = true;
    /**
     * Picks the larger of the two budget tables in setImages that set how large cell pictures are
     * decoded.
     */
    private boolean highLayoutSize = true;//레이아웃 크기.
    /**
     * Screen height less fixed margins and ad heights, recomputed on every onSizeChanged.
     */
    private int availableHeight;//사용가능 길이
    /**
     * Set once from the ScreenScale display size and passed to every layout strategy.
     */
    private int availableWidth;//사용가능 너비.
    private TransformPanel imageTransformPanel;//트랜스폼 패널.
    /**
     * Transparent border in pixels that addSticker adds on each side of a sticker; a 100x80
     * picture becomes a 110x90 bitmap.
     */
    private int bitmapMargin = 5;//비트맵 마진.
    private LayoutStrategyHolder layoutStrategy;

    /**
     * Only the constructor taking attributes exists, so this view is created the way layout
     * inflation creates views; initView runs before any setter can be called.
     */
    public CollageOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this frame and caches the children; the sticker canvas reports
     * layer events back here, and collage moves invalidate the shadow view so shadows follow
     * dragged cells.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_operation, this, true);

        this.collageView = (CollageView) this.findViewById(R.id.collage_view);
        this.bgImage = (ImageView) this.findViewById(R.id.bg_image);
        maskImage = (ImageView) this.findViewById(R.id.mask_image);

        shadowView = (ShadowBackgroundView) this.findViewById(R.id.shadow_view);

        selectLayout = (RelativeLayout) this.findViewById(R.id.select_layout_can);
        stickerView = (MyStickerCanvasView) this.findViewById(R.id.surface_view);
        // The canvas is initialised before this view registers as its callback, so no layer event
        // arrives against an uninitialised canvas.
        stickerView.initCanvas();
        stickerView.setStickerCallBack(this);
        stickerView.setVisibility(VISIBLE);
        /**
         * 배경을 0번 인덱스로 지정한다.
         */
        backgroundRes = (BaseBackground)BackgroundCatalog.getInstance(getContext())
                                                                .getItem(0);

        collageView.setOnMoveListener(new ShadowInvalidateListener());
    }


    /**
     * addSticker calls this before every add, so the transform panel is hidden each time a sticker
     * is placed.
     */
    private void initTransformPanel() {
        imageTransformPanel = stickerView.getImageTransformPanel();
        imageTransformPanel.setPanelVisible(false);
    }

    /**
     * bgImage is detached first so the ImageView never holds a recycled bitmap.
     */
    private void clearBackgroundBitmap(){
        bgImage.setImageBitmap(null);
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Loads the mask asset named by the layout label at full, half or quarter resolution according
     * to the device RAM class, after recycling the previous mask; with no RAM flag set, the mask
     * is left empty.
     */
    private void setMaskImage(String assetName) {
        if (maskImage.getVisibility() != View.VISIBLE) {
            maskImage.setVisibility(View.VISIBLE);
        }
        BitmapLoader.recycle(maskImage);

        Bitmap maskBitmap = null;
        if (CollageQuickApplication.isHighRamDevice) {
            maskBitmap = BitmapLoader.loadAsset(getResources(), assetName);
        } else if (CollageQuickApplication.isMidRamDevice) {
            maskBitmap = BitmapLoader.loadAssetBitmap(getResources(), assetName, 2);
        } else if (CollageQuickApplication.isLowRamDevice) {
            maskBitmap = BitmapLoader.loadAssetBitmap(getResources(), assetName, 4);
        }

        maskImage.setImageBitmap(maskBitmap);
    }

    /**
     * Replaces the current strategy and lets it resize bgImage and collageView for availableWidth;
     * setPuzzle posts this through LayoutARunnable so it runs after layout.
     */
    public void applyRatio4x5Layout() {
        layoutStrategy = new LayoutStrategyHolder(new Ratio4x5LayoutStrategy());
        layoutStrategy.applyLayout(bgImage, availableWidth, collageView, this);
    }

    public void applyRatio5x4Layout() {
        layoutStrategy = new LayoutStrategyHolder(new Ratio5x4LayoutStrategy());
        layoutStrategy.applyLayout(bgImage, availableWidth, collageView, this);
    }

    /**
     * Redraws the collage cells and the shadow view together so the shadow outline follows the new
     * cell shape.
     */
    public void toggleSelectedCircular() {
        collageView.updateLayoutDraw();

        shadowView.invalidate();
    }


    public void mirrorSelected() {
        collageView.flipSelectedHorizontal();
    }

    public void flipSelected() {
        collageView.flipSelectedVertical();
    }

    /**
     * Plays the hide animation and hides the sticker canvas only when stickers exist; with none,
     * its visibility is left unchanged.
     */
    public void hideStickerBar() {
        if (getStickerCount() > 0) {
            Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.hide_bar_anim);
            stickerView.clearAnimation();
            stickerView.setAnimation(an);
            stickerView.setVisibility(View.INVISIBLE);
        }
    }

    public void zoomInSelected() {
        collageView.zoomInSelected();
    }

    public void zoomOutSelected() {
        collageView.zoomOutSelected();
    }


    /**
     * 리소스로 부터 배경 설정.
     * @param backgroundBitmapRes
     */
    public void setBackgroundFromRes(BaseBackground backgroundBitmapRes) {
        // Unlike setBackground(BaseBackground), this leaves backgroundRes and curBackgroundRes
        // unchanged, so their getters still report the earlier choice.
        clearBackgroundBitmap();
        // The blur entry blurs the first picture in images instead of decoding a resource bitmap.
        if (backgroundBitmapRes.getLabel() == "bg_blur") {
            setBlurBackground(0);
        } else {
            backgroundBitmap = backgroundBitmapRes.decodeBitmap();
            bgImage.setImageBitmap(backgroundBitmap);
        }
    }

    /**
     * Matches the background params against five ratios by cross-multiplying integers rather than
     * dividing; 400x500 gives 400*5 == 500*4, so ratio4x5 is set. Each match resets the other
     * flags first.
     */
    public void updateRatioFlags() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;

        if (width == height) {
            resetRatioFlags();
            squareLayout = true;
        } else if (width * 5 == height * 4) {
            resetRatioFlags();
            ratio4x5 = true;
        } else if (width * 4 == height * 5) {
            resetRatioFlags();
            ratio5x4 = true;
        } else if (width * 4 == height * 3) {
            resetRatioFlags();
            ratio3x4 = true;
        } else if (width * 3 == height * 4) {
            resetRatioFlags();
            ratio4x3 = true;
        }
    }


    public boolean isShadow() {

        return shadowEnabled;
    }

    /**
     * Zeroes cell padding in collageView but keeps the padding field, so enablePadding can restore
     * the same value.
     */
    public void disablePadding() {
        paddingEnabled = false;

        collageView.setAllpadding(0);

        requestLayout();
        collageView.requestLayout();
    }

    public void resetRatioFlags() {
        squareLayout = false;
        ratio4x5 = false;
        ratio5x4 = false;
        ratio3x4 = false;
        ratio4x3 = false;
    }


    /**
     * Detaches and recycles every cell bitmap, the background and the mask; sticker bitmaps are
     * left as they are.
     */
    public void releaseResources() {
        if (puzzle != null) {
            for (CollageItemView layer : puzzle.getCells()) {
                Bitmap itemBitmap = layer.getBitmap();
                layer.setImageBitmap(null);
                if(itemBitmap != null && !itemBitmap.isRecycled()){
                    itemBitmap.recycle();
                }
            }
        }

        bgImage.setImageBitmap(null);
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        BitmapLoader.recycle(maskImage);

        curBackgroundRes = null;
    }

    /**
     * Loads pictures into cells one at a time, because each loader's callback starts the load for
     * index + 1. uriIndex wraps to 0 after the last URI, so with 3 URIs and 5 cells the cells get
     * URIs 0, 1, 2, 0, 1. When index passes the last cell, the finishing steps run once.
     */
    public void loadCollageImages(final int index, final int uriIndex, final List<CollageItemView> cells, final List<Uri> uris) {
        if (index < cells.size()) {
            final BitmapLoader loader = new BitmapLoader();
            final CollageItemView cell = cells.get(index);
            // Cells start hidden and are faded in by ShowImageRunnable once their bitmap is set.
            cell.setVisibility(View.INVISIBLE);
            loader.configure(this.getContext(), uris.get(uriIndex),
                    cell.getImageSize());
            loader.setListener(new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bm) {
                    final ItemConfig extra = cell.getImageExtras();
                    if (bm != null && extra != null && !bm.isRecycled()) {
                        // Flags from the cell's extras pre-flip the bitmap before it is shown:
                        // isVertical flips it vertically and isLocked flips it horizontally.
                        if (extra.isVertical()) {
                            bm = BitmapLoader.flipVertical(bm, true);

                        }

                        if (extra.isLocked()) {
                            bm = BitmapLoader.flipHorizontal(bm, true);
                        }

                        cell.setOriImageUri(uris.get(uriIndex));
                        cell.setImageBitmap(bm);
                        System.gc();
                        // PathLayout cells wait 100 ms before fading in; other cells are posted
                        // with no delay.
                        handler.postDelayed(new ShowImageRunnable(), cell instanceof PathLayout ? 100 : 0 );
                    }

                    // Runs even when the bitmap was null or rejected, so one failed picture does
                    // not stop later cells from loading; that cell simply stays invisible.
                    int curIndex;
                    if(uriIndex < uris.size() -1){
                        curIndex = uriIndex + 1;
                    }else{
                        curIndex = 0;
                    }
                    loadCollageImages(index + 1, curIndex, cells, uris);
                }

                class ShowImageRunnable implements Runnable {
                    public void run() {
                        cell.setVisibility(VISIBLE);
                        cell.clearAnimation();
                        AlphaAnimation alpha = new AlphaAnimation(0.1F, 1.0F);
                        alpha.setDuration(300L);
                        cell.startAnimation(alpha);
                    }
                }
            });
            loader.start();
        } else {

            /**
             * 쉐도우 설정이 된 경우, 화면에 쉐도우취.
             */
            if (shadowEnabled) {
                // setPuzzle hid the shadow view, so it is shown again here once all cells are
                // requested, but only when shadows are on.
                shadowView.useSoftwareLayer(shadowView);
                shadowView.setVisibility(View.VISIBLE);
            }

            if (createPadding) {
                // Applied 200 ms later, as in setPuzzle: setAllpadding divides by the laid-out
                // sizes, which are not yet final when the pictures load before the first layout.
                padding = 3F;
                handler.postDelayed(new PaddingRunnable(), 200);
                createPadding = false;
                // After the first load getCurBackgroundRes reports no chosen background until
                // setBackground(BaseBackground) is called again.
                curBackgroundRes = null;
            }

            /**
             * 마스크 있음??
             */
            if (collageInfo != null && collageInfo.isClipped()) {
                setMaskImage(collageInfo.getLabel());
            }

            // The image listener gets onImagesLoaded and the loading listener gets onLoadingFinished
            // only after every cell has been requested.
            if (imageLoadingListener != null) {
                imageLoadingListener.onImagesLoaded();
            }

            if (loadingListener != null) {
                loadingListener.onLoadingFinished();
            }
        }
    }

    /* -------------------------------------------------------------------------
     * Collage 관련
     * -------------------------------------------------------------------------
     */

    public void rotateSelected() {
        collageView.rotateSelected();
    }

    /**
     * Swaps the bitmap and source URI of the image cell inside the current selection; without a
     * selected layout or cell nothing happens, and the old bitmap is not recycled here.
     */
    public void replaceSelectedImage(Bitmap resetBitmap, Uri oriUri) {
        /**
         * Select레이아웃을 선택한다.
         */
        SelectionView selectedView = collageView.getSelectedLayout();
        if (selectedView != null) {
            /**
             * CollageItemView를 선택한다.
             */
            CollageItemView sourceRegion = selectedView.getSelectedImageLayout();
            if (sourceRegion != null) {
                /**
                 * CollageItemView의 비트맵, UIR를 저장한다.
                 */

                sourceRegion.setImageBitmap(resetBitmap);
                sourceRegion.setOriImageUri(oriUri);
            }
        }
    }

    public void showStickers() {
        stickerView.setVisibility(View.VISIBLE);
    }

    /**
     * Re-renders the last tapped text sticker and resizes the canvas's current sticker to the new
     * text size; any exception is printed and editing carries on.
     */
    public void restoreTextSticker() {
        try {
            if (textSticker != null) {
                textSticker.renderOverlay();
                stickerView.resizeCurSticker(textSticker.getWidth(), textSticker.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* -------------------------------------------------------------------------
     * Padding 관련
     * -------------------------------------------------------------------------
     */
    public void enablePadding() {
        paddingEnabled = true;

        collageView.setAllpadding(padding);

        requestLayout();
        collageView.requestLayout();
    }




    /**
     * Shows the selection container and hands it to collageView, which places the selection views
     * inside it.
     */
    public void showSelectedLayoutCan() {
        if (selectLayout.getVisibility() != View.VISIBLE) {
            selectLayout.setVisibility(View.VISIBLE);
        }

        collageView.setSelectedLayoutCan(selectLayout);
    }

    /**
     * 선택된 텍스트 스티커의 내용을 리스너로 전달한다.
     */
    @Override
    public void onStickerTapped() {
        // Forwards the text only when the remembered text sticker is also the canvas's current
        // sticker, so a tap while an image sticker is current sends nothing.
        if (textStickerListener != null && textSticker != null && textSticker == stickerView.getCurRemoveSticker()){
            textStickerListener.onEditTextSticker(textSticker.getContent());
        }
    }

    @Override
    public void onLayerChanged(Layer sticker) {
    }



    /**
     * @param sticker
     */
    @Override
    public void onLayerClicked(Layer sticker) {
        // Tapping a flagged image sticker again clears every flag and cancels the canvas
        // selection; tapping an unflagged one leaves only it flagged. hasFlag is read before the
        // loop because the loop clears the tapped sticker's flag too. Any other layer is
        // remembered as the text sticker. Each touch result is posted, so it runs after the
        // current message finishes.
        if (sticker instanceof FlaggedItem) {
            currentSticker = (FlaggedItem) sticker;

            boolean hasFlag = currentSticker.isFlagged();

            for (TransformableLayer curSticker : stickerView.getStickers()) {
                Layer layer = curSticker.getLayer();

                if (layer instanceof FlaggedItem) {
                    ((FlaggedItem) layer).setFlagged(false);
                }
            }
            if (hasFlag) {
                stickerView.cancelSelected();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerView.setTouchResult(false);
                    }
                });
            } else {
                currentSticker.setFlagged(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerView.setTouchResult(true);
                    }
                });
            }
        } else {
            textSticker = ((TextOverlay) sticker);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.setTouchResult(true);
                }
            });
        }
    }

    /**
     * 현재 삭제 대상 스티커를 제거한다.
     */
    @Override
    public void onRemoveClicked() {
        // Removes the canvas's current sticker: an image sticker has its bitmap recycled and every
        // flag cleared, a text sticker is released and forgotten. The touch-result reset and
        // redraw are posted for both kinds.
        Layer sticker = stickerView.getCurRemoveSticker();
        if (sticker instanceof FlaggedItem) {
            currentSticker = (FlaggedItem) sticker;
            Bitmap bm = currentSticker.getBitmap();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }

            stickerView.removeCurSticker();
            currentSticker = null;
            for (TransformableLayer curSticker : stickerView.getStickers()) {
                Layer layer = curSticker.getLayer();
                if (layer instanceof FlaggedItem) {
                    ((FlaggedItem) layer).setFlagged(false);
                }
            }

        } else if (sticker instanceof TextOverlay) {
            TextOverlay tempSticker = ((TextOverlay) sticker);
            if(tempSticker != null) {
                tempSticker.release();
            }
            textSticker = null;
            stickerView.removeCurSticker();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(false);
                invalidate();
            }
        });

    }




    public BaseBackground getBackgroundRes() {
        return backgroundRes;
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    public float getPaddingLayout() {
        return padding;
    }

    public LayoutData getPuzzle() {
        return puzzle;
    }

    /**
     * Composes the export at width MemoryUtils.maxCacheSize and the background's height-to-width
     * ratio, so width 1000 and ratio 1.25 give 1000x1250. On OutOfMemoryError it halves the width
     * in ARGB_8888, then halves again in ARGB_4444, then falls back to 10 px wide. Layers go
     * white, background, shadows, collage, mask, stickers.
     */
    public Bitmap getResultBitmap() {
        int dim = MemoryUtils.maxCacheSize;
        float ratio = (float) bgImage.getHeight() / (float) bgImage.getWidth();
        int height = (int) (dim * ratio);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(dim, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                dim /= 2;
                bitmap = Bitmap.createBitmap(dim, (int) (dim * ratio), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ee) {
                try {
                    dim /= 2;
                    bitmap = Bitmap.createBitmap(dim, (int) (dim * ratio), Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError eee) {
                    bitmap = Bitmap.createBitmap(10, (int) ((float) 10 * ratio), Bitmap.Config.ARGB_4444);
                }
            }
        }

        if(bitmap == null) {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.WHITE);

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            // The background is stretched to fill the whole result, whatever its own size.
            canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }

        collageView.getPaddingLayout();

        // Shrinks the collage toward the centre so a border of padding shows; with a 500 px
        // background and padding 3, scaleX = 494 / 500 = 0.988.
        float scaleX = (bgImage.getWidth() - padding * 2) / bgImage.getWidth();
        float scaleY = (bgImage.getHeight() - padding * 2) / bgImage.getHeight();

        // Shadows are drawn only while the shadow view is visible, inside a saved layer that is
        // merged back before the cells are drawn over it.
        if (shadowView.getVisibility() == View.VISIBLE) {
            int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);
            shadowView.useSoftwareLayer(shadowView);
            shadowView.drawShadows(canvas, scaleX, scaleY, padding, dim, (int) (dim * ratio), collageView.getWidth(), collageView.getHeight());
            canvas.restoreToCount(saveCount);
        }

        canvas.save();
        canvas.scale(scaleX, scaleY, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // The cells are scaled about the bitmap centre, so the border is even on all sides.
        collageView.drawCollage(canvas, dim, (int) (dim * ratio));
        canvas.restore();

        // The mask is stretched over the whole canvas after the cells, so it covers them.
        Drawable drawable = maskImage.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

            if(bm != null && !bm.isRecycled()) {
                canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
        }

        // Without stickers the result returns here and the sticker canvas is never rendered.
        if (getStickerCount() == 0) {
            return bitmap;
        }

        final Bitmap stickerBitmap = stickerView.getResultBitmap();

        /**
         * 스티커 결과 이미지를 위에 그린다.
         */
        canvas.drawBitmap(stickerBitmap, new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()), new Rect(0, 0, dim, (int) (dim * ratio)), null);

        // Recycling is posted to a later handler turn, after the drawing above has copied the
        // sticker pixels into the result.
        handler.post( new Runnable() {
            public void run()
            {
                if(stickerBitmap != null && !stickerBitmap.isRecycled()){
                    stickerBitmap.recycle();
                }
            }
        });

        return bitmap;
    }

    public SelectionView getSelectedLayout() {
        return this.collageView.getSelectedLayout();
    }

    /**
     * Returns 0 when the sticker canvas is absent.
     */
    public int getStickerCount() {
        return stickerView != null ? stickerView.getStickersCount() : 0;
    }

    public StickerCanvasView getSurfaceView() {
        return stickerView;
    }

    public BaseBackground getCurBackgroundRes() {
        return curBackgroundRes;
    }

    /**
     * Clears every image sticker flag, then resets the touch result 200 ms later.
     */
    @Override
    public void onSelectionCleared() {
        for (TransformableLayer layer : stickerView.getStickers()) {
            Layer sticker = layer.getLayer();
            if (sticker instanceof FlaggedItem) {
                ((FlaggedItem) sticker).setFlagged(false);
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(false);
            }
        }, 200);
    }

    @Override
    public void onLayerTouched() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(true);
            }
        });
    }

    /**
     * Recomputes availableHeight as screen height minus 153 dp on narrow screens or 190 dp
     * otherwise, then minus the ad dimension and, with a banner, another 50 dp. Only the first
     * call also fixes this view's params to the ScreenScale sizes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int availableHeight;
        int advertHeight = (int) this.getResources().getDimension(R.dimen.ad_height);
        int admobHeight = 0;

        if(DensityUtil.hasAdBanner(getContext())) {
            admobHeight = DensityUtil.dpToPx(getContext(), 50);
        }

        if(MemoryUtils.isNarrowScreen()) {
            availableHeight = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dpToPx(getContext(), 153);
        } else {
            availableHeight = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dpToPx(getContext(), 190);
        }

        availableHeight = availableHeight - advertHeight;

        availableHeight = availableHeight - admobHeight;

        this.availableHeight = availableHeight;

        if(sizeInitialized) {
            ScreenScale scale = ScreenScale.getInstance();

            availableWidth = (int) scale.getDisplaySize();

            LayoutParams params = (LayoutParams) CollageOperationView.this.getLayoutParams();

            params.width = (int) scale.getDisplaySize();
            params.height = (int) scale.getSizePx();

            CollageOperationView.this.setLayoutParams(params);
            // Setting the params triggers another layout pass; clearing the flag keeps that pass
            // from resizing again.
            sizeInitialized = false;
        }
    }

    /**
     * Stores the padding, then scales collageView so it fits inside bgImage less twice the scaled
     * padding; a 600 px background and collage with 4 px of scaled padding give 592 / 600 ≈ 0.987
     * on that axis.
     */
    public void setAllpadding(float paddingLayout) {
        this.padding = paddingLayout;

        ScreenScale scale = ScreenScale.getInstance();

        if(paddingEnabled) {
            collageView.setAllpadding(paddingLayout);
        }
        float scaleY = (bgImage.getHeight() - (scale.scaleValue(paddingLayout) * 2)) / collageView.getHeight();
        float scaleX = (bgImage.getWidth() - (scale.scaleValue(paddingLayout) * 2)) / collageView.getWidth();
        collageView.scaleHorizontal(scaleX);
        collageView.scaleVertical(scaleY);

        int padValue = (int) scale.scaleValue(paddingLayout);
        shadowView.useSoftwareLayer(shadowView);
        // The shadow view is inset by the same pixel padding so shadows line up with the shrunk
        // cells.
        shadowView.setPadding(padValue, padValue, padValue, padValue);

        // The stroke width is set only once a puzzle exists.
        if(puzzle != null) {
            shadowView.setPathStrokeWidth(paddingLayout);
        }
        requestLayout();
    }

    /**
     * The old background is recycled only when a different bitmap is passed, so setting the same
     * bitmap twice keeps it alive.
     */
    public void setBackground(Bitmap bitmap) {
        if(backgroundBitmap != bitmap) {
            clearBackgroundBitmap();
            backgroundBitmap = bitmap;
        }
        bgImage.setImageBitmap(backgroundBitmap);
    }


    /**
     * Records the choice in both backgroundRes and curBackgroundRes before decoding or blurring.
     */
    public void setBackground(BaseBackground backgroundRes) {
        clearBackgroundBitmap();
        this.backgroundRes = backgroundRes;
        curBackgroundRes = backgroundRes;
        if (backgroundRes.getLabel() == "bg_blur") {
            setBlurBackground(0);
        } else {
            backgroundBitmap = backgroundRes.decodeBitmap();
            bgImage.setImageBitmap(backgroundBitmap);
        }
    }

    public void setBlurBackground(int index) {
        // Does nothing until images are set and non-empty. The loading listener gets
        // onLoadingStarted when the request starts and onLoadingFinished once the blurred bitmap is
        // shown.
        if (this.images != null && this.images.size() > 0) {
            loadingListener.onLoadingStarted();
            final BitmapLoader loader = new BitmapLoader();
            // index selects which entry of images is blurred; it is decoded at size 400 and
            // BlurBackgroundCallback does the rest.
            loader.configure(CollageOperationView.this.getContext(), this.images.get(index), 400);

            loader.setListener(new BlurBackgroundCallback());
            loader.start();
        }

    }

    /**
     * Same steps as BlurBackgroundCallback for a picture given by URI; a null URI does nothing and
     * sends no loading callback.
     */
    public void setBlurBackground(Uri uri) {

        if (uri != null) {
            loadingListener.onLoadingStarted();
            final BitmapLoader loader = new BitmapLoader();
            loader.configure(CollageOperationView.this.getContext(), uri, 400);

            loader.setListener(new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                   if(bitmap != null && !bitmap.isRecycled()) {

                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }

                        // The picture is reduced to 400x400 and the source recycled before the
                        // blur, which keeps the blur cost fixed whatever the original size.
                        Bitmap scaledBitmap = BitmapUtils.scale(bitmap, 400, 400);

                        if(bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        try {
                            backgroundBitmap = StackBlur.blur(scaledBitmap, 18, true);
                        }catch (Exception e){
                            e.printStackTrace();
                            backgroundBitmap = null;
                        }


                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            Canvas bitmapCanvas = new Canvas(backgroundBitmap);
                            // Alpha 51 out of 255 paints white at about 20% over the blur,
                            // lightening it.
                            bitmapCanvas.drawColor(Color.argb(51, 255, 255, 255));
                        }

                       CollageOperationView.this.bgImage.setImageBitmap(CollageOperationView.this.backgroundBitmap);
                       CollageOperationView.this.loadingListener.onLoadingFinished();
                    }
                }
            });
            loader.start();
        }
    }


    public void setCollageImageLoadingListener(DrawCallback listener) {
        this.imageLoadingListener = listener;
    }

    public void setCollageLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * Stores the URIs and notifies both listeners, blurs a background for bordered layouts, then
     * sizes each cell and starts loadCollageImages. The puzzle is read here, so setPuzzle must
     * come first.
     */
    public void setImages(ArrayList<Uri> uris) {
        this.images = uris;

        if (this.imageLoadingListener != null) {
            this.imageLoadingListener.onImagesSet();
        }

        if (this.loadingListener != null) {
            this.loadingListener.onLoadingStarted();
        }

        if (collageInfo != null && collageInfo.isBordered()) {
            // The extras index counts from 1; 0 or a value past the list skips the blur. This blur
            // uses radius 16 and no white tint, and sends no finishing callback.
            int index = collageInfo.getIndex() - 1;
            if (index >= 0 && index < uris.size()) {
                final BitmapLoader loader = new BitmapLoader();

                loader.configure(CollageOperationView.this.getContext(), uris.get(index), 400);

                loader.setListener(new BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                                backgroundBitmap.recycle();
                                backgroundBitmap = null;
                            }

                            Bitmap scaledBitmap = BitmapUtils.scale(bitmap, 400, 400);
                            if(bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            backgroundBitmap = StackBlur.blur(scaledBitmap, 16, true);
                            CollageOperationView.this.bgImage.setImageBitmap(CollageOperationView.this.backgroundBitmap);
                        }
                    }
                });
                loader.start();
            }
        }

        // Sums each cell's longer side, so the budget below is shared out in proportion: a budget
        // of 1200 with cells of longer side 300 and 500 gives factor 1.5 and sizes 450 and 750.
        float referenceSize = 0.0F;
        RectF rectF = new RectF();
        for (Iterator<CollageItemView> cellIterator = this.puzzle.getCells().iterator(); cellIterator.hasNext(); ) {
            CollageItemView cellView = cellIterator.next();
            cellView.getLocationRect(rectF);
            referenceSize += Math.max(rectF.width(), rectF.height());
        }

        int adjustedWidth = 0;
        // Larger table: up to 3 cells get 70% of calculateCacheSize, exactly 4 get 85%, 5 or more
        // get 100%, then ×1.2 on mid-RAM or ×1.6 on high-RAM devices.
        if(highLayoutSize) {

            if (this.puzzle.getCells().size() <= 3) {
                adjustedWidth = Math.round(MemoryUtils.calculateCacheSize() * 0.7f);

            } else if (this.puzzle.getCells().size() != 4) {
                adjustedWidth = MemoryUtils.calculateCacheSize();

            } else {
                adjustedWidth = Math.round(MemoryUtils.calculateCacheSize() * 0.85f);
            }

            if (CollageQuickApplication.isMidRamDevice) {
                adjustedWidth = (int) (adjustedWidth * 1.2f);
            } else if (CollageQuickApplication.isHighRamDevice) {
                adjustedWidth = (int) (adjustedWidth * 1.6f);
            }

        } else {

            // Smaller table: 55%, 65% or 75% by the same cell counts, raised only on high-RAM
            // devices (×1.4).
            if (this.puzzle.getCells().size() <= 3) {
                adjustedWidth = Math.round(MemoryUtils.calculateCacheSize() * 0.55f);
            } else if (this.puzzle.getCells().size() == 4) {
                adjustedWidth = Math.round(MemoryUtils.calculateCacheSize() * 0.65f);
            } else {
                adjustedWidth = Math.round(MemoryUtils.calculateCacheSize() * 0.75f);
            }

            if (CollageQuickApplication.isMidRamDevice) {
                adjustedWidth = (int) (adjustedWidth * 1.0f);
            } else if (CollageQuickApplication.isHighRamDevice) {
                adjustedWidth = (int) (adjustedWidth * 1.4f);
            }
        }

        float scaleFactor = (float) adjustedWidth / referenceSize;
        int imageIndex = 0;
        final List<Uri> sourceImages = new ArrayList();
        for (CollageItemView cell : this.puzzle.getCells()) {
            int itemIndex;
            // A spacing of 1 or more pins the cell to picture spacing − 1; other cells take the
            // next unpinned picture. Spacings 0, 2, 0 give pictures 0, 1, 1, since a pinned cell
            // does not advance imageIndex.
            int originIndex = cell.getImageExtras().getSpacing() - 1;
            if (originIndex >= 0) {
                itemIndex = originIndex;
            } else {
                itemIndex = imageIndex;
                imageIndex += 1;
            }

            // An index past the list adds nothing, so sourceImages can be shorter than the cells
            // and loadCollageImages wraps back to its first picture.
            if (itemIndex < uris.size()) {
                sourceImages.add(uris.get(itemIndex));
            }

            cell.getLocationRect(rectF);
            float itemSize = Math.max(rectF.width(), rectF.height());
            cell.setImageSize((int) (itemSize * scaleFactor));
        }

        loadCollageImages(0, 0, this.puzzle.getCells(), sourceImages);
    }

    public void setIsCreatePadding(boolean isCreatePadding) {
        this.createPadding = isCreatePadding;
    }

    public void setIsHighLayoutSize(boolean isHighLayoutSize) {
        this.highLayoutSize = isHighLayoutSize;
    }


    /**
     * The same rounding goes to both the shadow and the collage so their outlines match.
     */
    public void setLayoutRound(float round) {
        this.shadowView.useSoftwareLayer(this.shadowView);
        this.shadowView.setLayoutRound(round);
        this.collageView.setLayoutRound(round);
        this.layoutRound = round;
    }


    /**
     * Installs the layout and hides shadows until loading finishes; after the first size pass it
     * also resets sizes and re-posts the layout strategy.
     */
    public void setPuzzle(LayoutData puzzle) {
        this.puzzle = puzzle;
        this.shadowView.setVisibility(GONE);
        this.collageView.setLayoutPuzzle(puzzle);

        this.collageInfo = puzzle.getExtras();

        if (!this.sizeInitialized) {
            // Runs before the params below are reset to a square, so the ratio of the previous
            // layout is read and the posted strategy restores it.
            updateRatioFlags();

            ScreenScale scale = ScreenScale.getInstance();

            LayoutParams parentParam = (LayoutParams) this.getLayoutParams();
            parentParam.width = ((int) scale.getDisplaySize());
            parentParam.height = ((int) scale.getSizePx());
            RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) this.bgImage.getLayoutParams();
            imageParam.width = ((int) scale.getDisplaySize());
            imageParam.height = ((int) scale.getDisplaySize());
            RelativeLayout.LayoutParams collageViewParam = (RelativeLayout.LayoutParams) this.collageView.getLayoutParams();
            collageViewParam.width = ((int) scale.getDisplaySize());
            collageViewParam.height = ((int) scale.getDisplaySize());

            requestLayout();

            // Each strategy is posted, not applied directly, so it runs after the square params
            // above have been laid out.
            if (this.squareLayout) {
                handler.post(new LayoutXRunnable());
            }
            if (this.ratio4x5) {
                handler.post(new LayoutARunnable());
            }
            if (this.ratio5x4) {
                handler.post(new LayoutBRunnable());
            }
            if (this.ratio3x4) {
                handler.post(new LayoutYRunnable());
            }
            if (this.ratio4x3) {
                handler.post(new LayoutZRunnable());
            }

            // Padding is applied 200 ms later, after the posted strategy has resized the views.
            handler.postDelayed(new PaddingRunnable(), 200);
        }

        shadowView.useSoftwareLayer(shadowView);
        shadowView.setPuzzle(puzzle);


        // A nonzero rounding already held by collageView is pushed to the shadow view as well.
        if (this.collageView.getLayoutRoundScale() != 0.0F) {
            setLayoutRound(this.collageView.getLayoutRoundScale());
        }
    }

    public void setSelectedEditListener(CollageView.OnSelectionVisibilityListener selectedEditListener) {

        collageView.setSelectedEditListener(selectedEditListener);
    }

    public void setSeletLayoutColor(int color) {
        collageView.setSelectedLayoutColor(color);
    }

    /**
     * 쉐도우 설정.
     * @param enabled
     */
    public void setShadow(boolean enabled) {
        if (enabled) {
            this.shadowView.useSoftwareLayer(this.shadowView);
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        // loadCollageImages reads this flag to show shadows again after each load.
        shadowEnabled = enabled;
    }


    public void setTextStickerInterface(ShareCallback shareListener) {
        this.textStickerListener = shareListener;
    }


    /**
     * 스티커 추가
     * @param bm
     * @param x
     * @param y
     */
    public void addSticker(Bitmap bm , float x , float y){
        // Adds a picture sticker at (x, y): clears other flags, copies the bitmap into one
        // bitmapMargin larger per side, recycles the caller's bitmap, and scales the sticker to a
        // third of this view's height on narrow screens or a fifth otherwise.
        initTransformPanel();

        try{
            for(TransformableLayer layer : stickerView.getStickers()){
                Layer sticker = layer.getLayer();
                if (sticker instanceof FlaggedItem) {
                    ((FlaggedItem) sticker).setFlagged(false);
                }
            }
            FlaggedItem sticker = new FlaggedItem(getWidth() );
            sticker.setFlagged(true);

            Bitmap paddedBitmap = Bitmap.createBitmap(bm.getWidth() + bitmapMargin * 2, bm.getHeight() + bitmapMargin * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(paddedBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bm,bitmapMargin ,bitmapMargin ,null);

            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }
            sticker.setBitmap(paddedBitmap);

            float scale = 0;
            if(droid.quickgrid.quickgridcollage.activity.MemoryUtils.isNarrowScreen())  {
                // A 900 px tall view and a 110 px tall padded sticker give 900 / 3 / 110 ≈ 2.73 on
                // a narrow screen.
                scale = ((float) this.getHeight() / 3 / (float) sticker.getHeight());
            } else {
                scale = ((float) this.getHeight() / 5 / (float) sticker.getHeight());
            }

            Matrix m = new Matrix();
            Matrix translateMatrix = new Matrix();
            Matrix scaleMatrix = new Matrix();

            scaleMatrix.postScale(scale , scale);
            // Offsets by half the unpadded width and height, using integer division, so a 100x80
            // picture at (300, 200) gets a translation of (250, 160).
            translateMatrix.postTranslate(x - (paddedBitmap.getWidth() - bitmapMargin * 2) / 2, y - (paddedBitmap.getHeight() - bitmapMargin * 2) / 2);

            currentSticker = sticker;

            stickerView.addSticker(sticker, m, translateMatrix, scaleMatrix);

            if (stickerView.getVisibility() != View.VISIBLE) {
                stickerView.setVisibility(View.VISIBLE);
            }

            stickerView.onStickerAdded();

            // Posted so focus, selection and touch result are set after the canvas has finished
            // handling the add.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();
                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    stickerView.setTouchResult(true);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resetLayout() {
        collageView.hideSelectedLayout();
    }

    public void nudgeSelected(CollageView.Direction direction) {
        collageView.nudgeSelected(direction);
    }

    public void applySquareLayout() {
        layoutStrategy = new LayoutStrategyHolder(new SquareLayoutStrategy());
        layoutStrategy.applyLayout(bgImage, availableWidth, collageView, this);
    }

    public void applyRatio3x4Layout() {
        layoutStrategy = new LayoutStrategyHolder(new Ratio3x4LayoutStrategy());
        layoutStrategy.applyLayout(bgImage, availableWidth, collageView, this);
    }

    public void applyRatio4x3Layout() {
        layoutStrategy = new LayoutStrategyHolder(new Ratio4x3LayoutStrategy());
        layoutStrategy.applyLayout(bgImage, availableWidth, collageView, this);
    }

    /**
     * Turns a loaded picture into the blurred background: recycles the old one, scales to 400x400,
     * recycles the source, blurs with radius 18 and adds a light white tint. If the blur throws,
     * the background is left empty and onLoadingFinished is still sent; a null or recycled picture
     * sends nothing.
     */
    class BlurBackgroundCallback implements BitmapLoadListener {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if(bitmap != null && !bitmap.isRecycled()) {

                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
                Bitmap scaledBitmap = BitmapUtils.scale(bitmap, 400, 400);

                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                try {
                    backgroundBitmap = StackBlur.blur(scaledBitmap, 18, true);
                }catch (Exception e){
                    e.printStackTrace();
                    backgroundBitmap = null;
                }

                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    Canvas bitmapCanvas = new Canvas(backgroundBitmap);
                    bitmapCanvas.drawColor(Color.argb(51, 255, 255, 255));
                }

                bgImage.setImageBitmap(backgroundBitmap);
                loadingListener.onLoadingFinished();
            }
        }
    }

    /**
     * Reads the padding field when it runs, so it applies whatever value is set by then.
     */
    class PaddingRunnable implements Runnable {
        public void run() {
            setAllpadding(padding);
        }
    }



    /**
     * Posted by setPuzzle when ratio4x5 is set.
     */
    class LayoutARunnable implements Runnable {
        public void run() {
            applyRatio4x5Layout();
        }
    }

    /**
     * Posted by setPuzzle when ratio5x4 is set.
     */
    class LayoutBRunnable implements Runnable {
        public void run() {
            applyRatio5x4Layout();
        }
    }

    /**
     * Posted by setPuzzle when squareLayout is set.
     */
    class LayoutXRunnable implements Runnable {
        public void run() {
            applySquareLayout();
        }
    }

    /**
     * Posted by setPuzzle when ratio3x4 is set.
     */
    class LayoutYRunnable implements Runnable {
        public void run() {
            applyRatio3x4Layout();
        }
    }

    /**
     * Posted by setPuzzle when ratio4x3 is set.
     */
    class LayoutZRunnable implements Runnable {
        public void run() {
            applyRatio4x3Layout();
        }
    }

    /**
     * Redraws shadows whenever collage cells move, so they follow dragged cells.
     */
    class ShadowInvalidateListener implements CollageView.OnMoveListener {
        ShadowInvalidateListener() {
        }

        @Override
        public void onLayoutMoved() {
            shadowView.invalidate();
        }
    }

    /**
     * onLoadingStarted is sent by setImages and the blur requests; onLoadingFinished by
     * loadCollageImages after the last cell and by the blur callbacks.
     */
    public interface LoadingListener {
        void onLoadingFinished();

        void onLoadingStarted();
    }
}
