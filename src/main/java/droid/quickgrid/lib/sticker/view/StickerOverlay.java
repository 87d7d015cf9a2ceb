/*
 * Holds an ordered list of transformable sticker layers, draws them over the canvas info, and
 * turns touch input into selection, transform and layer callbacks. List order is the stacking
 * order: later entries are painted over earlier ones and are hit-tested first. onTouch checks the
 * TransformPanel's buttons and handles on a down event, then feeds every event to a
 * GestureDetector and finally to the panel, so setTransformPanel must be called before any touch
 * arrives. The selected field is shared between touch handling and draw, which enables only the
 * selected layer once the first draw has passed. Nothing is painted, on screen or in exportBitmap,
 * until enableDrawing has been called.
 */
package droid.quickgrid.lib.sticker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import base.lib.image.sticker.edit.CanvasInfo;
import base.lib.image.sticker.edit.DragListener;
import base.lib.image.sticker.edit.MoveListener;
import base.lib.image.sticker.edit.ResizeListener;
import base.lib.image.sticker.edit.RotateListener;
import base.lib.image.sticker.edit.SelectionListener;
import base.lib.image.sticker.edit.TouchListener;
import base.lib.image.sticker.edit.TransformPanel;
import app.image.base.Layer;
import app.image.base.TransformableLayer;

import java.util.LinkedList;
import java.util.List;

public class StickerOverlay {
    /**
     * Set by onTouch and cleared by removeSelected; draw compares stickers to it by identity.
     */
    TransformableLayer selected;
    private TransformPanel transformPanel;
    private GestureDetector gestureDetector;
    private TouchListener touchListener;
    private CanvasInfo canvasInfo;
    /**
     * When true, tapping a sticker no longer moves it to the top of the stack.
     */
    private boolean locked;
    private boolean firstDraw = true;

    private BitmapDrawable backgroundDrawable;
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    //stickers
    private List<TransformableLayer> stickers = new LinkedList<TransformableLayer>();

    /**
     * Ignored while no CanvasInfo has been set.
     */
    public void setOffset(int offx, int offy) {
        if (canvasInfo != null) {
            canvasInfo.setOffsetX(offx);
            canvasInfo.setOffsetY(offy);
        }
    }

    public void addSticker(TransformableLayer sticker) {
        stickers.add(sticker);
    }

    /**
     * The index is a stacking position, so 0 puts the sticker under all others; an index outside
     * 0..size throws, as LinkedList.add does.
     */
    public void insertSticker(TransformableLayer sticker, int index) {
        stickers.add(index, sticker);
    }

    public void stopEditing() {
        if (transformPanel != null) {transformPanel.editing = false; }
    }
    public void clearStickers() {
        stickers.clear();
    }

    /**
     * Requires a CanvasInfo to have been set. Editing is switched off first, so the panel draws
     * into the export with its editing flag off.
     */
    public Bitmap exportBitmap() {
        if (transformPanel != null && transformPanel.editing) {
            transformPanel.editing = false; 
        }


        int width = canvasInfo.getWidth(); //editor canvas width
        int height = canvasInfo.getHeight(); //editor canvas height

        //scale the canvas from its maximum size to the output size
        float scale_x = (float)width / (float) canvasInfo.getMaxWidth();
        float scale_y = (float)height / (float) canvasInfo.getMaxHeight();

        Bitmap bitmap = null;

        // Each out-of-memory failure retries with half the previous side length, first at
        // ARGB_8888 and then at ARGB_4444, down to one eighth; if all four fail the method returns
        // null.
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError ome) {
            ome.printStackTrace();
            try {
                bitmap = Bitmap.createBitmap(width/2, height/2, Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError ome2) {
                try {
                    bitmap = Bitmap.createBitmap(width/4, height/4, Bitmap.Config.ARGB_4444);
                }
                catch(OutOfMemoryError ome3) {
                    try {
                        bitmap = Bitmap.createBitmap(width/8, height/8, Bitmap.Config.ARGB_4444);
                    }
                    catch(OutOfMemoryError ome4) {
                        bitmap = null;
                    }
                }
            }
        }

        if (bitmap != null) {
            Canvas c = new Canvas(bitmap);
            // Adjusts for a reduced bitmap: with width 1000, scale_x 0.5 and a fallback bitmap 500
            // wide, the x scale is 0.5 * 500 / 1000 = 0.25.
            c.scale(scale_x * bitmap.getWidth() / width, scale_y * bitmap.getHeight() / height);
            draw(c);
        }

        return bitmap;
    }

