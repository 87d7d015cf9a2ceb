/*
 * Keeps a horizontal row of tab views in step with a ViewPager. setViewPager stores the pager,
 * registers a page listener and builds one tab per adapter page; buildTabs reads
 * pager.getAdapter() without a null check, so the adapter must be set first. As the pager scrolls,
 * the listener records the page index and fraction, centres that tab and triggers a redraw. onDraw
 * then paints an underline interpolated between that tab and the next, plus an optional red dot. A
 * tab click only asks the pager to change page, which drives the same listener.
 */
package droid.quickgrid.newsticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs, one per page of a ViewPager: an icon when the adapter is an
 * IconTabProvider, else the page title. It underlines the current page and can mark one tab
 * with a dot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; child i is the tab for page i, an indexing that onDraw and
     * the page listener both rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Page index and its 0..1 fraction toward the next page, as last reported by onPageScrolled;
     * onDraw interpolates the underline from these two values.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;
    /**
     * Index of the tab that gets the dot; -1, or any index outside the tab count, draws none.
     */
    private int dotsPosition = -1;
    /**
     * Left and right padding in px for each tab; it starts at 12dp and buildTabs reads it, so a
     * value set here also applies to tabs built later.
     */
    private int tabPadding;

    public interface IconTabProvider {
        Bitmap getPageIconBitmap(int position);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width when all the tabs together are
        // narrower.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this flag the underline and dot would never
        // be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabPadding = (int) (12 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.parseColor("#1DE9B6"));
        dotPaint.setColor(Color.RED);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Places the underline on the pager's current page before any scroll callback arrives.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        buildTabs();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        // Re-pads the existing tabs; vertical padding is forced to zero, as in buildTabs.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(paddingPx, 0, paddingPx, 0);
        }
    }

    /**
     * -1 removes the dot.
     */
    public void setDotsPosition(int position) {
        this.dotsPosition = position;
        invalidate();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // The adapter type decides between icon tabs and title tabs for the whole row, not per
            // page.
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setImageBitmap(((IconTabProvider) adapter).getPageIconBitmap(i));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextColor(Color.WHITE);
                tab = text;
            }
            // Copy of i captured by the click listener for this tab.
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip does not move its own underline here; that happens once the pager
                    // reports the scroll.
                    pager.setCurrentItem(position);
                }
            });
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Each tab is as wide as its content and as tall as the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is nothing to underline, and getChildAt(currentPosition) would be
        // null.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        // The underline slides between the current tab and the next one while a page is dragged.
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolates only while partly toward a tab that exists. Example: offset 0.25, current
        // tab 0..100, next tab 100..220 gives left 25 and right 130.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        // Underline is 3dp tall along the bottom edge of the strip.
        canvas.drawRect(left, height - 3 * density, right, height, indicatorPaint);
        // Out-of-range positions, the default -1 included, draw no dot.
        if (dotsPosition >= 0 && dotsPosition < tabsContainer.getChildCount()) {
            View dotted = tabsContainer.getChildAt(dotsPosition);
            float radius = 3 * density;
            // Dot of radius 3dp, centred 6dp left of the tab's right edge and 9dp below the top.
            canvas.drawCircle(dotted.getRight() - radius * 2, radius * 3, radius, dotPaint);
        }
    }

    /**
     * Only onPageScrolled drives the strip; page selection and scroll-state changes are ignored.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls so the tab's centre lines up with the strip's centre;
                // HorizontalScrollView clamps the value, so tabs near either end stay at the edge.
                scrollTo(tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2, 0);
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
