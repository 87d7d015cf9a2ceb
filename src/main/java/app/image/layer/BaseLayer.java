package app.image.layer;

/**
 * Size, position and visibility shared by every layer on the sticker canvas; TransformableLayer
 * builds on it.
 */
public class BaseLayer {
    public float width;
    public float height;
    public boolean visible = true;
    public boolean selectable = true;
    public int posX;
    public int posY;
}
