/*
 * Runs the template collage editor. It takes the image URIs from the launching intent, lays them
 * out with a JSON template, and lets the user switch templates, filter one cell or every cell, and
 * change background, padding, corners and shadow. The user can also add stickers and text, then
 * hand the rendered bitmap to the share screen. onCreate reads the intent and sizes the collage
 * area, onStart parses every template for the image count into list thumbnails and starts loading
 * the images, and the first onResume applies the chosen template through applyPuzzleState.
 * Bottom-bar tools open panels in secondaryMenu or contentLayout, and the nullable panel fields
 * double as open flags that the back key checks in a fixed order. Filtering is asynchronous: each
 * bitmap is reloaded from its original URI, filtered, swapped into its cell, and for whole-collage
 * work the next cell is posted on the handler.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import lib.collage.base.activity.BaseActivity;
import editor.lib.core.bitmap.BitmapLoadListener;
import app.core.graphics.bitmap.BitmapLoader;
import app.model.bitmap.batch.MultiBitmapLoader;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.core.gpu.filter.GpuFilterFactory;
import editor.lib.core.gpu.filter.group.GpuFilterGroup;
import editor.lib.core.gpu.filter.group.GpuFilter;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.filter.FilterProcessor;
import editor.lib.filter.res.FilterItem;
import base.lib.core.text.draw.TextDrawer;
import app.ui.dialog.ExitDialog;
import app.model.image.ImageItem;
import app.imagecache.ImageCache;
import app.core.graphics.util.DensityUtil;
import app.prefs.PrefUtil;
import app.sticker.StickerView;
import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import lib.kit.sticker.mode.SnapMode;
import app.core.sticker.util.StickerSettings;
import app.background.BackgroundCatalog;
import app.background.BaseBackground;
import lib.kit.media.res.TemplateInfo;
import lib.kit.media.res.TemplateRepository;
import app.bitmap.BatchLoader;
import app.bitmap.BitmapDecoder;

import droid.quickgrid.lib.collage.CollageView;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.layout.JsonLayoutBuilder;
import droid.quickgrid.lib.collage.layout.JsonPuzzleBuilder;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.lib.collage.layout.PuzzleJsonParser;
import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.lib.instatextview.textview.InstaTextViewSetup;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.share.ShareActivity;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;
import droid.quickgrid.quickgridcollage.view.ShareCallback;
import droid.quickgrid.quickgridcollage.widget.AdjustBarView;
import droid.quickgrid.quickgridcollage.widget.AdjustFilterView;
import droid.quickgrid.quickgridcollage.widget.BackSuperiorMenuView;
import droid.quickgrid.quickgridcollage.widget.BackgroundPickerView;
import droid.quickgrid.quickgridcollage.widget.BottomBarView;
import droid.quickgrid.quickgridcollage.widget.FilterBarView;
import droid.quickgrid.quickgridcollage.widget.SinglePicBar;
import droid.quickgrid.quickgridcollage.widget.adapter.BlurAdapter;
import droid.quickgrid.quickgridcollage.widget.adapter.CollageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity controlling template collage UI and interactions.
 */
