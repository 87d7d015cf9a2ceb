/*
 * Supplies one sticker page per banner of a BannerStickerList, and that banner's bitmap as the
 * page's tab icon. Each getItem call builds a new StickerTypeList for the banner type, and a new
 * StickerFragment with a column count chosen by position and the current listener. Only the most
 * recently created fragment is kept, and release and setSelectedListener act on that one alone.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.sticker.data.BannerStickerList;
import app.sticker.data.StickerTypeList;
import app.core.sticker.data.model.BannerSticker;
import app.sticker.StickerFragment;
import app.core.sticker.util.StickerSettings;
import droid.quickgrid.newsticker.view.PagerSlidingTabStrip;

/**
 * Pager adapter with one sticker page per banner.
 */
public class StickerPagerAdapter extends SwitchableFragmentAdapter implements PagerSlidingTabStrip.IconTabProvider {
    private Context context;
    private BannerStickerList stickerList;
    private StickerFragment.OnStickerSelectedListener selectedListener;
    private StickerFragment stickerFragment;

    public StickerPagerAdapter(FragmentManager fragManager, Context context) {
        super(fragManager);
        this.context = context;
        // No DIY banner is listed. The history banner comes first when history stickers exist.
        stickerList = new BannerStickerList(context, false, true);
    }

    @Override
    public Bitmap getPageIconBitmap(int position) {
        // The bitmap is loaded again on every call. Nothing is cached here.
        return stickerList.getItem(position).loadBitmap();
    }

    @Override
    public int getCount() {
        // The count equals the number of banners, so it includes the history banner when that
        // banner is listed.
        return stickerList != null ? stickerList.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        BannerSticker banner = (BannerSticker) stickerList.getItem(position);
        StickerTypeList source = new StickerTypeList(context, banner.getBannerType());
        // The field is overwritten on each call, so it tracks only the latest page built.
        stickerFragment = new StickerFragment();
        // Pages shown with three columns; their positions shift by one when the history banner is shown.
        int groupColumn = StickerSettings.getInstance(context).isHistoryEmpty() ? (position == 2
                || position == 3 || position == 4 || position == 0 || position == 6
                || position == 5 || position == 7 || position == 13 || position == 9) ? 3 : 4
                : (position == 3 || position == 5 || position == 6 || position == 1
                || position == 8 || position == 7 || position == 4 || position == 14
                || position == 10) ? 3 : 4;
        // For example, with empty history position 2 gets 3 columns and position 8 gets 4. With
        // history shown, position 3 gets 3 columns.
        stickerFragment.setStickerTypeList(source, groupColumn);
        stickerFragment.setOnStickerSelectedListener(selectedListener);
        return stickerFragment;
    }

    public void release() {
        // Only the last fragment created by getItem has its adapter released.
        if (null != stickerFragment) {
            stickerFragment.releaseAdapter();
            stickerFragment = null;
        }
    }

    /**
     * Set OnStickerSelectedListener.
     *
     * @param listener The StickerItem Selected listener.
     */
    public void setSelectedListener(StickerFragment.OnStickerSelectedListener listener) {
        this.selectedListener = listener;
        // Fragments built later get the listener in getItem, so only the latest existing one needs
        // it pushed here.
        if (null != stickerFragment) {
            stickerFragment.setOnStickerSelectedListener(listener);
        }
    }
}
