package base.lib.image.sticker.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import app.image.base.TransformableLayer;
import droid.quickgrid.quickgridcollage.R;

/**
 * Selection frame drawn over the selected sticker, with the delete button at its top-left
 * corner, the action button at its top-right corner and the scale/rotate handle at its
 * bottom-right corner. A drag inside the sticker moves it; a drag of the handle scales and
 * rotates it about its centre.
 */
public class TransformPanel {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_BUTTON = 3;

    /**
     * Off, nothing is drawn and no button can be hit. Exports switch it off first.
     */
    public boolean editing;

    private Context context;
    private TransformableLayer selectedLayer;
    /**
     * Hides the frame and its buttons. A new selection shows them again.
     */
    private boolean panelVisible = true;

    private Paint framePaint;
    private Paint buttonPaint;
    private Paint markPaint;
    private int deleteColor;
    private int actionColor;
    private int handleColor;
    private float buttonRadius;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;

    public TransformPanel(Context context) {
        this.context = context;
    }

    public void initialize(Context context) {
        Resources res = context.getResources();
        buttonRadius = res.getDimension(R.dimen.sticker_panel_button_radius);
        deleteColor = res.getColor(R.color.sticker_panel_delete);
        actionColor = res.getColor(R.color.sticker_panel_action);
        handleColor = res.getColor(R.color.sticker_panel_handle);

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(res.getDimension(R.dimen.sticker_panel_frame_width));
        framePaint.setColor(res.getColor(R.color.sticker_panel_frame));

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setStyle(Paint.Style.FILL);

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(res.getDimension(R.dimen.sticker_panel_frame_width));
        markPaint.setColor(res.getColor(R.color.sticker_panel_mark));
    }

    public Context getContext() {
        return context;
    }

    public TransformableLayer getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * Null clears the selection.
     */
    public void select(TransformableLayer layer) {
        selectedLayer = layer;
        if (layer != null) {
            panelVisible = true;
            editing = true;
        }
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
    }

    public boolean getPanelVisible() {
        return panelVisible;
    }

    /**
     * Switches editing on or off; selecting a sticker switches it on again.
     */
    public void setPanelEnabled(boolean enabled) {
        editing = enabled;
    }

    public boolean isOnDeleteButton(int x, int y) {
        return isNearCorner(0, x, y);
    }

    public boolean isOnActionButton(int x, int y) {
        return isNearCorner(1, x, y);
    }

    public boolean isOnTransformHandle(int x, int y) {
        return isNearCorner(2, x, y);
    }

    /**
     * Returns true while a gesture on the selected sticker or on a button is going on.
     */
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnDeleteButton((int) x, (int) y) || isOnActionButton((int) x, (int) y)) {
                    mode = MODE_BUTTON;
                } else if (isOnTransformHandle((int) x, (int) y)) {
                    mode = MODE_HANDLE;
                } else if (selectedLayer != null && selectedLayer.containsPoint(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    Matrix move = new Matrix();
                    move.setTranslate(x - lastX, y - lastY);
                    selectedLayer.appendPostMatrix(move);
                } else if (mode == MODE_HANDLE) {
                    transformByHandle(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean active = mode != MODE_NONE;
                mode = MODE_NONE;
                return active;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return mode != MODE_NONE;
    }

    /**
     * Scales by the change of the finger's distance from the sticker centre and rotates by the
     * change of its angle.
     */
    private void transformByHandle(float x, float y) {
        float[] center = {selectedLayer.width / 2f, selectedLayer.height / 2f};
        selectedLayer.buildMatrix().mapPoints(center);
        double lastDistance = Math.hypot(lastX - center[0], lastY - center[1]);
        double distance = Math.hypot(x - center[0], y - center[1]);
        if (lastDistance == 0 || distance == 0) {
            return;
        }
        float scale = (float) (distance / lastDistance);
        float degrees = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                - Math.atan2(lastY - center[1], lastX - center[0]));
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale);
        selectedLayer.appendScaleMatrix(scaleMatrix);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(degrees);
        selectedLayer.appendRotateMatrix(rotateMatrix);
    }

    public void draw(Canvas canvas) {
        if (!isShown()) {
            return;
        }
        float[] p = getCorners();
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        float r = buttonRadius / 2f;
        drawButton(canvas, p[0], p[1], deleteColor);
        canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, markPaint);
        canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, markPaint);
        drawButton(canvas, p[2], p[3], actionColor);
        canvas.drawLine(p[2] - r, p[3] - r, p[2] + r, p[3] - r, markPaint);
        canvas.drawLine(p[2], p[3] - r, p[2], p[3] + r, markPaint);
        drawButton(canvas, p[4], p[5], handleColor);
        canvas.drawLine(p[4] - r, p[5] - r, p[4] + r, p[5] + r, markPaint);
    }

    private void drawButton(Canvas canvas, float x, float y, int color) {
        buttonPaint.setColor(color);
        canvas.drawCircle(x, y, buttonRadius, buttonPaint);
    }

    private boolean isShown() {
        return editing && panelVisible && selectedLayer != null;
    }

    /**
     * Corner 0 is top-left, 1 top-right, 2 bottom-right. The touch area is half again as wide
     * as the drawn button.
     */
    private boolean isNearCorner(int corner, int x, int y) {
        if (!isShown()) {
            return false;
        }
        float[] p = getCorners();
        return Math.hypot(x - p[corner * 2], y - p[corner * 2 + 1]) <= buttonRadius * 1.5f;
    }

    /**
     * The four corners of the selected sticker in view coordinates, clockwise from top-left.
     */
    private float[] getCorners() {
        float[] p = {0, 0, selectedLayer.width, 0, selectedLayer.width, selectedLayer.height,
                0, selectedLayer.height};
        selectedLayer.buildMatrix().mapPoints(p);
        return p;
    }
}
