package base.lib.image.sticker.edit;

/**
 * Told when a touch selects a sticker.
 */
public interface SelectionListener {
    void onLayerSelected();
}
