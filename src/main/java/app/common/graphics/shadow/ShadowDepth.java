package app.common.graphics.shadow;

/**
 * Elevation level of a cell shadow; higher depths give longer offsets and wider blurs.
 */
public enum ShadowDepth {
    Depth1, Depth2, Depth3, Depth4, Depth5
}
