/*
 * Builds a fixed, ordered list of banner entries, each an asset-backed BannerSticker with a label,
 * a thumbnail path and a BannerType. A history banner comes first when appliedSticker is set and
 * stored history is non-empty, then a DIY banner when diySticker is set, then 17 fixed banners.
 * The list is filled once in the constructor, and getItem and getCount only read it.
 */
package app.sticker.data;

import android.content.Context;

import app.model.image.ImageItem;
import app.model.image.ResourceImage;
import app.model.provider.ImageProvider;
import app.core.sticker.data.model.BannerSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.core.sticker.type.BannerType;
import app.core.sticker.util.StickerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner sticker list class.
 */
public class BannerStickerList implements ImageProvider {
    private List<ResourceImage> banners = new ArrayList<>();

    public BannerStickerList(Context context, boolean diySticker, boolean appliedSticker) {
        // The history stickers are read from StickerSettings only to decide whether the history
        // banner is listed.
        List<SimpleSticker> list = StickerSettings.getInstance(context).getHistoryStickers();
        // A null or empty history list adds no banner, so the list has 17 to 19 entries.
        if (appliedSticker && list != null && list.size() > 0) {
            banners.add(0, createBanner(context, "banner_history", "small_banner/img_recent.jpg",
                    BannerType.HISTORY));
        }

        // The DIY banner goes after history and before the fixed banners. With history present and
        // DIY off, POPULAR sits at index 1 instead of 0.
        if (diySticker) {
            banners.add(createBanner(context, "banner_diy", "small_banner/img_diy_sticker.jpg",
                    BannerType.DIY));
        }

        // The order of these calls fixes each banner's index, which the pager uses as its page
        // position.
        banners.add(createBanner(context, "banner_14", "small_banner/img_popular.jpg", BannerType.POPULAR));
        banners.add(createBanner(context, "banner_5", "small_banner/img_emoji.jpg", BannerType.EMOJI));
        banners.add(createBanner(context, "banner_9", "small_banner/img_golden.jpg", BannerType.GOLDEN));
        banners.add(createBanner(context, "banner_13", "small_banner/img_queen.jpg", BannerType.QUEEN));
        banners.add(createBanner(context, "banner_11", "small_banner/img_makeup.jpg", BannerType.MAKEUP));
        banners.add(createBanner(context, "banner_21", "small_banner/img_text.jpg", BannerType.TEXT));
        banners.add(createBanner(context, "banner_19", "small_banner/img_writing.jpg", BannerType.WRITTING));
        banners.add(createBanner(context, "banner_16", "small_banner/img_summer.jpg", BannerType.SUMMER));
        banners.add(createBanner(context, "banner_7", "small_banner/img_giddy.jpg", BannerType.GIDDY));
        banners.add(createBanner(context, "banner_23", "small_banner/img_gmoji.jpg", BannerType.GMOJI));
        banners.add(createBanner(context, "banner_3", "small_banner/img_cute.jpg", BannerType.CUTE));
        banners.add(createBanner(context, "banner_6", "small_banner/img_fresh.jpg", BannerType.FRESH));
        banners.add(createBanner(context, "banner_20", "small_banner/img_deer.jpg", BannerType.DEER));
        banners.add(createBanner(context, "banner_15", "small_banner/img_sticky.jpg", BannerType.STICKY));
        banners.add(createBanner(context, "banner_2", "small_banner/img_cartoon.jpg", BannerType.CARTOON));
        banners.add(createBanner(context, "banner_1", "small_banner/img_amoji.jpg", BannerType.AMOJI));
        banners.add(createBanner(context, "banner_22", "small_banner/img_bubble.jpg", BannerType.BUBBLE));

    }

    private BannerSticker createBanner(Context context, String name, String assetFile,
                                       BannerType type) {
        // Source and source type are both ASSERT, and the thumbnail is read from assetFile. The
        // label is the given name, not the type.
        BannerSticker banner = new BannerSticker();
        banner.setContext(context);
        banner.setSourceType(ImageItem.ImageSource.ASSERT);
        banner.setSource(ImageItem.ImageSource.ASSERT);
        banner.setAssetName(assetFile);
        banner.setLabel(name);
        banner.setBannerType(type);
        return banner;
    }

    @Override
    public ImageItem getItem(int position) {
        // Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException from the list.
        return banners.get(position);
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