public class TemplateCollageActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener,
        CollageAdapter.OnPageClickListener, BottomBarView.BottomBarListener, ShareCallback {
    /**
     * Request code for the system image picker opened by GalleryPickListener. onActivityResult
     * treats a result with this code as a new collage background, while request code 3 is the
     * in-app gallery that replaces the selected cell. It is a mutable static, so every instance of
     * the activity shares the same value.
     */
    public static int PICK_REQUEST_CODE = 6;
    private CollageOperationView collageView;
    private TextView appLogoText;
    private FrameLayout rootLayout;
    private FilterBarView filterBar;
    private AdjustFilterView adjustFilter;
    /**
     * Last filter chosen in the whole-collage filter bar. showFilterPanel preselects it whenever
     * that bar is rebuilt, so reopening the bar shows the current choice.
     */
    private GpuFilterType filterType = GpuFilterType.NOFILTER;
    private RelativeLayout secondaryMenu;
    /**
     * Latest strength slider value, written on every slider tick and read only when the drag ends.
     * A filter pass therefore runs once per release, not once per tick.
     */
    private int progress;
    private InstaTextView textEditor;

    /**
     * Created while the activity is constructed, so it belongs to the main thread. Delayed panel
     * animations, loading overlay toggles and each step of the per-cell filter chains are all
     * posted here.
     */
    Handler handler = new Handler();
    private InterstitialAd interstitialAd;

    private StickerView stickerPanel;
    /**
     * Index last tapped in the single-cell filter bar. The next tap is compared with it to tell a
     * new choice from a repeat.
     */
    private int filterIndex;
    /**
     * The same repeat-tap tracking for the whole-collage filter bar. It is kept apart from
     * filterIndex so that a tap in one bar never counts as a repeat in the other.
     */
    private int layoutFilterIndex;
    private FrameLayout contentLayout;
    private boolean isFunnyTemplate;
    private RecyclerView iconList;
    private BottomBarView bottomBar;
    private SinglePicBar singlePicBar;
    private BackgroundPickerView backgroundPicker;
    private AdjustBarView adjustBar;
    private CollageAdapter templateAdapter;
    /**
     * Chooses what the strength slider acts on. It is true after the FLITER tool opens the
     * whole-collage bar, false once a cell is selected, and refreshTemplate passes it on as
     * allFlag.
     */
    private boolean filterSelected;
    private int screenWidth;
    private int collageHeight;
    /**
     * imageNumber selects the list of templates in TemplateRepository, and templateNumber is the
     * index inside that list. onPageClick updates templateNumber.
     */
    private int imageNumber;
    private int templateNumber;
    private RelativeLayout toolLayout;
    private ArrayList<String> uriStrings;
    private ArrayList<Uri> imageUris;
    private BackSuperiorMenuView backMenu;
    private ArrayList<LayoutData> layoutList;
    /**
     * Value from MemoryUtils.calculateCacheSize. calcSampleSize divides it into the load size used
     * for the batch thumbnails and for picked backgrounds.
     */
    private int cacheSize;
    private FilterItem currentFilter;
    /**
     * True after a blur background is picked and false after a regular background item. While it
     * is true, showBlurPanel does not highlight the stored background resource.
     */
    private boolean backgroundChanged = false;
    /**
     * Set when a blur background is chosen and never cleared in this class. From then on
     * applyPuzzleState keeps the blur instead of loading the template's own background.
     */
    private boolean blurApplied = false;
    /**
     * Gates the one-time list setup in onStart and the first applyPuzzleState in onResume.
     * onResume clears it, so later starts and resumes skip both.
     */
    private boolean firstResume = true;
    /**
     * Sticker page the panel opens on. It starts at 1 when sticker history exists, then follows
     * the group of the last picked sticker.
     */
    private int pagerIndex;
    /**
     * Set once the shadow tool is used. From then on applyPuzzleState uses
     * BottomBarView.shadowDisabled instead of the template's own shadow flag.
     */
    private boolean shadowToggled = false;

    public TemplateCollageActivity() {
        SnapMode mode = SnapMode.SNAP;
    }

    /**
     * Builds the strength slider over the content only when none is attached, so a second call
     * while one is open does nothing.
     */
    private void showAdjustFilter() {
        if(adjustFilter == null) {
            adjustFilter = new AdjustFilterView(TemplateCollageActivity.this);
            adjustFilter.setVisibility(View.INVISIBLE);
            contentLayout.addView(adjustFilter);
            // The slider is added invisible and revealed 10 ms later. getHeight() returns 0 until
            // the view has been laid out, so the start offset is read inside the delayed post. The
            // slide then runs from one full height below to its place over 300 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustFilter.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(0f, 0f,
                            adjustFilter.getHeight(), 0f);
                    animation.setDuration(300);
                    adjustFilter.startAnimation(animation);
                }
            },10);
            adjustFilter.setOnProgressChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TemplateCollageActivity.this.progress = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // refreshTemplate shows the loading overlay and reapplies currentFilter at the
                    // stored strength. It targets one cell or all cells depending on
                    // filterSelected.
                    refreshTemplate(TemplateCollageActivity.this.progress, filterSelected);
                }
            });
            adjustFilter.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAdjustFilter();
                }
            });

        }
    }

    /**
     * Stores "1" under the given menu name in the "menu" preferences. checkMenuShown reads that
     * flag to tell a first use from later ones.
     */
    private void logMenuEvent(String name) {
        PrefUtil.putString(TemplateCollageActivity.this, "menu", name, "1");

    }

    /**
     * Places a single sticker, or each member of a group, around an anchor point. Both anchor
     * coordinates are half the screen width, so on a 1080-pixel-wide screen the anchor is (540,
     * 540) whatever the screen height.
     */
    private void addStickers(SimpleSticker item) {
        float centerX = DensityUtil.getScreenWidth(TemplateCollageActivity.this) / 2;
        float centerY = DensityUtil.getScreenWidth(TemplateCollageActivity.this) / 2;

        if (item instanceof GroupSticker) {
            List<SimpleSticker> items = ((GroupSticker) item).getItems();
            for (int i = 0; i < items.size(); i++) {
                SimpleSticker sticker = items.get(i);
                // Offsets from calcOffsetX and calcOffsetY spread up to four group members in a
                // two-by-two pattern. Every member from the fifth on gets offset 0 and lands on
                // the anchor.
                float x = centerX + calcOffsetX(i, items.size());
                float y = centerY + calcOffsetY(i, items.size());
                addSticker(sticker, x, y);
            }

        } else {
            addSticker(item, centerX, centerY);

        }
        // checkMenuShown returns true only the first time "addSticker" is seen in these
        // preferences. pagerIndex therefore moves one page further only once.
        if (checkMenuShown("addSticker")) {
            pagerIndex += 1;
        }
    }

    private void addSticker(SimpleSticker item, float x, float y) {
        collageView.addSticker(item.getBitmap(), x, y);
    }

    /**
     * Creates the sticker picker only when none is attached and opens it on pagerIndex. The
     * listener below closes the panel after each pick.
     */
    private void showStickerPanel() {
        if (stickerPanel == null) {
            stickerPanel = new StickerView(TemplateCollageActivity.this);
            contentLayout.addView(stickerPanel);
            stickerPanel.setTitleTypeface(CollageQuickApplication.gothamFont);
            stickerPanel.setPagerItem(pagerIndex);
            stickerPanel.setOnStickerPickListener(new StickerView.OnStickerPickListener() {
                @Override
                public void onStickerPick(SimpleSticker item, int groupIndex, int itemIndex) {
                    // The picked group becomes the page to reopen next time. On the very first
                    // sticker, addStickers then adds one to it.
                    TemplateCollageActivity.this.pagerIndex = groupIndex;
                    addStickers(item);
                    // The pick is added to the sticker history and saved before the panel is torn
                    // down. reload runs after hideStickerPanel, so the settings are read again
                    // once the panel is released.
                    StickerSettings.getInstance(getApplication()).addSticker(item);
                    StickerSettings.getInstance(TemplateCollageActivity.this).save();
                    hideStickerPanel();
                    StickerSettings.getInstance(TemplateCollageActivity.this).reload();
                }
            });
            stickerPanel.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideStickerPanel();
                }
            });
        }
    }

    /**
     * Detaches and releases the panel, then clears the field. The back key and showStickerPanel
     * use that field as the open flag.
     */
    private void hideStickerPanel() {
        if (stickerPanel != null) {
            contentLayout.removeView(stickerPanel);
            stickerPanel.release();
            stickerPanel = null;
        }
    }

    /**
     * Applies the given filter at the given strength to the selected image, or to every cell in turn.
     */
    final void applyTemplateImages(final int progress, final List<CollageItemView> viewList, final int index,
        final boolean allFlag, final GpuFilterType type) {
        // A fresh group is built on every call, including each recursive step. Every cell
        // therefore gets nodes mixed at the progress passed in.
        final GpuFilterGroup chain = new GpuFilterGroup();
        // Copy the filter's nodes into a new chain, each with the chosen strength.
        final GpuFilterGroup filterGroup = (GpuFilterGroup) GpuFilterFactory.createFilter(this, type);
        List<GpuFilter> list = filterGroup.getFilters();
        for (GpuFilter node : list) {
            // interpolate maps the 0–100 slider onto a 0–1 mix. For example, progress 75 gives 0 +
            // 1 × 75 / 100 = 0.75 for each node.
            node.setMix(interpolate(progress, 0f, 1f));
            chain.addFilter(node);
        }

        // Apply to the currently selected image instead of the whole puzzle.
        if (!allFlag) {
            // Single-cell path: only the selected cell is refiltered. With no selection, the
            // overlay shown by refreshTemplate is hidden and nothing runs.
            final CollageItemView selected = collageView.getSelectedLayout().getSelectedImageLayout();
            if (selected == null) {
                hideLoading();
                return;
            }
            int size = selected.getImageSize();
            // The source is reloaded from the cell's original URI at the cell's image size. The
            // strength is thus applied to unfiltered pixels and does not stack on an earlier
            // result.
            BitmapLoader.load(this, selected.getOriImageUri(), size, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    FilterProcessor.applyFilterGroup(bitmap, chain, new FilterResultCallback());
                }

                class FilterResultCallback implements FilterResultListener {
                    @Override
                    public void onFilterResult(Bitmap bitmap) {
                        // The old bitmap is detached from the view before it is recycled, so the
                        // view never holds a recycled bitmap. The cell's current display matrix is
                        // passed back in with the new bitmap.
                        Bitmap oldBitmap = selected.getBitmap();
                        selected.setImageBitmap(null);
                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            oldBitmap.recycle();
                        }
                        selected.setImageBitmapWithMatrix(bitmap, selected.getDisplayMatrix(), 1.0f, 4.0f);
                        hideLoading();

                    }
                }
            });
            // Returns so a single-cell request never reaches the whole-collage path.
            return;
        }

        // Process each image cell and then hide loading overlay.
        if (viewList != null && index < viewList.size()) {
            final CollageItemView view = viewList.get(index);
            // A null cell returns here, and the cells after it are left as they are.
            if (view == null) {
                return;
            }
            int size = view.getImageSize();
            BitmapLoader.load(this, view.getOriImageUri(), size, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    FilterProcessor.applyFilterGroup(bitmap, chain, new StickerResultCallback());
                }

                class StickerResultCallback implements FilterResultListener {
                    @Override
                    public void onFilterResult(Bitmap bitmap) {
                        Bitmap oldBitmap = view.getBitmap();
                        view.setImageBitmap(null);
                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            oldBitmap.recycle();
                        }
                        view.setImageBitmapWithMatrix(bitmap, view.getDisplayMatrix(), 1.0f, 4.0f);

                        // The next cell starts only after this cell's result is in, posted 4 ms
                        // later on the handler. One cell is processed at a time, and each step
                        // starts from the message loop rather than inside the previous callback.
                        handler.postDelayed(new NextImageRunnable(), 4);
                    }

                    class NextImageRunnable implements Runnable {
                        @Override
                        public void run() {
                            applyTemplateImages(progress, viewList, index + 1, allFlag, type);
                        }
                    }
                }
            });
        } else {
            hideLoading();

        }


    }

    /**
     * Refreshes the current template by reapplying a filter chain.
     * @param progress filter intensity
     * @param allFlag true to apply to whole template
     */
    private void refreshTemplate(int progress, boolean allFlag) {
        showLoading();
        // currentFilter is always set before this runs, because showAdjustFilter is only called
        // from the filter listeners after they assign it.
        GpuFilterType type = currentFilter.getFilterType();
        // The full cell list is passed even for a single-cell run; applyTemplateImages ignores it
        // when allFlag is false. The overlay shown just above is hidden by applyTemplateImages
        // when its work ends.
        List<CollageItemView> itemList = collageView.getPuzzle().getCells();
        applyTemplateImages(progress, itemList, 0, allFlag, type);
    }

    private void hideAdjustFilter() {
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, adjustFilter.getHeight());
        animation.setDuration(300);
        adjustFilter.startAnimation(animation);
        // Removal waits the same 300 ms as the slide-out, so the view is not detached
        // mid-animation. Clearing adjustFilter lets showAdjustFilter build a new one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.removeView(adjustFilter);
                adjustFilter = null;
            }
        }, 300);
    }

    /**
     * Creates a new interstitial and starts loading it. showInterstitialAd shows it only once it
     * reports loaded, and the back key calls this again after showing one so a later ad can load.
     */
    private void loadAds() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.full));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);


        } catch (Exception e) {

        }
    }

    /**
     * Builds the padding and corner bar only when none is attached, clearing the other bottom
     * panels first.
     */
    private void showAdjustPanel() {

        if(adjustBar == null) {
            hideBottomPanels();
            adjustBar = new AdjustBarView(TemplateCollageActivity.this);
            adjustBar.setAdjustBarProgressListener(new AdjustBarListener());
            // Slider positions are the inverse of AdjustBarListener. Padding 8 shows as 8 / 0.4 =
            // 20 and corner round 0.25 shows as 0.25 × 200 = 50; the casts truncate toward zero.
            adjustBar.setSeekBarInProgress((int)(collageView.getPaddingLayout()/0.4f));
            adjustBar.setSeekRoundBarProgress((int)(collageView.getLayoutRound() * 200F));
            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.gallery_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(animation);
            // paddingEnabled is read straight from the collage view, so the padding switch starts
            // in the view's current state.
            adjustBar.setSelectPaddingModel(this.collageView.paddingEnabled);
            secondaryMenu.addView(adjustBar);

        }
    }

    /**
     * Builds the background picker only when none is attached, after clearing the other panels.
     * Its listeners update the collage and the two background flags.
     */
    private void showBlurPanel() {

        if (backgroundPicker == null) {
            hideBottomPanels();
            backgroundPicker = new BackgroundPickerView(getApplicationContext(), collageView.getPuzzle());
            backgroundPicker.setOnGalleryClickListener(new GalleryPickListener());
            backgroundPicker.setClickBlurListener(new BlurAdapter.OnBgSelectListener() {
                @Override
                public void onUriSelected(Uri uri) {
                    collageView.setBlurBackground(uri);
                    blurApplied = true;
                    backgroundChanged = true;
                }
            });
            backgroundPicker.setLoadingListener(new CollageOperationView.LoadingListener() {
                @Override
                public void onLoadingFinished() {
                    // Loading callbacks are posted to the handler, so the overlay is toggled on
                    // the main thread whichever thread the picker reports from.
                    handler.post(new HideLoadingRunnable());
                }

                @Override
                public void onLoadingStarted() {
                    handler.post(new ShowLoadingRunnable());
                }
                class HideLoadingRunnable implements Runnable {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }

                class ShowLoadingRunnable implements Runnable {
                    @Override
                    public void run() {
                        showLoading();
                    }
                }

            });
            backgroundPicker.setBgItemClickListener(new BackgroundPickerView.BgItemClickListener() {
                @Override
                public void onItemSelected(BaseBackground item) {
                    // A regular background clears backgroundChanged but leaves blurApplied as it
                    // was.
                    collageView.setBackground(item);
                    backgroundChanged = false;

                }

            });
            backgroundPicker.setOnShowListListener(new BackgroundPickerView.ShowListListener() {
                @Override
                public void onShow() {
                    // Each show event toggles the back bar: it is added when absent and removed
                    // when present.
                    toggleBackPanel();
                }
            });
            if (!backgroundChanged) {
                // The current background resource is highlighted only when the last pick was not a
                // blur.
                backgroundPicker.setSelectRes(collageView.getBackgroundRes());
            }
            secondaryMenu.addView(backgroundPicker);

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.gallery_anim);
            backgroundPicker.clearAnimation();
            backgroundPicker.startAnimation(animation);
        }

    }

    /**
     * Opens the system picker for any image type; a failure to start it is printed and nothing
     * else changes. onActivityResult then loads the chosen image as the collage background.
     */
    class GalleryPickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts raw slider integers into collage units. Corner value 50 becomes 50 / 200 = 0.25,
     * and padding value 20 becomes 20 × 0.4 = 8, mirroring the conversion in showAdjustPanel.
     */
    class AdjustBarListener implements AdjustBarView.AdjustBarListener {

        @Override
        public void onCornerChanged(int value) {
            collageView.setLayoutRound(value / 200F);

        }

        @Override
        public void onPaddingModelChanged(boolean enabled) {
            if (enabled) {
                collageView.enablePadding();
            } else {
                collageView.disablePadding();
            }
        }

        @Override
        public void onPaddingChanged(int value) {
            collageView.setAllpadding(value * 0.4f);
        }
    }

    /**
     * Applies fixed dp sizes and is called by bindViews only on narrow screens. It sets a 38 dp
     * top bar and bottom tool strip, an 86 dp secondary menu 38 dp above the bottom, and a 50 dp
     * ad row under the top bar. The collage area is inset 86 dp from the top and 122 dp from the
     * bottom.
     */
    private void layoutViews() {

        appLogoText.setTextSize(14);

        RelativeLayout.LayoutParams secondMenuParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(TemplateCollageActivity.this, 86));
        secondMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);//align to parent bottom
        secondMenuParams.bottomMargin = DensityUtil.dpToPx(TemplateCollageActivity.this, 38);
        secondaryMenu.setLayoutParams(secondMenuParams);

        findViewById(R.id.square_top_bar).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(TemplateCollageActivity.this, 38)));

        RelativeLayout.LayoutParams tLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(TemplateCollageActivity.this, 38));
        tLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);//align to parent bottom
        toolLayout.setLayoutParams(tLayoutParams);

        findViewById(R.id.btn_back).setLayoutParams(
                new LinearLayout.LayoutParams(DensityUtil.dpToPx(TemplateCollageActivity.this, 50), DensityUtil.dpToPx(TemplateCollageActivity.this, 38)));

        View shareView = findViewById(R.id.btn_share);

        // The share button gets FrameLayout params with right gravity, which its parent in the
        // layout is expected to accept.
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(TemplateCollageActivity.this, 50), DensityUtil.dpToPx(TemplateCollageActivity.this, 38));
        fparams.gravity = Gravity.RIGHT;
        shareView.setLayoutParams(fparams);

        View bottomAdLayout = findViewById(R.id.collage_ad);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(TemplateCollageActivity.this, 50));
        adParams.topMargin = DensityUtil.dpToPx(this, 38);

        bottomAdLayout.setLayoutParams(adParams);


        View rootLayout = findViewById(R.id.collage_layout);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayoutParams.bottomMargin = DensityUtil.dpToPx(this, 122);
        rootLayoutParams.topMargin = DensityUtil.dpToPx(this, 86);
        rootLayout.setLayoutParams(rootLayoutParams);


    }

    /**
     * Hides the template list and removes the adjust, filter and background panels, releasing the
     * filter and background views and clearing their fields. The sticker panel, single-picture bar
     * and bottom bar are not touched.
     */
    private void hideBottomPanels() {
        if (iconList.getVisibility() == View.VISIBLE) {
            iconList.setVisibility(View.GONE);
        }
        if (adjustBar != null) {

            // The hide animation is only set, not started, and the view is removed in the same
            // call.
            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.hide_bar_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(animation);

            secondaryMenu.removeView(adjustBar);
            adjustBar = null;
        }
        if (filterBar != null) {

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.hide_bar_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(animation);

            secondaryMenu.removeView(filterBar);
            filterBar.release();
            filterBar = null;
        }
        if (backgroundPicker != null) {

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.hide_bar_anim);
            backgroundPicker.clearAnimation();
            backgroundPicker.setAnimation(animation);

            secondaryMenu.removeView(backgroundPicker);
            backgroundPicker.releaseAll();
            backgroundPicker = null;
        }

    }

    /**
     * Returns to the collage-level tools. It shows the template list, drops the single-picture bar
     * and its filter bar, resets the layout, shows the stickers again and attaches a new bottom
     * bar.
     */
    private void showMainMenu() {

        if (iconList != null) {

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.gallery_anim);
            iconList.clearAnimation();
            iconList.setAnimation(animation);

            iconList.setVisibility(View.VISIBLE);

        }
        if (singlePicBar != null) {

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(animation);

            toolLayout.removeView(singlePicBar);
            singlePicBar = null;
        }
        if (filterBar != null) {

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.hide_bar_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(animation);

            secondaryMenu.removeView(filterBar);
            filterBar.release();
            filterBar = null;
        }

        collageView.resetLayout();
        collageView.showStickers();

        // A new bar is created on every call. showSinglePicMenu removes the previous bar before
        // adding its own, so the two bars take turns in toolLayout.
        bottomBar = new BottomBarView(this);
        bottomBar.setBottomBarListener(this);
        toolLayout.addView(bottomBar);


    }


    /**
     * Routes each bottom-bar tool to its panel. Most panel builders clear the other bottom panels
     * first, so one secondary panel is shown at a time.
     */
    @Override
    public void onToolSelected(BottomBarView.BottomBarItem item) {

        if (item == BottomBarView.BottomBarItem.TEMPLATE) {

            // The template list is shown only when it is gone; tapping TEMPLATE while the list is
            // visible changes nothing.
            if (iconList.getVisibility() == View.GONE) {
                hideBottomPanels();
                Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.gallery_anim);
                iconList.clearAnimation();
                iconList.setAnimation(animation);

                iconList.setVisibility(View.VISIBLE);

            }


        } else if (item == BottomBarView.BottomBarItem.ADJUST) {
            showAdjustPanel();
        } else if (item == BottomBarView.BottomBarItem.BLUR) {
            showBlurPanel();
        } else if (item == BottomBarView.BottomBarItem.SCALE) {

        } else if (item == BottomBarView.BottomBarItem.STICKER) {
            showStickerPanel();

        } else if (item == BottomBarView.BottomBarItem.FLITER) {
            // filterSelected is set before the panel opens, so a strength slider opened from this
            // bar applies to every cell.
            filterSelected = true;

            showFilterPanel();
        } else if (item == BottomBarView.BottomBarItem.FONT) {
            showTextEditor();
        } else if (item == BottomBarView.BottomBarItem.SHADOW) {
            // The shadow flips relative to the view's current state. shadowToggled then makes
            // applyPuzzleState stop reading the template's own setting.
            collageView.setShadow(!collageView.isShadow());
            shadowToggled = true;
        }

    }

    /**
     * Handles the filter bar for one selected cell. A new index refilters that cell from its
     * original image at full strength, and tapping the same non-zero index again opens the
     * strength slider instead.
     */
    protected class FilterItemListener implements FilterBarView.FilterSelectListener {

        @Override
        public void onFilterSelected(ImageItem item, String accessKey, int itemCount,
                                     final int index) {
            // Index 0 closes an open strength slider and never opens one, because the repeat test
            // below needs a non-zero index.
            if (index == 0 && adjustFilter != null) {
                hideAdjustFilter();
            }
            final FilterItem filterItem = (FilterItem) item;
            currentFilter = filterItem;
            // previousIndex keeps the previous selection. After the assignment, the test below is
            // true only when the same non-zero item is tapped again. That repeat tap opens the
            // strength bar instead of filtering again.
            final int previousIndex = filterIndex;
            filterIndex = index;


            if (index != 0 && filterIndex == previousIndex) {
                if (adjustFilter == null) {
                    showAdjustFilter();
                }
                return;
            }
            // The filter reruns from the cell's original URI. The cell records its GPU filter
            // type, so showSinglePicMenu can preselect it when the cell is selected again.
            final CollageItemView selected = collageView.getSelectedLayout().getSelectedImageLayout();
            if (selected == null) {
                return;
            }
            showLoading();
            BitmapLoader.load(TemplateCollageActivity.this, selected.getOriImageUri(),
                selected.getImageSize(), new BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap) {
                        FilterProcessor.applyFilter(TemplateCollageActivity.this, bitmap,
                            filterItem.getFilterType(),
                            new FilterResultListener() {
                                @Override
                                public void onFilterResult(Bitmap bitmap) {
                                    Bitmap oldBitmap = selected.getBitmap();
                                    selected.setImageBitmap(null);
                                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                        oldBitmap.recycle();
                                    }
                                    selected.setImageBitmapWithMatrix(bitmap, selected.getDisplayMatrix(), 1.0f, 4.0f);
                                    selected.setGpuFilterType(filterItem.getFilterType());

                                    hideLoading();

                                }
                            });
                    }
                });

        }

    }

    /**
     * Opens the whole-collage filter bar only when none is attached. The bar's previews come from
     * the first picked image.
     */
    private void showFilterPanel() {
        if (filterBar == null) {
            hideBottomPanels();
            // Needs at least one image in imageUris. The 400-size thumbnail is recycled as soon as
            // the bar's constructor returns.
            final Bitmap thumb = BitmapDecoder.decode(TemplateCollageActivity.this, imageUris.get(0), 400);
            filterBar = new FilterBarView(TemplateCollageActivity.this, thumb);
            if (thumb != null && !thumb.isRecycled()) {
                thumb.recycle();
            }
            filterBar.setListener(new LayoutFilterListener());
            secondaryMenu.addView(filterBar);

            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.gallery_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(animation);

            // Preselects the filter last applied to the whole collage.
            filterBar.selectItem(filterType);
        }

    }

    /**
     * Whole-collage counterpart of FilterItemListener. A new index filters every cell in order
     * through applyFilterChain, and a repeated non-zero index opens the strength slider.
     */
    protected class LayoutFilterListener implements FilterBarView.FilterSelectListener {

        @Override
        public void onFilterSelected(ImageItem item, String accessKey, int itemCount,
                                     final int index) {
            if (index == 0 && adjustFilter != null) {
                hideAdjustFilter();
            }
            final FilterItem filterItem = (FilterItem) item;
            currentFilter = filterItem;
            final int previousIndex = layoutFilterIndex;
            layoutFilterIndex = index;

            if (index != 0 && layoutFilterIndex == previousIndex) {
                if (adjustFilter == null) {
                    showAdjustFilter();
                }
                return;
            }
            // The overlay shown here is hidden by applyFilterChain once its index passes the last
            // cell.
            List<CollageItemView> itemList = collageView.getPuzzle().getCells();
            if (itemList != null) {
                if (item != null) {
                    showLoading();
                    applyFilterChain(itemList, 0, filterItem);
                }

            }

            // Remembered for preselection when the bar is rebuilt. Repeat taps return earlier and
            // keep the value already stored.
            if (item instanceof FilterItem) {
                filterType = filterItem.getFilterType();
            }
        }

    }

    /**
     * Sequentially applies a filter to each image cell.
     */
    final void applyFilterChain(final List<CollageItemView> viewList,
                                final int index, final FilterItem filterItem) {
        // The recursion ends when index reaches the list size. For 4 cells, indices 0 to 3 are
        // filtered and the call with 4 hides the overlay.
        if (viewList != null && index < viewList.size()) {
            final CollageItemView view = viewList.get(index);
            if (view == null) {
                return;
            }
            int size = view.getImageSize();
            BitmapLoader.load(TemplateCollageActivity.this, view.getOriImageUri(),
                    size, new BitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            FilterProcessor.applyFilter(TemplateCollageActivity.this, bitmap,
                                filterItem.getFilterType(),
                                new FilterResultListener() {
                                    @Override
                                    public void onFilterResult(Bitmap filtered) {
                                        Bitmap oldBitmap = view.getBitmap();
                                        view.setImageBitmap(null);
                                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                            oldBitmap.recycle();
                                        }
                                        view.setImageBitmapWithMatrix(filtered, view.getDisplayMatrix(), 1.0f, 4.0f);
                                        // Each cell records the applied type, which
                                        // showSinglePicMenu uses to preselect that cell's filter.
                                        view.setGpuFilterType(filterItem.getFilterType());

                                        // The next cell is posted 4 ms after this result, so the
                                        // cells are filtered strictly one after another.
                                        handler.postDelayed(new NextStepRunnable(), 4);
                                    }

                                    class NextStepRunnable implements Runnable {
                                        @Override
                                        public void run() {
                                            applyFilterChain(viewList, index + 1, filterItem);
                                        }
                                    }
                                });

                        }
                    });
        } else {
            hideLoading();

        }

    }

    /**
     * Adds the back bar to toolLayout when absent and removes it otherwise. The field is the open
     * flag that the back key checks.
     */
    private void toggleBackPanel() {
        if (backMenu == null) {
            backMenu = new BackSuperiorMenuView(this);
            backMenu.setOnBackMenuBarListener(new BackSuperiorMenuView.OnBackMenuBarListener() {
                @Override
                public void onBack() {
                    // Going back first returns the picker to its type list, then removes the bar
                    // through the same toggle.
                    if (backgroundPicker != null) {
                        backgroundPicker.showType();
                    }
                    toggleBackPanel();
                }
            });
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            backMenu.clearAnimation();
            backMenu.startAnimation(animation);
            toolLayout.addView(backMenu);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
        backMenu.clearAnimation();
        backMenu.startAnimation(animation);
        toolLayout.removeView(backMenu);
        backMenu = null;
    }

    private void logMenuClick(View view, String menuName) {
    }

    /**
     * Starts the in-app gallery with request code 3. For that code, onActivityResult reads
     * "select_single_result_key" and hands the URI to loadPickedImage.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 3);
        startActivityForResult(intent, 3);
    }

    /**
     * Switches to the per-cell tools when a cell is selected. It removes the bottom bar, replaces
     * any single-picture bar and builds a filter bar for the selected image.
     */
    private void showSinglePicMenu() {
        boolean firstSinglePic;
        if (bottomBar != null) {
            toolLayout.removeView(bottomBar);
            bottomBar = null;
        }
        // firstSinglePic is true only when no single-picture bar was attached. The entry
        // animations and hiding the sticker bar then happen on first entry, not each time the
        // selection moves to another cell.
        if (singlePicBar != null) {
            toolLayout.removeView(singlePicBar);
            singlePicBar = null;
            firstSinglePic = false;
        } else {
            firstSinglePic = true;
        }
        hideBottomPanels();
        singlePicBar = new SinglePicBar(this);
        singlePicBar.setSinglePicListener(new SinglePicBar.SinglePicListener() {
            @Override
            public void onAction(SinglePicBar.SinglePicAction action) {

                // Every action works on the selected cell through collageView. BREAK resets the
                // layout and returns to the main menu, and REPLACE opens the in-app gallery.
                switch (action) {

                    case RIGHT:
                        collageView.nudgeSelected(CollageView.Direction.RIGHT);
                        break;
                    case LEFT:
                        collageView.nudgeSelected(CollageView.Direction.LEFT);

                        break;
                    case BOTTOM:
                        collageView.nudgeSelected(CollageView.Direction.BOTTOM);

                        break;
                    case TOP:
                        collageView.nudgeSelected(CollageView.Direction.TOP);
                        break;
                    case BREAK:
                        collageView.resetLayout();
                        showMainMenu();
                        break;
                    case ZOOM_OUT:
                        collageView.zoomOutSelected();
                        break;
                    case ZOOM_IN:
                        collageView.zoomInSelected();
                        break;
                    case CIRCULAR:
                        collageView.toggleSelectedCircular();
                        break;
                    case ROTATE:
                        collageView.rotateSelected();
                        break;
                    case MIRROR:
                        collageView.mirrorSelected();
                        break;
                    case FLIP:
                        collageView.flipSelected();
                        break;
                    case REPLACE:
                        openGalleryPicker();
                        break;
                }

            }
        });

        if (firstSinglePic) {
            Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.up_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(animation);
        }

        toolLayout.addView(singlePicBar);

        // Any previous filter bar is released first, so secondaryMenu holds at most one.
        if (filterBar != null) {
            secondaryMenu.removeView(filterBar);
            filterBar.release();
            filterBar = null;
        }
        final CollageItemView selected = collageView.getSelectedLayout().getSelectedImageLayout();
        if (selected != null && selected.getOriImageUri() != null) {

            // Decoded at 300 for the previews and recycled once the bar is built. This step is
            // skipped when the cell has no original URI.
            Bitmap thumb = BitmapDecoder.decode(this, selected.getOriImageUri(), 300);
            filterBar = new FilterBarView(this, thumb);
            if (thumb != null && !thumb.isRecycled()) {
                thumb.recycle();
            }
            filterBar.setListener(new FilterItemListener());
            secondaryMenu.addView(filterBar);

            if (firstSinglePic) {
                Animation animation= AnimationUtils.loadAnimation(TemplateCollageActivity.this, R.anim.gallery_anim);
                filterBar.clearAnimation();
                filterBar.setAnimation(animation);
            }

            // Preselects the filter type the cell recorded when it was last filtered.
            filterBar.selectItem(selected.getGpuFilterType());

        }

        if (firstSinglePic) {
            collageView.hideStickerBar();
        }

    }

    /**
     * Horizontal offset of a group member. Indices 1 and 3 move a quarter of the screen width
     * right, and index 2 moves an eighth right in a group of three but 0 in a group of four or
     * more; every other index gets 0. At width 1080, index 1 gives 270 and index 2 in a group of
     * three gives 135.
     */
    private int calcOffsetX(int index, int size) {
        switch (index) {
            case 1:
                return DensityUtil.getScreenWidth(TemplateCollageActivity.this) / 4;
            case 2:
                if(size>3)
                    return 0;
                return DensityUtil.getScreenWidth(TemplateCollageActivity.this) / 8;
            case 3:
                return DensityUtil.getScreenWidth(TemplateCollageActivity.this) / 4;
            default:
                return 0;
        }


    }

    /**
     * Members 2 and 3 move a sixth of the screen width down, 180 at width 1080, while the others
     * stay on the anchor row. Combined with calcOffsetX, a group of four lands at (0,0), (270,0),
     * (0,180) and (270,180).
     */
    private int calcOffsetY(int index, int size) {
        switch (index) {
            case 2:
            case 3:
                return DensityUtil.getScreenWidth(TemplateCollageActivity.this) / 6;
            default:
                return 0;
        }
    }

    /**
     * Asks before leaving. OK sets RESULT_CANCELED, finishes, dismisses the dialog and then shows
     * a loaded interstitial; cancel only dismisses. The dialog is shown before its title and
     * buttons are set.
     */
    protected void confirmExit() {
        final ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setTitle(R.string.dialog_message, CollageQuickApplication.gothamFont);
        dialog.setOkButton(R.string.dialog_ok, CollageQuickApplication.gothamFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                TemplateCollageActivity.this.finish();
                dialog.dismiss();
                showInterstitialAd();
            }
        });
        dialog.setCancelButton(R.string.dialog_cancel, CollageQuickApplication.gothamFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Shows the interstitial only if it has finished loading; any exception from the ad calls is
     * swallowed.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Splits size across count images, then divides by 3 for four or more images and by 5 for
     * fewer, using integer division at each step. Size 1200 with count 4 gives 300, then 100;
     * count 2 gives 600, then 120. count must be non-zero.
     */
    public int calcSampleSize(int size, int count) {
        int temp = size / count;
        if (count >= 4) {
            temp /= 3;
        } else {
            temp /= 5;
        }
        return temp;
    }

    /**
     * Posts creation of a new text editor over the root layout. The collage surface is hidden
     * while the editor is open, and onFinish only removes the editor.
     */
    public void showTextEditor() {
        // A local handler bound to the calling thread's looper is used here instead of the field.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                textEditor = new InstaTextView(TemplateCollageActivity.this.
                    getApplicationContext());
                textEditor.setFinishEditTextCall(new FinishEditHandler());
                rootLayout.addView(textEditor);
                textEditor.init();
                textEditor.getShowTextView()
                    .setStickerCanvasView(collageView.getSurfaceView());
                textEditor.getShowTextView().setIsTouchResult(true);
                // The surface is hidden after the editor is linked to it as its sticker canvas.
                collageView.getSurfaceView().setVisibility(View.INVISIBLE);
            }

            class FinishEditHandler implements InstaTextView.FinishEditCallback {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    rootLayout.removeView(textEditor);
                    textEditor = null;

                }

            }
        });
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * Opens the editor on an existing text sticker's drawer. On finish, the editor is removed and
     * collageView.restoreTextSticker is called before the field is cleared.
     */
    @Override
    public void onEditTextSticker(final TextDrawer textDrawer) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                textEditor = new InstaTextView(TemplateCollageActivity.this.
                        getApplicationContext());
                textEditor.setFinishEditTextCall(new FinishEditHandler());
                rootLayout.addView(textEditor);
                textEditor.setTextDrawer(textDrawer);
                textEditor.getShowTextView()
                        .setStickerCanvasView(collageView.getSurfaceView());
                collageView.getSurfaceView().setVisibility(View.INVISIBLE);



            }
            class FinishEditHandler implements InstaTextView.FinishEditCallback {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    rootLayout.removeView(textEditor);
                    collageView.restoreTextSticker();
                    textEditor = null;


                }
            }
        });
    }


    /**
     * Binds UI views and initializes listeners.
     */
    private void bindViews() {

        // Order matters: rootLayout and contentLayout are looked up before any panel is added to
        // them. collageView's listeners are set before onResume applies the first template.
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);


        collageView = (CollageOperationView) findViewById(R.id.collage_operation);
        // The activity registers itself as the text-sticker interface, and onEditTextSticker is
        // its entry point.
        collageView.setTextStickerInterface(this);
        collageView.setSelectedEditListener(new SelectedEditListener());
        collageView.setCollageLoadingListener(new CollageLoadingListener());
        toolLayout = (RelativeLayout) findViewById(R.id.toor_layout);
        secondaryMenu = findViewById(R.id.secondary_menu);

        // The first bottom bar; showMainMenu creates the later ones.
        bottomBar = new BottomBarView(this);
        bottomBar.setBottomBarListener(this);
        toolLayout.addView(bottomBar);


        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(new BackClickListener());

        View shareView = findViewById(R.id.btn_share);
        shareView.setOnClickListener(new ShareClickListener());


        appLogoText = findViewById(R.id.app_logo_txt);
        appLogoText.setTypeface(CollageQuickApplication.gothamFont);

        iconList = (RecyclerView) findViewById(R.id.icon_list_view);
        // Only narrow screens get the fixed sizes from layoutViews; other screens keep the XML
        // layout.
        if (MemoryUtils.isNarrowScreen()) {
            layoutViews();
        }

    }

    /**
     * Returns true and records the name the first time it sees that name. Afterwards the stored
     * "1" makes it return false, so for "addSticker" the first call gives true and every later
     * call gives false.
     */
    private boolean checkMenuShown(String menuName) {
        String show = PrefUtil.getString(TemplateCollageActivity.this, "menu", menuName);
        if ("1".equals(show)) {
            return false;
        } else {
            logMenuEvent(menuName);
            return true;
        }

    }

    /**
     * Rebuilds the collage from the template at templateNumber in the list for imageNumber, loads
     * the picked images into it, then settles the background and shadow.
     */
    private void applyPuzzleState() {

        PuzzleJsonParser parser = new PuzzleJsonParser();

        // get(templateNumber) needs an index inside the list. The value from the intent or from
        // onPageClick is used as it is.
        final TemplateInfo template = TemplateRepository.getInstance(getApplication()).getTemplates(imageNumber).get(templateNumber);
        JsonPuzzleBuilder builder = new JsonPuzzleBuilder(getApplication());
        parser.parseLayout(template.getLayoutJson(), builder);

        LayoutData layoutData = builder.getPuzzle();

        // The puzzle is set before setImages so the images go into the new cells. setImageName is
        // applied afterwards to the same LayoutData object.
        collageView.setPuzzle(layoutData);

        layoutData.setImageName(template.getImageName());

        ShapeOptions op = layoutData.getExtras();
        BackgroundCatalog catalog = BackgroundCatalog.getInstance(this.getApplicationContext());
        collageView.setImages(imageUris);
        // With a blur active, the background is left as it is and only the shadow is resolved. The
        // filled and unfilled branches do the same thing.
        if (blurApplied) {
            if (collageView != null && bottomBar != null && collageView.getCurBackgroundRes() == null) {
                if (op != null && op.isFilled()) {
                    // After the shadow tool was used, the shared static shadowDisabled decides the
                    // shadow. The early return skips updating the bottom bar's shadow icon.
                    if (shadowToggled) {
                        collageView.setShadow(BottomBarView.shadowDisabled);
                        return;
                    } else {
                        // Without a manual toggle, the template's hidden flag sets the shadow. The
                        // bar icon is set to true when the shadow is hidden, and to false at the
                        // end of the method otherwise.
                        collageView.setShadow(layoutData.getExtras().isHidden());
                        if (layoutData.getExtras().isHidden()) {
                            bottomBar.setShadowImage(true);
                            return;
                        }
                    }
                } else {
                    if (shadowToggled) {
                        collageView.setShadow(BottomBarView.shadowDisabled);
                        return;
                    } else {
                        collageView.setShadow(layoutData.getExtras().isHidden());
                        if (layoutData.getExtras().isHidden()) {
                            bottomBar.setShadowImage(true);
                            return;
                        }
                    }
                }
            } else if (collageView != null && bottomBar != null) {
                if (shadowToggled) {
                    collageView.setShadow(BottomBarView.shadowDisabled);
                    return;
                } else {
                    collageView.setShadow(layoutData.getExtras().isHidden());
                    if (layoutData.getExtras().isHidden()) {
                        bottomBar.setShadowImage(true);
                        return;
                    }
                }
            } else {
                return;
            }
            bottomBar.setShadowImage(false);
            return;
        }

        // With no current background resource, a filled template looks up its named background in
        // the catalog and any other template gets catalog item 0.
        if (collageView != null && bottomBar != null && collageView.getCurBackgroundRes() == null) {
            if (op != null && op.isFilled()) {
                collageView.setBackgroundFromRes((BaseBackground) catalog.findById(op.getName()));

                if (shadowToggled) {
                    collageView.setShadow(BottomBarView.shadowDisabled);
                    return;
                } else {
                    collageView.setShadow(layoutData.getExtras().isHidden());
                    if (layoutData.getExtras().isHidden()) {
                        bottomBar.setShadowImage(true);
                        return;
                    }
                }

            } else {
                collageView.setBackgroundFromRes((BaseBackground) catalog.getItem(0));

                if (shadowToggled) {
                    collageView.setShadow(BottomBarView.shadowDisabled);
                    return;
                } else {
                    collageView.setShadow(layoutData.getExtras().isHidden());
                    if (layoutData.getExtras().isHidden()) {
                        bottomBar.setShadowImage(true);
                        return;
                    }
                }
            }

        } else if (collageView != null && bottomBar != null){
            // An existing background resource is reapplied, so a background picked by the user
            // survives template switches.
            collageView.setBackground(collageView.getCurBackgroundRes());

            if (shadowToggled) {
                collageView.setShadow(BottomBarView.shadowDisabled);
                return;
            } else {
                collageView.setShadow(layoutData.getExtras().isHidden());
                if (layoutData.getExtras().isHidden()) {
                    bottomBar.setShadowImage(true);
                    return;
                }
            }
        } else {
            return;
        }
        bottomBar.setShadowImage(false);

    }

    /**
     * Replaces the selected cell's image with the picked URI. It returns early when there is no
     * collage view, selected layout, selected cell or URI.
     */
    public void loadPickedImage(final Uri uri) {
        BitmapLoader request = new BitmapLoader();
        if (collageView == null) {
            return;
        }
        if (collageView.getSelectedLayout() == null) {
            return;
        }
        if (collageView.getSelectedLayout().getSelectedImageLayout() == null) {
            return;
        }
        final CollageItemView selected = collageView.getSelectedLayout().getSelectedImageLayout();
        if (uri == null || selected == null) {
            return;
        }
        // Loads at the cell's image size. On success the image is swapped, and the filter bar is
        // rebuilt from that same loaded bitmap instead of a separately decoded thumbnail.
        request.configure(TemplateCollageActivity.this, uri, selected.getImageSize());
        request.setListener(new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A null or recycled bitmap leaves the cell and filter bar unchanged.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                collageView.replaceSelectedImage(bitmap, uri);
                if (filterBar != null) {
                    secondaryMenu.removeView(filterBar);
                    filterBar.release();
                }
                filterBar = new FilterBarView(TemplateCollageActivity.this, bitmap);
                filterBar.setListener(new FilterItemListener());
                secondaryMenu.addView(filterBar);


            }
        });
        request.start();
    }

    /**
     * Linear map of a percent onto [min, max]: percent 40 with min 0 and max 1 gives 0.4. Values
     * outside 0 to 100 extend past the range.
     */
    protected float interpolate(int percent, float min, float max) {
        return min + ((max - min) * percent / 100f);
    }


    /**
     * Last step of the system-picker path: it sets the loaded image as the collage background and
     * hides the overlay shown in onActivityResult.
     */
    class BackgroundBitmapCallback implements BitmapLoadListener {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            collageView.setBackground(bitmap);
            hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 comes from openGalleryPicker and replaces the selected cell; PICK_REQUEST_CODE
        // comes from the background picker and becomes the background. A null data intent does
        // nothing.
        if (data != null && requestCode == 3) {
            String path = data.getStringExtra("select_single_result_key");
            // Uri.parse needs the path extra to be present.
            Uri uri = Uri.parse(path);

            loadPickedImage(uri);
        } else if (data != null && requestCode == PICK_REQUEST_CODE) {
            Uri uri = data.getData();
            if (uri != null) {
                showLoading();
                // The background loads at the same calcSampleSize share used for the thumbnails,
                // with the overlay held until BackgroundBitmapCallback runs.
                BitmapLoader.load(this, uri, calcSampleSize(cacheSize, imageUris.size()), new BackgroundBitmapCallback());
            } else {
                Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_collage);

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(adRequest);

        } catch (Exception e) {

        }
        loadAds();
        Intent intent = getIntent();
        // With no "uris" extra, nothing below runs and imageUris stays null, which onResume checks
        // before applying a template.
        uriStrings = intent.getStringArrayListExtra("uris");
        if (uriStrings != null) {
            imageUris = new ArrayList<>();
            if (uriStrings != null) {
                // An empty list returns before sizes are computed and views are bound, leaving
                // imageUris empty.
                if (uriStrings.size() > 0) {
                    for (int i = 0; i < uriStrings.size(); i++) {
                        imageUris.add(Uri.parse(uriStrings.get(i)));
                    }
                    // Missing extras default to image count 1 and template index 0.
                    imageNumber = intent.getIntExtra("image_Number", 1);

                    templateNumber = intent.getIntExtra("templateNumber", 0);
                    isFunnyTemplate=intent.getBooleanExtra("isFunnyTemplate",false);
                } else {
                    return;
                }
            } else {
                return;
            }

            cacheSize = MemoryUtils.calculateCacheSize();

            int heightAd=0;

            // The ad row is 90 dp above 500 dpi and 50 dp otherwise.
            if(DensityUtil.getScreenDpi(this)>500)
            {
                heightAd=DensityUtil.dpToPx(this,90);
            }
            else
            {
                heightAd=DensityUtil.dpToPx(CollageQuickApplication.appContext,50);
            }

            screenWidth = DensityUtil.getScreenWidth(TemplateCollageActivity.this);
            // Collage height is the screen height less the ad row and 153 dp of bars on narrow
            // screens, or 190 dp otherwise. For example, 1920 px at density 3 with a 50 dp ad
            // gives 1920 − 570 − 150 = 1200.
            collageHeight = MemoryUtils.isNarrowScreen()?
                    (DensityUtil.getScreenHeight(CollageQuickApplication.appContext) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 153) - heightAd) : (DensityUtil.getScreenHeight(CollageQuickApplication.appContext) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 190) - heightAd);

            // The size is stored statically in ScreenScale; onStart sets it again on every start.
            ScreenScale.setScreenSize(screenWidth, collageHeight);

            bindViews();
            // With sticker history present, the sticker panel opens on page 1 instead of page 0.
            if (StickerSettings.getInstance(this).getHistoryStickers().size() > 0) {
                pagerIndex = 1;
            } else {
                pagerIndex = 0;
            }
            InstaTextViewSetup.init(this);
        } else {
            return;
        }
    }

    // Back-key prompts for exit or cleanly dismisses visible panels.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: sticker panel, single-picture bar, text editor, back bar,
        // then the exit dialog. super is not called for the back key, so it never finishes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stickerPanel != null) {
                hideStickerPanel();
                // Closing the sticker panel shows a loaded interstitial, then starts loading the
                // next one.
                showInterstitialAd();
                loadAds();
            } else if (singlePicBar != null) {
                collageView.resetLayout();
                showMainMenu();
            } else {
                if (textEditor != null) {
                    // If the editor reports that no edit was open, the field is kept and the exit
                    // dialog follows.
                    if (textEditor.endEditingIfOpen()) {
                        textEditor = null;
                        return false;
                    }
                } else if (backMenu != null) {
                    if (backgroundPicker != null) {
                        backgroundPicker.showType();
                    }
                    toggleBackPanel();
                    return false;
                }
                confirmExit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the collage and any panels still attached. It also resets the static
        // shadowDisabled so the next activity instance starts from false.
        collageView.releaseResources();
        if (templateAdapter != null) {
            templateAdapter.release();
        }
        if (filterBar != null) {
            filterBar.release();
        }
        if (backgroundPicker != null) {
            backgroundPicker.releaseAll();
        }
        if (textEditor != null) {
            textEditor.release();
        }
        BottomBarView.shadowDisabled = false;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sticker history is saved on every pause.
        StickerSettings.getInstance(this).save();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first resume onStart has already requested the thumbnails, so the template is applied
        // after them. This needs imageUris, which stays null when the intent had no "uris".
        if (firstResume && imageUris != null) {
            applyPuzzleState();
            firstResume = false;
        }
    }

    @Override
    protected void onStart() {
        // Set again on every start because the collage size in ScreenScale is static and shared.
        ScreenScale.setScreenSize(screenWidth, collageHeight);

        if (firstResume) {
            // First start only: every template for the image count is parsed into a small layout
            // for the horizontal template list, at 55 on narrow screens and 90 otherwise.
            List<TemplateInfo> templateInfoList = TemplateRepository.getInstance(getApplication()).getTemplates(imageNumber);
            layoutList = new ArrayList<>();
            PuzzleJsonParser parser = new PuzzleJsonParser();
            for (TemplateInfo info : templateInfoList) {
                JsonLayoutBuilder builder = new JsonLayoutBuilder(getApplication(), MemoryUtils.isNarrowScreen() ? 55 : 90);
                parser.parseLayout(info.getLayoutJson(), builder);
                layoutList.add(builder.getLayout());
            }
            templateAdapter = new CollageAdapter(TemplateCollageActivity.this, layoutList);
            if (iconList == null) {
                return;
            }
            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            iconList.setLayoutManager(manager);
            templateAdapter.setOnPageClickListener(this);
            iconList.setAdapter(templateAdapter);
            // For a funny template, the preselected index is highlighted and scrolled into view.
            if(isFunnyTemplate)
            {
                templateAdapter.setSelectedIndex(templateNumber);
                iconList.scrollToPosition(templateNumber);
            }
            // Thumbnails of the picked images load at calcSampleSize(cacheSize, count) and reach
            // the adapter through TemplateThumbListener.
            int collageSize = calcSampleSize(cacheSize, imageUris.size());
            Log.d("zzzz", "collage_size:" + collageSize);
            BatchLoader.load(TemplateCollageActivity.this, imageUris, collageSize, new TemplateThumbListener());
        }
        super.onStart();
    }

    @Override
    public void onPageClick(int pos) {
        // Switching template keeps the images, background resource and manual shadow state,
        // because applyPuzzleState reads them from fields.
        templateNumber = pos;
        templateAdapter.setSelectedIndex(pos);
        applyPuzzleState();
    }

    @Override
    public void onToolLongPressed(View view, BottomBarView.BottomBarItem item) {
        // Maps the tool to a display name; SCALE has no case and leaves the name null.
        String menuName = null;
        switch (item) {
            case TEMPLATE:
                menuName = "Template";
                break;
            case ADJUST:
                menuName = "Adjust";
                break;
            case BLUR:
                menuName = "Background";
                break;
            case STICKER:
                menuName = "Sticker";
                break;
            case FLITER:
                menuName = "Filter";
                break;
            case FONT:
                menuName = "Font";
                break;
            case SHADOW:
                menuName = "Shadow";
                break;
        }
        logMenuClick(view, menuName);
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A corner round of exactly 0 is raised to 0.01 before the result is rendered.
            if (collageView.getLayoutRound() == (float) 0.0) {
                collageView.setLayoutRound((float)0.01);
            }
            Intent shareIntent = new Intent(TemplateCollageActivity.this, ShareActivity.class);
            // The bitmap is handed to ShareActivity through the static ImageCache slot, which is set
            // before the activity starts.
            ImageCache.firstBitmap = collageView.getResultBitmap();
            startActivity(shareIntent);
            showInterstitialAd();
        }
    }

    class SelectedEditListener implements CollageView.OnSelectionVisibilityListener {
        @Override
        public void onSelectionVisibilityChanged(boolean visible) {
            // A visible selection opens the per-cell tools and clears filterSelected so the
            // strength slider targets that cell; it also closes any open slider. Losing the
            // selection returns to the main menu.
            if (visible) {
                filterSelected = false;
                showSinglePicMenu();
                if (adjustFilter != null) {
                    hideAdjustFilter();
                }
            } else {
                showMainMenu();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            confirmExit();

        }
    }

    class CollageLoadingListener implements CollageOperationView.LoadingListener {
        @Override
        public void onLoadingFinished() {
            // Both callbacks post to the handler, so the overlay changes on the main thread.
            handler.post(new HideLoadingRunnable());
        }

        @Override
        public void onLoadingStarted() {
            handler.post(new ShowLoadingRunnable());
        }

        class HideLoadingRunnable implements Runnable {
            @Override
            public void run() {
                hideLoading();
            }
        }

        class ShowLoadingRunnable implements Runnable {
            @Override
            public void run() {
                showLoading();
            }
        }
    }

    class TemplateThumbListener implements MultiBitmapLoader.Callback {

        @Override
        public void onLoadStart() {

        }

        /**
         * Hands the batch-loaded bitmaps to the template adapter when it exists; the start and end
         * callbacks are ignored.
         */
        @Override
        public void onLoaded(List<Bitmap> bitmapList) {
            if (templateAdapter != null) {
                templateAdapter.setBitmaps(bitmapList);
            }
        }

        @Override
        public void onLoadEnd() {

        }
    }

}
