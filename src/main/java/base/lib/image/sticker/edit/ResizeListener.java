package base.lib.image.sticker.edit;

/**
 * Told when a touch starts on the transform handle, before the sticker is resized.
 */
public interface ResizeListener {
    void onResizeStart();
}
