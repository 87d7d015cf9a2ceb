/*
 * Builds one shared list of eight asset-backed TextureItems, in file order, on the first
 * getInstance call and serves them by gallery position.
 */
package base.lib.core.text.texture.manager;

import android.content.Context;

import app.model.image.ImageItem;
import base.lib.core.text.texture.TextureItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The texture tiles of the text tool, assets text/texture/01.png to 08.png; index = gallery
 * position.
 */
public class TextureManager {
    private static final int TEXTURE_COUNT = 8;
    private static TextureManager instance;
    private List<TextureItem> items = new ArrayList<TextureItem>();

    private TextureManager(Context context) {
        for (int i = 1; i <= TEXTURE_COUNT; i++) {
            TextureItem item = new TextureItem();
            item.setContext(context);
            item.setLabel("texture_" + i);
            item.setSourceType(ImageItem.ImageSource.ASSERT);
            // %02d pads the index to two digits, so 1 becomes text/texture/01.png.
            item.setAssetName2(String.format(Locale.US, "text/texture/%02d.png", i));
            this.items.add(item);
        }
    }

    public static TextureManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the cached instance does not hold on to the
            // caller's activity.
            instance = new TextureManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return this.items.size();
    }

    public TextureItem getRes(int index) {
        // An index outside 0 to 7 throws IndexOutOfBoundsException.
        return this.items.get(index);
    }
}
