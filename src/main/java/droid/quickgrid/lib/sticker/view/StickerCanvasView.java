package droid.quickgrid.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import app.image.base.Layer;
import app.image.base.TransformableLayer;
import base.lib.image.sticker.edit.CanvasInfo;
import base.lib.image.sticker.edit.MoveListener;
import base.lib.image.sticker.edit.SelectionListener;
import base.lib.image.sticker.edit.TouchListener;
import base.lib.image.sticker.edit.TransformPanel;
import lib.photo.core.sticker.base.LayerListener;

/**
 * View that shows the stickers of its StickerOverlay over the screen below and passes touches to
 * it. Touches that hit no sticker or button fall through to the views below unless the touch
 * result is set. Overlay events reach the host through a LayerListener.
 */
public class StickerCanvasView extends View {
    private StickerOverlay overlay;
    private TransformPanel panel;
    private LayerListener listener;
    private boolean touchResult;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclasses may build their own panel; it is called once, from initCanvas.
     */
    public TransformPanel createTransformPanel() {
        TransformPanel transformPanel = new TransformPanel(getContext());
        transformPanel.initialize(getContext());
        return transformPanel;
    }

    public void initCanvas() {
        overlay = new StickerOverlay();
        overlay.setCanvasInfo(new CanvasInfo(getWidth(), getHeight()));
        panel = createTransformPanel();
        overlay.setTransformPanel(panel);
        overlay.setTouchListener(new OverlayListener());
        overlay.enableDrawing();
    }

    public void setStickerCallBack(LayerListener listener) {
        this.listener = listener;
    }

    /**
     * False keeps the sticker order when a sticker is tapped; true brings the tapped one to the
     * front.
     */
    public void setUse(boolean use) {
        overlay.setLocked(!use);
    }

    /**
     * Wraps the layer and gives it the three transforms: rotate, translate (post) and scale.
     */
    public void addSticker(Layer layer, Matrix rotate, Matrix translate, Matrix scale) {
        TransformableLayer sticker = new TransformableLayer(layer);
        sticker.appendRotateMatrix(rotate);
        sticker.appendPostMatrix(translate);
        sticker.appendScaleMatrix(scale);
        overlay.addSticker(sticker);
        invalidate();
    }

    /**
     * Selects the last sticker added and reports it.
     */
    public void onStickerAdded() {
        List<TransformableLayer> stickers = overlay.getStickers();
        if (stickers.isEmpty()) {
            return;
        }
        TransformableLayer last = stickers.get(stickers.size() - 1);
        overlay.selected = last;
        panel.editing = true;
        panel.select(last);
        if (listener != null) {
            listener.onLayerSelected(last);
        }
        invalidate();
    }

    public List<TransformableLayer> getStickers() {
        return overlay.getStickers();
    }

    public int getStickersCount() {
        return overlay.getStickerCount();
    }

    public int indexOfSticker(TransformableLayer sticker) {
        return overlay.indexOfSticker(sticker);
    }

    public void insertSticker(TransformableLayer sticker, int index) {
        overlay.insertSticker(sticker, index);
    }

    public void removeSticker(TransformableLayer sticker) {
        overlay.removeSticker(sticker);
    }

    /**
     * The layer of the selected sticker, which the delete button removes; null when none.
     */
    public Layer getCurRemoveSticker() {
        return overlay.getSelectedItem();
    }

    public void removeCurSticker() {
        overlay.removeSelected();
        overlay.selected = null;
        invalidate();
    }

    public void cancelSelected() {
        panel.select(null);
        overlay.selected = null;
        invalidate();
    }

    /**
     * Gives the selected sticker a new size, e.g. after its text was rendered again.
     */
    public void resizeCurSticker(int width, int height) {
        TransformableLayer selected = panel.getSelectedLayer();
        if (selected != null) {
            selected.width = width;
            selected.height = height;
        }
        invalidate();
    }

    public boolean getPanelVisible() {
        return panel.getPanelVisible();
    }

    public void setPanelVisible(boolean visible) {
        panel.setPanelVisible(visible);
    }

    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    public StickerOverlay getStickersRenderer() {
        return overlay;
    }

    /**
     * A new bitmap of this view's size holding only the stickers; the caller recycles it.
     */
    public Bitmap getResultBitmap() {
        return overlay.exportBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlay != null) {
            overlay.setCanvasInfo(new CanvasInfo(w, h));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delete button is looked up before the overlay handles the touch, and reported after,
        // so the host removes the sticker once the overlay is done with it.
        boolean onDelete = event.getActionMasked() == MotionEvent.ACTION_DOWN
                && panel.isOnDeleteButton((int) event.getX(), (int) event.getY());
        boolean handled = overlay.onTouch(event);
        if (onDelete && listener != null) {
            listener.onRemoveClicked();
        }
        invalidate();
        return handled || touchResult;
    }

    /**
     * Turns the overlay's touch events into LayerListener events.
     */
    private class OverlayListener implements TouchListener, SelectionListener, MoveListener {
        @Override
        public void onLayerTapped(Layer layer) {
            if (listener != null) {
                listener.onLayerClicked(layer);
            }
        }

        @Override
        public void onActionButton() {
            if (listener != null) {
                listener.onStickerTapped();
            }
        }

        @Override
        public void onNothingSelected() {
            if (listener != null) {
                listener.onSelectionCleared();
            }
        }

        @Override
        public void onLayerDown(Layer layer) {
            if (listener != null) {
                listener.onLayerTouched();
            }
        }

        @Override
        public void onDoubleTap() {
            if (listener != null) {
                listener.onStickerTapped();
            }
        }

        @Override
        public void onLayerSelected() {
            if (listener != null) {
                listener.onLayerSelected(overlay.getSelected());
            }
        }

        @Override
        public void onLayerReleased(Layer layer) {
            if (listener != null) {
                listener.onLayerChanged(layer);
                listener.onTransformFinished();
            }
        }
    }
}
