package base.lib.core.text.texture;

import app.model.image.ResourceImage;

/**
 * One text or background texture; decodeBitmap() gives its tile.
 */
public class TextureItem extends ResourceImage {
}
