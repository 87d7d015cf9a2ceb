package base.lib.image.sticker.edit;

import app.image.base.Layer;

/**
 * Touch events of the sticker overlay: taps, downs and double taps on stickers, the action button
 * and a touch that hits nothing.
 */
public interface TouchListener {
    void onLayerTapped(Layer layer);

    void onActionButton();

    void onNothingSelected();

    void onLayerDown(Layer layer);

    void onDoubleTap();
}
