package base.lib.image.sticker.edit;

import app.image.base.Layer;

/**
 * Told when the finger is lifted over a sticker.
 */
public interface MoveListener {
    void onLayerReleased(Layer layer);
}
