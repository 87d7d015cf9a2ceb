package lib.photo.core.sticker.base;

import app.image.base.Layer;
import app.image.base.TransformableLayer;

/**
 * Events the sticker canvas reports to its host.
 */
public interface LayerListener {
    /** The action button or a double tap hit the selected sticker. */
    void onStickerTapped();

    /** The finger was lifted over a sticker after a gesture. */
    void onLayerChanged(Layer layer);

    /** A single tap hit a sticker. */
    void onLayerClicked(Layer layer);

    /** The delete button of the panel was pressed. */
    void onRemoveClicked();

    /** A touch went down on a sticker. */
    void onLayerTouched();

    /** A touch hit no sticker, so the selection was cleared. */
    void onSelectionCleared();

    /** A sticker became the selected one. */
    default void onLayerSelected(TransformableLayer layer) {
    }

    /** A gesture on a sticker ended. */
    default void onTransformFinished() {
    }
}
