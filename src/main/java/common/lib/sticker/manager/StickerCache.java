package common.lib.sticker.manager;

import java.util.List;
import java.util.Map;

import app.core.sticker.data.model.SimpleSticker;

/**
 * Stickers waiting to be placed when the scrapbook opens: the keys in order, and the sticker for
 * each key. The scrapbook consumes them once and clears both.
 */
public class StickerCache {
    public static List<String> pendingKeys;
    public static Map<String, SimpleSticker> pendingStickers;
}
