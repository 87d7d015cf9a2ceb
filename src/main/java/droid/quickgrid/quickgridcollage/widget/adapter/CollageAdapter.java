/*
 * Shows one thumbnail page per collage layout in a RecyclerView, marks the selected page and
 * reports taps by position. The constructor builds every page up front from each layout's cells,
 * and binding only moves those ready-made views into recycled frames, so page i always belongs to
 * layout i. setBitmaps fills cells and backgrounds from one shared list of source images. It keeps
 * the blurred backdrop and every loaded pattern so that release can recycle them, after which the
 * adapter reports no items.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.background.BackgroundCatalog;
import app.background.BaseBackground;
import app.core.graphics.bitmap.BitmapLoader;
import lib.android.base.bitmap.BitmapUtils;
import app.imageeffect.StackBlur;
import app.core.graphics.util.DensityUtil;
import droid.quickgrid.lib.collage.ItemConfig;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.widget.CollageIconView;

import java.util.ArrayList;
import java.util.List;

public class CollageAdapter extends RecyclerView.Adapter<CollageAdapter.PageHolder> {
    private List<CollageIconView> pageViews;
    private List<LayoutData> puzzles;
    /**
     * Blurred backdrop made from one source image and shared by every bordered page; it is rebuilt
     * only while null or recycled.
     */
    private Bitmap background;
    /**
     * Pattern bitmaps loaded for filled pages, kept so release can recycle them.
     */
    private List<Bitmap> patterns = new ArrayList<>();
    private int selectedIndex = 0;
    private OnPageClickListener listener;
    private Context context;

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    public CollageAdapter(Context context, List<LayoutData> puzzles) {
        new Handler();
        this.context = context;
        this.puzzles = puzzles;
        pageViews = new ArrayList<>();
        for (LayoutData puzzle : puzzles) {
            buildPage(puzzle);
        }
    }

    /**
     * Wraps a layout in a page view, adds each of its cells as children and appends the page,
     * keeping pages index-aligned with the layout list.
     */
    private void buildPage(LayoutData puzzle) {
        CollageIconView iconView = new CollageIconView(context);
        iconView.setLayoutParams(new ViewPager.LayoutParams());
        for (CollageItemView cell : puzzle.getCells()) {
            iconView.addView(cell);
        }
        iconView.setPuzzle(puzzle);
        pageViews.add(iconView);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, final int position) {
        FrameLayout layout = (FrameLayout) holder.itemView;
        // Each frame holds a single page, so the one from a prior binding is cleared before this
        // position's prebuilt view is added.
        layout.removeAllViews();
        CollageIconView iconView = pageViews.get(position);
        boolean isSelected = (position == selectedIndex);
        iconView.setSelected(isSelected);
        layout.addView(iconView);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPageClick(position);
                }
            }
        });
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout layout = new FrameLayout(context);
        // Frames are 70 dp wide on narrow screens and 100 dp otherwise, and fill the parent's
        // height.
        float size = MemoryUtils.isNarrowScreen() ? 70F : 100F;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(DensityUtil.dpToPx(context, size), ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        return new PageHolder(layout);
    }

    @Override
    public int getItemCount() {
        return pageViews.size();
    }

    /**
     * Frees what this adapter created or assigned: the backdrop, each pattern and the page views,
     * then sets every layout's cell images to null; with the page list cleared, getItemCount
     * returns zero.
     */
    public void release() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        for (Bitmap pattern : patterns) {
            if (pattern != null && !pattern.isRecycled()) {
                pattern.recycle();
            }
        }
        patterns.clear();
        for (CollageIconView iconView : pageViews) {
            iconView.removeAllViews();
            iconView.recycle();
        }
        pageViews.clear();
        for (LayoutData data : puzzles) {
            List<CollageItemView> items = data.getCells();
            for (CollageItemView item : items) {
                item.setImageBitmap(null);
            }
        }
    }

    @Override
    public void onViewRecycled(PageHolder holder) {
        ViewGroup layout = (ViewGroup) holder.itemView;
        // A view can have only one parent, so the page is detached here and a later bind can add
        // it to another frame.
        layout.removeAllViews();
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Walks the layouts in step with their pages, using puzzleNum as the shared index, and applies
     * the bordered backdrop, the filled pattern and the cell images drawn from buffers.
     */
    public void setBitmaps(List<Bitmap> buffers) {
        ScreenScale scaler = ScreenScale.getInstance();
        int puzzleNum = 0;
        for (LayoutData puzzle : puzzles) {
            ShapeOptions tag = puzzle.getExtras();
            // set bg-image
            if (tag != null && tag.isBordered()) {
                if (background == null || background.isRecycled()) {
                    // The tag's index is 1-based: index 1 selects buffers[0], while 0 or any index
                    // past the list leaves the backdrop unchanged.
                    int i = tag.getIndex() - 1;
                    if (buffers.size() > i && i >= 0) {
                        // The source is scaled to 256 by 256 and blurred with radius 10, and the
                        // result becomes the backdrop reused by later bordered pages.
                        int reqWidth = 256, reqHeight = 256;
                        Bitmap origBitmap = buffers.get(i);
                        if (origBitmap != null && !origBitmap.isRecycled()) {
                            Bitmap scaledBitmap = BitmapUtils.scale(origBitmap, reqWidth, reqHeight);
                            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                                int radius = 10;
                                boolean canReuse = true;
                                background = StackBlur.blur(scaledBitmap, radius, canReuse);
                                pageViews.get(puzzleNum).setBgBitmap(background);
                            }
                        }
                    }
                }
                // Runs for every bordered page, whether or not a backdrop was just made, so each
                // page gets the cached one.
                pageViews.get(puzzleNum).setBgBitmap(background);
            }
            // set bg-pattern
            if (tag != null && tag.isFilled() && puzzleNum < pageViews.size()) {
                BackgroundCatalog catalog = BackgroundCatalog.getInstance(context);
                BaseBackground bg = (BaseBackground) catalog.findById(tag.getName());
                Bitmap pattern = bg.loadBitmap();
                patterns.add(pattern);
                CollageIconView iconView = pageViews.get(puzzleNum);
                iconView.setBgBitmap(pattern);
                float padding = 2F;
                scaler.scaleValue(padding);
                iconView.setShadowVisibility(View.VISIBLE);
            }
            // set item-image
            int pos = 0;
            List<CollageItemView> items = puzzle.getCells();
            for (CollageItemView item : items) {
                ItemConfig config = item.getImageExtras();
                // A positive spacing pins the cell to buffers[spacing - 1], and zero or less takes
                // the next image in order. Example: cells with spacing 2, 0, 0 use buffers[1],
                // buffers[0] and buffers[1].
                int spacing = config.getSpacing() - 1;
                int index;
                if (spacing >= 0)
                    index = spacing;
                else
                    index = pos++;
                Bitmap bitmap = buffers.get(index);
                // isLocked flips the image horizontally and isVertical flips it vertically, and
                // both may apply.
                if (config.isLocked()) {
                    boolean enableAntialias = false;
                    bitmap = BitmapLoader.flipHorizontal(bitmap, enableAntialias);
                }
                if (config.isVertical()) {
                    boolean enableAntialias = false;
                    bitmap = BitmapLoader.flipVertical(bitmap, enableAntialias);
                }
                float rate = 1f;
                // Drawn at scale 1 with no matrix, then inset by 3 units passed through the screen
                // scaler.
                item.setImageBitmapWithMatrix(bitmap, null, rate, rate);
                float padding = 3f;
                item.setPaddingLayout(scaler.scaleValue(padding));
            }
            puzzleNum++;
        }
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        // Rebinds every page so that both the old and the new selection redraw.
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
