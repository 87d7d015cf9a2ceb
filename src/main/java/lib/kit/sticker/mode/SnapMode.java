package lib.kit.sticker.mode;

/**
 * How stickers are placed on the editors.
 */
public enum SnapMode {
    SNAP
}
