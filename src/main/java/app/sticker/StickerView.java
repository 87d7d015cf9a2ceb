/*
 * Hosts the sticker picker: it inflates its own layout, wires a StickerPagerAdapter to a ViewPager
 * and a tab strip, and shows a blurred background image. Picks from any page's fragment reach the
 * caller through setOnStickerPickListener, with the current page index added. The view needs a
 * BaseActivity as its context so it can use the fragment manager. Call release when done to free
 * the background bitmap, the pager adapter and the sticker image cache.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import lib.collage.base.activity.BaseActivity;
import app.core.graphics.bitmap.BitmapLoader;
import app.model.image.ImageItem;
import app.sticker.adapter.StickerPagerAdapter;
import app.core.sticker.util.ImageLoader;
import app.core.sticker.data.model.SimpleSticker;

import droid.quickgrid.lib.view.image.IgnoreRecycleImageView;
import droid.quickgrid.newsticker.view.PagerSlidingTabStrip;
import droid.quickgrid.quickgridcollage.R;

public class StickerView extends FrameLayout {
    private StickerPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private IgnoreRecycleImageView bgImage;
    private int currentPage;

    private FrameLayout backButton;
    private TextView titleView;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_sticker, this, true);
        backButton = (FrameLayout) findViewById(R.id.btn_back_sticker);
        bgImage = (IgnoreRecycleImageView) findViewById(R.id.sticker_bg);
        viewPager = (ViewPager) findViewById(R.id.sticker_pager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sticker_bar);
        tabStrip.setTabPaddingLeftRight(2);
        if(pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        // The cast in getBaseActivity fails unless the view's context is a BaseActivity, whose
        // support fragment manager hosts the page fragments.
        pagerAdapter = new StickerPagerAdapter(getBaseActivity().getSupportFragmentManager(), getBaseActivity());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Setting any click listener, even null, marks the view clickable, so taps on empty areas
        // are consumed instead of reaching the views behind it.
        setOnClickListener(null);
        loadBlurBackground();
        titleView = (TextView) findViewById(R.id.title_sticker);
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }

    public void setOnStickerPickListener(final OnStickerPickListener listener) {
        // Has no effect after release, because the pager adapter is then null.
        if(pagerAdapter != null) {
            pagerAdapter.setSelectedListener(new StickerFragment.OnStickerSelectedListener() {
                @Override
                public void onStickerSelected(ImageItem sticker, int position) {
                    // The page is read at tap time, and the sticker is cast to SimpleSticker, so
                    // every item shown must be a SimpleSticker.
                    currentPage = viewPager.getCurrentItem();
                    listener.onStickerPick((SimpleSticker) sticker, currentPage, position);
                }
            });
        }
    }

    public void release() {
        BitmapLoader.recycle(bgImage);
        if(pagerAdapter != null) {
            // Clearing the listener before releasing the adapter drops the adapter's reference to
            // the caller's listener.
            pagerAdapter.setSelectedListener(null);
            pagerAdapter.release();
            pagerAdapter = null;
        }
        ImageLoader.getInstance().clearCache();
    }

    public void loadBlurBackground() {
        // Passes the current image to BitmapLoader.recycle before loading the replacement from
        // assets.
        BitmapLoader.recycle(bgImage);
        Bitmap bitmap = BitmapLoader.loadAssetBitmap(getResources(), "bg/blur.jpg", 2);
        bgImage.setImageBitmap(bitmap);
    }

    public interface OnStickerPickListener {
        void onStickerPick(SimpleSticker sticker, int page, int position);

    }

    public void setBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setPagerItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }
}