    public StickerOverlay() {
    }

    /**
     * Starts false, so draw paints nothing until enableDrawing is called.
     */
    private boolean drawEnabled;
    /**
     * Paint order is canvas info, stickers in list order, the transform panel, then
     * backgroundDrawable, so each one covers the ones before it.
     */
    public void draw(Canvas canvas) {

        if (drawEnabled) {
            if (canvasInfo != null) {
                canvasInfo.draw(canvas);
            }

            if (stickers != null) {
                for (int i=0; i < stickers.size(); i++) {

                    // On the first pass the layers keep whatever enabled state they already had;
                    // on later passes only the selected sticker stays enabled and every other one
                    // is disabled.
                    if (firstDraw == false){
                        if(stickers.get(i) == this.selected) {
                            stickers.get(i).getLayer().enabled = true; //set active on selected only
                        }
                        else {
                            stickers.get(i).getLayer().enabled = false;
                        }
                    }
                    stickers.get(i).drawLayer(canvas);
                }
                // Only reached when draw is enabled, so calls made while drawing is disabled do
                // not use up the first pass; setFirstDraw(true) restores it.
                firstDraw = false;
            }
            if (transformPanel != null) {
                transformPanel.draw(canvas);
            }

            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            }
        }
    }

    /**
     * Uses the panel's own selection rather than the selected field, and needs a panel to have
     * been set.
     */
    public Layer getSelectedItem() {
        TransformableLayer selectable = transformPanel.getSelectedLayer();
        if (selectable != null) {
            return selectable.getLayer();
        }
        else {
            return null;
        }
    }
    public TransformableLayer getSelected() {
        return selected;
    }

    public int indexOfSticker(TransformableLayer sticker) {
        return stickers.indexOf(sticker);
    }

    /**
     * Returns the live list, so changes made through it alter both drawing and hit-testing.
     */
    public List<TransformableLayer> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Counts the layers that are not clip paths; an empty list gives 0.
     */
    public int getVisibleCount() {
        if (stickers != null && stickers.size() > 0) {
            int result = 0;
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i).getLayer().isClipPath() == false) {
                    result++;
                }
            }
            return result;
        }
        return 0;
    }

    //from stickers, topmost first
    public TransformableLayer findStickerAt(float x, float y) {
        // Walks from the end of the list because later stickers are drawn on top; non-selectable
        // stickers are skipped even when they contain the point.
        for (int i = getStickerCount() - 1; i >= 0; i--) {
            TransformableLayer transformable = stickers.get(i);
            if (transformable.selectable  && transformable.containsPoint(x, y)) {
                return transformable;
            }
        }
        return null;
    }

    /**
     * Same hit test as findStickerAt, but also reports onLayerTapped to the listener when there is
     * one; the hit is returned whether or not a listener is set.
     */
    public TransformableLayer selectStickerAt(float x, float y) {
        for (int i = getStickerCount() - 1; i >= 0; i--) {
            TransformableLayer transformable = stickers.get(i);
            if (transformable.selectable && transformable.containsPoint(x, y)) {
                if (touchListener != null) {
                    touchListener.onLayerTapped(transformable.getLayer());
                }
                else {
                    return transformable;
                }
                return transformable;
            }
        }
        return null;
    }
    public void disableDrawing() {
        drawEnabled = false;
    }
    public void enableDrawing() {
        drawEnabled = true;
    }
    /**
     * Returns the panel's result, and only the ACTION_DOWN branches can return before the gesture
     * detector sees the event.
     */
    public boolean onTouch(MotionEvent event) {

        TransformableLayer sticker;

        // On ACTION_DOWN, the delete button, the action button and transform handles are checked in
        // that order. Each one returns early, so the gesture detector never sees that down event.
        // A hit on none of them either selects the sticker under the finger or clears the
        // selection.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (transformPanel.isOnDeleteButton((int) event.getX(), (int) event.getY())) {
                return transformPanel.handleTouch(event);
            }
            if (transformPanel.isOnActionButton((int) event.getX(), (int) event.getY())) {
                if (touchListener != null) {
                    touchListener.onActionButton();
                }
                return transformPanel.handleTouch(event);
            }
            if (transformPanel.isOnTransformHandle((int) event.getX(), (int) event.getY())) {
                if (touchListener != null && touchListener instanceof ResizeListener) {
                    ((ResizeListener) touchListener).onResizeStart();
                }
                if (touchListener != null && touchListener instanceof RotateListener) {
                    ((RotateListener) touchListener).onRotateStart();
                }
                return transformPanel.handleTouch(event);
            }


            // A hit enters editing mode and records the sticker both here and in the panel, so
            // getSelected and getSelectedItem agree until one of them is changed.
            sticker = findStickerAt(event.getX(), event.getY());
            if (sticker != null) {
                transformPanel.editing = true;
                selected = sticker;
                transformPanel.select(sticker);
                if (touchListener != null && touchListener instanceof SelectionListener) {
                    ((SelectionListener) touchListener).onLayerSelected();
                }
            } else {
                transformPanel.select(null);
                selected = null;
                if (touchListener != null) {
                    touchListener.onNothingSelected();
                }
            }

        }
        else if (event.getAction() == MotionEvent.ACTION_UP & touchListener != null) {


            // On release the layer under the finger gets onLayerReleased, while a DragListener
            // gets onDragEnd whether or not anything was hit; this branch only runs when a
            // listener is set.
            sticker = findStickerAt(event.getX(), event.getY());
            if (sticker != null && touchListener instanceof MoveListener) {
                ((MoveListener) touchListener).onLayerReleased(sticker.getLayer());

            }
            if (touchListener instanceof DragListener) {
                ((DragListener) touchListener).onDragEnd();
            }

        }


        // The detector's return value is discarded, so the GestureListener callbacks can only act
        // through their side effects.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return transformPanel.handleTouch(event);

    }

    /**
     * Takes the selection from the panel and then clears it in both the panel and the selected
     * field, so draw stops treating the removed layer as selected.
     */
    public void removeSelected() {
        TransformableLayer selected = transformPanel.getSelectedLayer();
        if (selected != null) {
            stickers.remove(selected);
            transformPanel.select(null);
            this.selected = null;
        }
    }

    public void removeSticker(TransformableLayer sticker) {
        stickers.remove(sticker);
    }

    /**
     * Fixed-size layers are left in place; otherwise the position is overwritten with the given
     * coordinates.
     */
    public void moveSelected(int x, int y) {
        TransformableLayer selected = transformPanel.getSelectedLayer();
        if (selected != null && selected.getLayer().isFixedSize() == false) {
            selected.posX = x;
            selected.posY = y;
        }
    }

    public void setFirstDraw(boolean firstDraw) {
        this.firstDraw = firstDraw;
    }

    public void setTransformPanel(TransformPanel transformPanel) {
        this.transformPanel = transformPanel;
        // The detector is created only once, from the first panel's context; panels set later
        // reuse it.
        if (gestureDetector == null ) {
            gestureDetector = new GestureDetector(transformPanel.getContext(), new GestureListener());
        }
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setCanvasInfo(CanvasInfo canvasInfo) {
        this.canvasInfo = canvasInfo;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // For a DragListener, the sticker under the finger becomes the drag target before
            // onDragStart is called.
            TransformableLayer sticker = findStickerAt(e.getX(), e.getY());
            if (sticker != null) {
                if (touchListener != null) {
                    touchListener.onLayerDown(sticker.getLayer());
                    if (touchListener instanceof DragListener) {
                        ((DragListener) touchListener).setDragTarget(sticker);
                        ((DragListener) touchListener).onDragStart();
                    }
                }
            }
            else {
                if (touchListener != null) {
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // selectStickerAt has already sent onLayerTapped at this point.
            TransformableLayer selected = selectStickerAt(e.getX(), e.getY());
            if (selected != null) {
                if (!locked) {
                    // bring the tapped sticker to the front
                    removeSticker(selected);
                    // Removing and then appending moves the sticker to the end of the list:
                    // tapping A in [A, B, C] gives [B, C, A], so A is drawn last and hit first.
                    addSticker(selected);
                }
            }
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The double tap is reported only when a selectable sticker lies under it, but the
            // listener is not told which sticker that is.
            TransformableLayer sticker = findStickerAt(e.getX(), e.getY());
            if (touchListener != null && sticker != null) {
                touchListener.onDoubleTap();
            }
            return false;
        }
    }
}
