package app.core.sticker.type;

/**
 * Kind of one sticker picker page, with the asset folder its stickers come from. HISTORY and DIY
 * have no folder: they list the recent stickers and the user's own files.
 */
public enum BannerType {
    HISTORY(null),
    DIY(null),
    POPULAR("stickers/popular"),
    EMOJI("stickers/emoji"),
    GOLDEN("stickers/golden"),
    QUEEN("stickers/queen"),
    MAKEUP("stickers/makeup"),
    TEXT("stickers/text"),
    WRITTING("stickers/writing"),
    SUMMER("stickers/summer"),
    GIDDY("stickers/giddy"),
    GMOJI("stickers/gmoji"),
    CUTE("stickers/cute"),
    FRESH("stickers/fresh"),
    DEER("stickers/deer"),
    STICKY("stickers/sticky"),
    CARTOON("stickers/cartoon"),
    AMOJI("stickers/amoji"),
    BUBBLE("stickers/bubble");

    private final String assetFolder;

    BannerType(String assetFolder) {
        this.assetFolder = assetFolder;
    }

    public String getAssetFolder() {
        return assetFolder;
    }
}
