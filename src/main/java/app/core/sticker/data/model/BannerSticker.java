package app.core.sticker.data.model;

import app.core.sticker.type.BannerType;

/**
 * One tab of the sticker picker: its icon and the kind of page it opens.
 */
public class BannerSticker extends SimpleSticker {
    private BannerType bannerType;

    public BannerSticker() {
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public BannerType getBannerType() {
        return bannerType;
    }
}
