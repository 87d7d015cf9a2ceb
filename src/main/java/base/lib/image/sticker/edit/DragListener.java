package base.lib.image.sticker.edit;

import app.image.base.TransformableLayer;

/**
 * Told when a drag of a sticker starts and ends, and which sticker is dragged.
 */
public interface DragListener {
    void onDragStart();

    void onDragEnd();

    void setDragTarget(TransformableLayer target);
}
