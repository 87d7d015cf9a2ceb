/*
 * Hosts the magazine-template collage editor. onCreate reads the picked image URIs and template id
 * from the intent, sizes the canvas from the screen and ad heights and builds the views, and the
 * first onResume parses the template into cells and loads the images. The bottom bar, collage-wide
 * filter bar, per-image bars, sticker pager, text editor and strength slider are added and removed
 * through shared fields, and the back key closes whichever is open first. Filters run
 * asynchronously per cell through the callback classes, which post the next cell on handler while
 * a loading dialog is shown.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import lib.collage.base.activity.BaseActivity;
import app.bitmap.BitmapDecoder;
import app.core.graphics.bitmap.BitmapLoader;
import editor.lib.core.bitmap.BitmapLoadListener;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.core.gpu.filter.GpuFilterFactory;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.core.gpu.filter.group.GpuFilter;
import editor.lib.core.gpu.filter.group.GpuFilterGroup;
import app.model.image.ImageItem;
import app.imagecache.ImageCache;
import base.lib.core.text.draw.TextDrawer;
import app.core.graphics.util.DensityUtil;
import app.prefs.PrefUtil;
import editor.lib.filter.FilterProcessor;
import editor.lib.filter.res.FilterItem;
import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.core.sticker.util.StickerSettings;
import lib.kit.sticker.mode.SnapMode;
import app.sticker.StickerView;
import app.background.BackgroundCatalog;
import app.background.BaseBackground;
import lib.collage.resource.background.MagazineManager;
import lib.collage.resource.background.MagazineTemplate;

import droid.quickgrid.lib.collage.CollageView;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.SelectionView;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.layout.JsonPuzzleBuilder;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.lib.collage.layout.PuzzleJsonParser;
import droid.quickgrid.lib.instatextview.textview.InstaTextViewSetup;
import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.share.ShareActivity;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;
import droid.quickgrid.quickgridcollage.view.DrawCallback;
import droid.quickgrid.quickgridcollage.view.ShareCallback;
import droid.quickgrid.quickgridcollage.widget.AdjustFilterView;
import droid.quickgrid.quickgridcollage.widget.BottomBarView;
import droid.quickgrid.quickgridcollage.widget.FilterBarView;
import droid.quickgrid.quickgridcollage.widget.MagazineBottomBarView;
import droid.quickgrid.quickgridcollage.widget.SinglePicBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Display collage layout
 */
public class MagzineActivity extends BaseActivity implements  BottomBarView.BottomBarListener,ShareCallback,DrawCallback{

	private FrameLayout rootLayout, contentLayout;
	private RelativeLayout toolbarLayout;
	private StickerView pagerView;
	private FilterBarView filterBar;
	/**
	 * Last item picked in either filter bar. applyFilterProgress uses its type when the strength
	 * slider is released.
	 */
	private FilterItem selectedFilter;
	private InterstitialAd interstitialAd;
	private MagazineBottomBarView bottomBarView;
	private SinglePicBar singlePicBar;
	private InstaTextView textEditor;
	private RelativeLayout secondaryMenu;
	private FrameLayout rootContent;
	/**
	 * Collage-wide filter type, used to preselect the item whenever toggleFilterBar rebuilds the
	 * bar.
	 */
	private GpuFilterType filterType = GpuFilterType.NOFILTER;
	/**
	 * Position last picked in the per-image bar. Picking the same non-zero position again opens
	 * the strength slider instead of refiltering.
	 */
	private int currentFilterIndex;
	private View overlayView;
	/**
	 * Group the sticker pager opens at: 1 when sticker history exists, otherwise 0, and afterwards
	 * the group of the last pick.
	 */
	private int pagerIndex;
	private ArrayList<String> uriStrings;
	/**
	 * Pixels left for the collage after bars and ads. It is computed in onCreate and compared in
	 * loadPuzzleLayout to choose compactLayout.
	 */
	private float availableHeight;
	private AdjustFilterView adjustBar;
	/**
	 * Latest slider progress. It is applied only when the drag ends.
	 */
	private int seekValue;
	private CollageOperationView collageOperation;
	/**
	 * True when the strength slider was opened from the collage-wide bar, so its result goes to
	 * every cell. False for the per-image bar, which filters only the selected cell.
	 */
	private boolean adjustingFilter;
	/**
	 * Plays the role of currentFilterIndex for the collage-wide bar.
	 */
	private int lastFilterIndex;
	/**
	 * True when the canvas leaves no room for a permanent filter bar. The bar is then opened on
	 * demand, with an overlay that closes it.
	 */
	private boolean compactLayout;
	private TextView logoText;
	private ArrayList<Uri> imageUris;
	/**
	 * Package-visible because the filter callback classes post their next step on it.
	 */
	Handler handler = new Handler();

	/**
	 * Limits loadPuzzleLayout to the first resume that has images.
	 */
	private boolean firstResume = true;

	private int magazineId =0;

	public MagzineActivity() {
		SnapMode stickerMode = SnapMode.SNAP;
	}

	private void placeItem(SimpleSticker sticker, float x, float y) {
		collageOperation.addSticker(sticker.getBitmap(), x, y);
	}

	private void showPagerView() {
		// Created once and kept until closePagerView runs, so a second call while the pager is
		// open does nothing.
		if (pagerView == null) {
			pagerView = new StickerView(this);
			rootContent.addView(pagerView);
			pagerView.setTitleTypeface(CollageQuickApplication.gothamFont);
			pagerView.setPagerItem(pagerIndex);
			pagerView.setOnStickerPickListener(new StickerView.OnStickerPickListener() {

				@Override
				public void onStickerPick(SimpleSticker sticker, int groupIndex, int childIndex) {
					// Remembered so the pager reopens on the same group. addSticker may then raise
					// it by one.
					pagerIndex = groupIndex;
					addSticker(sticker);

                    // The sticker is added to the saved history and written out before the pager
                    // closes. The settings are then reloaded from storage.
                    StickerSettings.getInstance(getApplication()).addSticker(sticker);

                    StickerSettings.getInstance(MagzineActivity.this).save();
					
					closePagerView();

                    StickerSettings.getInstance(MagzineActivity.this).reload();
				}
			});
			pagerView.setBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePagerView();
				}
			});
		}
	}

	@Override
	public void onImagesLoaded() {

	}

	/**
	 * Reapplies the selected filter type at a strength taken from position. With fromList false,
	 * only the selected cell is redone, and the dialog is hidden when it finishes. Otherwise cells
	 * are redone one at a time from index through FilterStepCallback, which calls back here with
	 * index + 1. Each call loads the cell's original image, so strengths do not stack.
	 */
	final void applyFilterChain(final int position, final List<CollageItemView> puzzle,
                                final int index, final boolean fromList, final GpuFilterType type) {

		GpuFilterGroup chain = new GpuFilterGroup();
		// The factory result is cast to a group. Each of its filters gets the same mix and is
		// copied into a new group that is handed to the callbacks.
		GpuFilterGroup filterGroup = (GpuFilterGroup) GpuFilterFactory.createFilter(this, type);

		for (final GpuFilter filter : filterGroup.getFilters()) {
			// Example: position 40 gives a mix of 0.4.
			filter.setMix(interpolate(position, 0, 1));
			chain.addFilter(filter);
		}

		if (!fromList) {
			final CollageItemView item = collageOperation.getSelectedLayout().getSelectedImageLayout();
			if (item != null) {
				int imageSize = item.getImageSize();

				BitmapLoader.load(MagzineActivity.this, item.getOriImageUri(),imageSize,new BitmapLoadListener() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap) {
						FilterProcessor.applyFilterGroup(bitmap, chain,
								new ApplyChainCallback());
					}

					class ApplyChainCallback implements FilterResultListener {

						@Override
						public void onFilterResult(final Bitmap bitmap) {
							// Detach before recycling so the view never draws the recycled bitmap.
							Bitmap lastBitmap = item.getBitmap();
							item.setImageBitmap(null);
							if (lastBitmap != null && !lastBitmap.isRecycled()) {
								lastBitmap.recycle();
							}
							item.setImageBitmapWithMatrix(bitmap, item.getDisplayMatrix(), 1.0f, 4.0f);

							hideLoading();
						}

					}

				});

			}

		} else if (puzzle != null && index < puzzle.size()) {
			final CollageItemView item = puzzle.get(index);
			if (item != null) {
				int imageSize = item.getImageSize();
				BitmapLoader.load(MagzineActivity.this, item.getOriImageUri(),imageSize, new FilterStepCallback(
						MagzineActivity.this, position, puzzle, index, fromList, type, item, chain));
			}

		} else {
			// Reached when the list is null or index has passed the last cell, which ends the walk
			// started in applyFilterProgress.
			hideLoading();
		}
	}

	/**
	 * Shows the dialog that the end of applyFilterChain hides. It always starts from cell 0; when
	 * fromList is false the index is ignored.
	 */
	private void applyFilterProgress(int position, boolean fromList) {
		showLoading();
		applyFilterChain(position, collageOperation.getPuzzle().getCells(), 0, fromList, selectedFilter.getFilterType());
	}

	/**
	 * Linear map of a 0 to 100 position onto min..max. Example: position 25 with 0 and 1 gives 0 +
	 * 1 * 25 / 100 = 0.25. Positions outside 0 to 100 are not clamped.
	 */
	protected float interpolate(int position, float min, float max) {
		return min + (max - min) * position / 100f;
	}

    class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MagzineActivity.this, ShareActivity.class);
            // The rendered collage is passed to ShareActivity through a static ImageCache field
            // rather than the intent. It is set before the activity starts.
            ImageCache.firstBitmap = collageOperation.getResultBitmap();
            startActivity(intent);
            showInterstitialAd();
		}
    }

    class SinglePicActionListener implements SinglePicBar.SinglePicListener {

		@Override
		public void onAction(SinglePicBar.SinglePicAction action) {
			// Each action works on the selected cell through collageOperation. BREAK also swaps
			// the per-image bars back for the bottom bar.
			switch (action) {
			case BREAK:
				collageOperation.resetLayout();
				resetBottomBar();
				break;
			case CIRCULAR:
				collageOperation.toggleSelectedCircular();
				break;
			case FLIP:
				collageOperation.flipSelected();

				break;
			case MIRROR:
				collageOperation.mirrorSelected();

				break;
			case ROTATE:
				collageOperation.rotateSelected();
				break;
			case ZOOM_IN:
				collageOperation.zoomInSelected();
				break;
			case ZOOM_OUT:
				collageOperation.zoomOutSelected();
				break;
			case TOP:
				collageOperation
						.nudgeSelected(CollageView.Direction.TOP);
				break;
			case LEFT:
				collageOperation
						.nudgeSelected(CollageView.Direction.LEFT);
				break;
			case BOTTOM:
				collageOperation
						.nudgeSelected(CollageView.Direction.BOTTOM);
				break;
			case RIGHT:
				collageOperation
						.nudgeSelected(CollageView.Direction.RIGHT);
				break;
			case REPLACE:
                // The replacement finishes in onActivityResult under request code 3.
                openGallery();
				break;
			}
		}

	}

    class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
			showInterstitialAd();
		}
    }

    class ToggleFilterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the compact layout adds the overlay, and a click on it comes here to close the
			// open filter bar.
			if (compactLayout && filterBar != null) {
				toggleFilterBar();
			}
		}

    }

    class FilterStepListener implements FilterBarView.FilterSelectListener {

		@Override
		public void onFilterSelected(ImageItem item, String accessKey, int itemCount, int position) {
			// If the strength slider is opened from this bar, it refilters every cell.
			adjustingFilter = true;
			if (0 == position && adjustBar != null) {
				hideAdjustBar();
			}
			selectedFilter = (FilterItem) item;

			// Example: picking position 3 after position 1 refilters all cells. Picking 3 again
			// opens the slider. Picking 0 closes an open slider and refilters with item 0.
			int lastIndex = lastFilterIndex;
			lastFilterIndex = position;
			if (position != 0 && lastFilterIndex == lastIndex) {
				// open adjust bar
				if (adjustBar == null) {
					showAdjustBar();
				}

			} else {
				// apply filter step

				List<CollageItemView> puzzle = collageOperation.getPuzzle()
						.getCells();
				// Every cell is redone starting at index 0. applyFilterToCells hides the dialog
				// after the last cell.
				if (puzzle != null && null != item) {
					showLoading();
					applyFilterToCells(puzzle, 0,
							(FilterItem) item);
				}

				// Remembered so a rebuilt collage-wide bar preselects this filter.
				if (item instanceof FilterItem) {
					filterType = selectedFilter.getFilterType();
				}

			}
		}

	}

	/**
	 * Steps through the cells one at a time. FilterChainCallback loads, filters and installs cell
	 * index, then posts a call here with index + 1 after 4 ms. When index reaches the list size,
	 * the loading dialog is hidden.
	 */
	final void applyFilterToCells(final List<CollageItemView> puzzle,
                                 final int index, final FilterItem filter) {
		// load item's picture that is originally not processed with color filter
		if (puzzle != null && index < puzzle.size()) {
			final CollageItemView item = puzzle.get(index);
			if (item != null) {
				BitmapLoader.load(MagzineActivity.this, item.getOriImageUri(), item.getImageSize(), new FilterChainCallback(
						MagzineActivity.this, puzzle, index, filter, item));
			}
		} else {
			hideLoading();
		}

	}

	protected class SelectedFilterListener implements FilterBarView.FilterSelectListener {
		@Override
		public void onFilterSelected(ImageItem item, String accessKey, int itemCount, int position) {
		// If the slider is opened from this bar, it refilters only the selected cell.
		adjustingFilter = false;
		if (0 == position && adjustBar != null) {
			hideAdjustBar();
		}
			selectedFilter = (FilterItem) item;
		// Same repeat rule as FilterStepListener, tracked separately in currentFilterIndex, so the
		// two bars do not share their last position.
		int preFilterIndex = currentFilterIndex;
		currentFilterIndex = position;
		if (position != 0 && currentFilterIndex == preFilterIndex) {
			// open adjust bar
			if (adjustBar == null) {
				showAdjustBar();
			}

		} else {
			showLoading();
				final CollageItemView selectedCell = collageOperation.getSelectedLayout().getSelectedImageLayout();
			if (selectedCell != null) {
				// SingleFilterCallback hides the dialog once the filtered bitmap is in the cell.
				BitmapLoader.load(MagzineActivity.this, selectedCell.getOriImageUri(),selectedCell.getImageSize(), new SingleFilterCallback(MagzineActivity.this, selectedCell,
						selectedFilter));
			}
		}
	}

}

	/**
	 * Loads an interstitial ahead of time so showInterstitialAd can show it on back or share. Any
	 * failure leaves the ad unloaded and is ignored.
	 */
	private void initAds(){
		// Interstitial ad configuration
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.full));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}catch (Exception e){
		}
	}

    /**
     * Narrow-screen sizes: a 38dp top bar and toolbar, a 90dp secondary menu just above the
     * toolbar, and a 50dp ad row under the top bar. This runs from initViews before
     * loadPuzzleLayout sets compactLayout, so the bottom margin here is always 122dp.
     * loadPuzzleLayout lowers it to 45dp in compact mode.
     */
    private void layoutTopBars() {
        logoText.setTextSize(14);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 90.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.bottomMargin = DensityUtil.dpToPx(this, 38.0f);
        secondaryMenu.setLayoutParams(layoutParams);
        findViewById(R.id.magzine_top_bar).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 38.0f)));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 38.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        toolbarLayout.setLayoutParams(layoutParams);
        findViewById(R.id.btn_back).setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 50.0f), DensityUtil.dpToPx(this, 38.0f)));
        View view = findViewById(R.id.btn_share);
        FrameLayout.LayoutParams shareLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(this, 50.0f), DensityUtil.dpToPx(this, 38.0f));
        shareLayoutParams.gravity = Gravity.RIGHT;
        view.setLayoutParams(shareLayoutParams);
        view = findViewById(R.id.collage_ad);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 50.0f));
        layoutParams.topMargin = DensityUtil.dpToPx(this, 38.0f);
        view.setLayoutParams(layoutParams);
        view = findViewById(R.id.collage_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = DensityUtil.dpToPx(this, compactLayout ? 45.0f : 122.0f);
        layoutParams.topMargin = DensityUtil.dpToPx(this, 90.0f);
        view.setLayoutParams(layoutParams);
    }

	/**
	 * Request code 3 is the gallery opened by openGallery for REPLACE, and the picked URI string
	 * comes back under select_single_result_key. A null data intent is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			if(requestCode==3){
				String result = data.getStringExtra("select_single_result_key");
				replaceImage(Uri.parse(result));
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_magzine);
		// Banner loading failures are swallowed so the editor still opens.
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			((AdView)this.findViewById(R.id.adView)).loadAd(adRequest);
		}catch(Exception e){
		}

		initAds();

		Intent startIntent = getIntent();
		rootContent = (FrameLayout) findViewById(R.id.content_layout);
		uriStrings = startIntent.getStringArrayListExtra("uris");

		// Without the uris extra nothing else is set up, and onResume then skips loading too.
		if ((this.uriStrings != null)) {
			imageUris = new ArrayList<Uri>();
			if (uriStrings != null && uriStrings.size()>0) {
				for (int i=0;i < uriStrings.size(); i++) {
					Uri uri = Uri.parse(uriStrings.get(i));
					imageUris.add(uri);
				}
				this.magazineId =  startIntent.getIntExtra("magzine_id",0);
				MemoryUtils.calculateCacheSize();
				// Ads take 90dp on screens taller than 500dp, else 50dp.
				int adHeight = 0;
				if(DensityUtil.getScreenHeightDp(this)>500){
					adHeight = DensityUtil.dpToPx(this, 90);
				}else{
					adHeight = DensityUtil.dpToPx(CollageQuickApplication.appContext, 50);
				}
				// ScreenScale gets the full width and a height of the screen minus 80dp on narrow
				// screens or 90dp otherwise, minus the ad. Example: a 1920px-high screen at
				// density 3 (640dp) has a 270px ad, giving 1920 - 270 - 270 = 1380px.
				ScreenScale.setScreenSize(DensityUtil.getScreenWidth(this), MemoryUtils.isNarrowScreen()
						? DensityUtil.getScreenHeight(CollageQuickApplication.appContext) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 80.0f)-adHeight
						: DensityUtil.getScreenHeight(CollageQuickApplication.appContext) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 90.0f)-adHeight);
				// Subtracts 153dp or 190dp plus the ad, then 50dp more when a navigation bar
				// exists. The same screen gives 1920 - 570 - 270 = 1080px, or 930px with a
				// navigation bar.
				this.availableHeight = MemoryUtils.isNarrowScreen() ? DensityUtil.getScreenHeight(CollageQuickApplication.appContext) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 153.0f)-adHeight
						: DensityUtil.getScreenHeight(CollageQuickApplication.appContext) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 190.0f)-adHeight;
				this.availableHeight = this.availableHeight - (DensityUtil.hasNavigationBar(CollageQuickApplication.appContext) ? DensityUtil.dpToPx(CollageQuickApplication.appContext, 50.0f) : 0.0f);
				initViews();

				InstaTextViewSetup.init(this);
				// Existing sticker history makes the pager open at group 1.
				if(StickerSettings.getInstance(this).getHistoryStickers().size()>0){
					pagerIndex = 1;
				}else{
					pagerIndex = 0;
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		if (collageOperation != null) {
			collageOperation.releaseResources();
		}
		if (filterBar != null) {
			filterBar.release();
		}
		if (textEditor != null) {
			textEditor.release();
		}
		// shadowDisabled is static, so it is reset here to keep it from carrying over to the next
		// screen that uses BottomBarView.
		BottomBarView.shadowDisabled = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the topmost open part in this order: sticker pager, per-image bar, text
		// editor, strength slider, and only then the activity. For back, super is never called, so
		// the default back handling does not run.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Overrides the hardware back key
			if (pagerView != null) {
				closePagerView();
			}
			else if (singlePicBar != null) {
				collageOperation.resetLayout();
				resetBottomBar();
			} else if (textEditor != null) {
				// If the editor had an edit open, that edit ends and the activity stays. Otherwise
				// back leaves the screen.
				if (textEditor.endEditingIfOpen()) {
					textEditor = null;
					return false;
				}
				finish();
				showInterstitialAd();
			} else if (adjustBar != null) {
				hideAdjustBar();
				return false;
			} else {
				finish();
				showInterstitialAd();
		}
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadPuzzleLayout uses the views that initViews built in onCreate. firstResume stays true
		// when there were no images.
		if (firstResume) {
			if (imageUris != null) {
				loadPuzzleLayout();
				firstResume = false;
			}

		}
	}


	/**
	 * Unlike toggleFilterBar, this leaves secondaryMenu's visibility and the bottom bar indicator
	 * as they are.
	 */
	private void hideFilterBar() {
		if (filterBar != null) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.hide_bar_anim);
			filterBar.clearAnimation();
			filterBar.setAnimation(animation);
			secondaryMenu.removeView(filterBar);
			filterBar.release();
			filterBar = null;
		}
	}

	/**
	 * Returns from cell editing to the collage-wide tools. It removes the per-image bars, resets
	 * the layout, shows the stickers and adds a fresh bottom bar.
	 */
	private void resetBottomBar() {
		if (singlePicBar != null) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.down_show_anim);
			singlePicBar.clearAnimation();
			singlePicBar.setAnimation(animation);
			toolbarLayout.removeView(singlePicBar);
			singlePicBar = null;
		}
		if (filterBar != null) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
			filterBar.clearAnimation();
			filterBar.setAnimation(animation);
			secondaryMenu.removeView(filterBar);
			secondaryMenu.setVisibility(View.INVISIBLE);
			filterBar.release();
			filterBar = null;
		}

		collageOperation.resetLayout();
		collageOperation.showStickers();

		bottomBarView = new MagazineBottomBarView(this);
		bottomBarView.setBottomBarListener(this);

		toolbarLayout.addView(bottomBarView);
		// filterBar was nulled just above, so in the normal layout toggleFilterBar always opens a
		// new collage-wide bar here.
		if (compactLayout) {
			bottomBarView.hideIndicator();
		} else {
			toggleFilterBar();
		}
	}


	private void loadPuzzleLayout() {
		PuzzleJsonParser parser = new PuzzleJsonParser();
		MagazineTemplate layout = MagazineManager.getInstance(getApplication()).getMagazine(this.magazineId);
		JsonPuzzleBuilder builder = new JsonPuzzleBuilder(getApplication());
		// An unknown magazineId falls back to template 0.
		if(layout==null){
			layout = MagazineManager.getInstance(getApplication()).getMagazine(0);
		}
		parser.parseLayout(layout.getLayoutJson(),builder);
		LayoutData puzzle = builder.getPuzzle();
		// Compact when availableHeight does not exceed ScreenScale's size. Equal values count as
		// compact.
		if ( (availableHeight   )> ScreenScale.getInstance().getSizePx()  ) {
			compactLayout = false;
		} else {
			compactLayout = true;
		}


		collageOperation.setPuzzle(puzzle);
		puzzle.setImageName( layout.getName() );
		ShapeOptions shapeOptions = puzzle.getExtras();
		// A filled template names its background. The name is looked up as a catalog entry, and if
		// it is not found it is loaded as an asset file of that name.
		if (shapeOptions != null && shapeOptions.isFilled()) {
			String res = shapeOptions.getName();
			ImageItem itemSelected = BackgroundCatalog.getInstance(getApplicationContext()).findById(res);
			if (itemSelected != null) {
				collageOperation.setBackgroundFromRes((BaseBackground) itemSelected);
			} else {
				Bitmap backgroundBitmap = BitmapLoader.loadAsset(
						getResources(), res);
				collageOperation.setBackground(backgroundBitmap);
			}

		}
		for (CollageItemView item : puzzle.getCells()) {
			item.setFreeMove(true);
		}
		// Compact mode cuts the bottom margin from 122dp to 45dp and hides the filter row, which
		// the filter tool then opens on demand.
		if (compactLayout) {
			View contentLayout = findViewById(R.id.collage_layout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
					.getLayoutParams();
			lp.bottomMargin = DensityUtil.dpToPx(this, 45.0f);
			contentLayout.setLayoutParams(lp);
			bottomBarView.hideIndicator();
			secondaryMenu.setVisibility(View.INVISIBLE);
		}
		/*
		 * draw images for placeholders
		 */
		collageOperation.setImages(imageUris);
	}
	/**
	 * onLoadingStarted posts FinishRunnable, which shows the dialog, and onLoadingFinished posts
	 * StartRunnable, which dismisses it. Both go through handler, created with the activity, so
	 * the dialog calls run on that thread whichever thread reports loading.
	 */
	class CollageLoadingHandler implements CollageOperationView.LoadingListener{
		class StartRunnable implements Runnable {
			@Override
			public void run() {
				hideLoading();
			}
		}

		class FinishRunnable implements Runnable {
			@Override
			public void run() {
				showLoading();
			}
		}

		@Override
		public void onLoadingFinished() {
			handler.post(new StartRunnable());
		}
		@Override
		public void onLoadingStarted() {
			handler.post(new FinishRunnable());
		}
	}


	private void initViews() {

		rootLayout = (FrameLayout) findViewById(R.id.root_layout);
		toolbarLayout = (RelativeLayout) findViewById(R.id.toor_layout);
		contentLayout = (FrameLayout) findViewById(R.id.collage_layout);

		collageOperation = (CollageOperationView) findViewById(R.id.collage_operation);
		// The activity itself receives text-sticker edits and image-loading events. Selection
		// changes go to SelectionHandler, and loading start and end go to CollageLoadingHandler.
		collageOperation.setIsCreatePadding(false);
		collageOperation.setIsHighLayoutSize(false);
		collageOperation.setTextStickerInterface(this);
		collageOperation.showSelectedLayoutCan();
		collageOperation.setCollageImageLoadingListener(this);
		collageOperation.setSelectedEditListener(new SelectionHandler());

		collageOperation.setCollageLoadingListener(new CollageLoadingHandler());
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener());
		findViewById(R.id.btn_share).setOnClickListener(new ShareClickListener());

		secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);
		bottomBarView = new MagazineBottomBarView(this);
		bottomBarView.setBottomBarListener(this);
		toolbarLayout.addView(bottomBarView);

		logoText = (TextView)findViewById(R.id.app_logo_txt);
		logoText.setTypeface(CollageQuickApplication.gothamFont);

		if (MemoryUtils.isNarrowScreen() == true) {
			layoutTopBars();
		}
	}

	class SelectionHandler implements CollageView.OnSelectionVisibilityListener {
		@Override
		public void onSelectionVisibilityChanged(boolean isSelected) {
			if (isSelected) {
				showSinglePicBar();
				if (adjustBar != null) {
					hideAdjustBar();
				}
			} else {
				resetBottomBar();

			}
		}
	}

    /**
     * Returns true only the first time a key is checked: that call stores 1 under the key in the
     * menu preference, and later calls find it and return false.
     */
    private boolean isAddStickerAllowed(String key) {
        if ("1".equals(PrefUtil.getString(this, "menu", key))) {
            return false;
        } else {
            markMenuItemUsed(key);
            return true;
        }
    }

	/**
	 * The editor is built in a runnable posted on a new handler. While it is open the collage
	 * surface view is hidden. On finish the editor is removed and the field cleared, so the back
	 * key no longer goes to it.
	 */
	public void showTextEditor() {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				textEditor = new InstaTextView(getApplicationContext());
				textEditor.setFinishEditTextCall(new TextEditFinishCallback());
				rootLayout.addView(textEditor);

				textEditor.init();
				textEditor.getShowTextView().setStickerCanvasView( collageOperation.getSurfaceView() );
				collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
			}

			class TextEditFinishCallback implements InstaTextView.FinishEditCallback {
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
	public void onEditTextSticker(final TextDrawer drawer) {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			class TextEditFinishCallback implements InstaTextView.FinishEditCallback {

				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish() {
					rootLayout.removeView(textEditor);
					collageOperation.restoreTextSticker();
					textEditor = null;
				}

			}


			public void run() {
				textEditor = new InstaTextView(getApplicationContext());
				textEditor.setFinishEditTextCall(new TextEditFinishCallback());
				rootLayout.addView(textEditor);
				textEditor.setTextDrawer(drawer);
				textEditor.getShowTextView().setStickerCanvasView( collageOperation.getSurfaceView() );
				collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
			}

		});
	}

	@Override
	public void onImagesSet() {
		System.gc();

		// In the normal layout the collage-wide filter bar opens once images are set. Compact
		// layouts wait for the filter tool.
		if (!compactLayout) {
			toggleFilterBar();
		}
	}

	@Override
	public void onToolSelected(BottomBarView.BottomBarItem item) {

        // In compact mode, opening the sticker pager or the text editor first closes an open
        // filter bar. The filter tool toggles the bar only in compact mode, since the normal
        // layout keeps it shown.
        if (item == BottomBarView.BottomBarItem.STICKER) {
			showPagerView();
			if (compactLayout && filterBar != null) {
				toggleFilterBar();
			}

        } else if (item == BottomBarView.BottomBarItem.FONT) {
			showTextEditor();
            if (compactLayout && filterBar != null) {
				toggleFilterBar();
			}
		} else if (item == BottomBarView.BottomBarItem.FLITER) {
			if (compactLayout) {
				toggleFilterBar();
			}
        }

    }

	@Override
	public void onToolLongPressed(View view, BottomBarView.BottomBarItem item) {
	}

	private void toggleFilterBar() {
        if (filterBar == null) {
			// The icon bitmap is recycled as soon as the bar has been constructed.
			Bitmap thumbnail = BitmapLoader.decodeResource(getResources(), R.drawable.img_filter_icon);
			filterBar = new FilterBarView(this, thumbnail);
			if (thumbnail != null && !thumbnail.isRecycled()) {
				thumbnail.recycle();
			}
			filterBar.setListener(new FilterStepListener());
			secondaryMenu.addView(filterBar);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.gallery_anim);
			filterBar.clearAnimation();
			filterBar.setAnimation(animation);

			// Preselects the last collage-wide filter.
			filterBar.selectItem(filterType);
			secondaryMenu.setVisibility(View.VISIBLE);
			bottomBarView.showIndicator();
			// In compact mode a full-size transparent view is laid over the collage. A tap on it
			// closes the bar instead of reaching the cells.
			if (compactLayout) {
                overlayView = new View(this);
				overlayView.setOnClickListener(new ToggleFilterClickListener());
				contentLayout.addView(overlayView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
		} else {
			secondaryMenu.setVisibility(View.INVISIBLE);
			secondaryMenu.removeView(filterBar);
			filterBar.release();
			filterBar = null;
			bottomBarView.hideIndicator();
			if (compactLayout) {
				if (overlayView != null) {
					contentLayout.removeView(overlayView);
					overlayView = null;
				}
			}

		}
	}

	private void openGallery(){
		Intent newIntent = new Intent(this, GalleryActivity.class);
		// Request code 3 is the code onActivityResult matches to replace the selected image.
		newIntent.putExtra("start_activity_key", 3);
		startActivityForResult(newIntent, 3);
	}

    /**
     * newBar is false when the bar was already showing, as when another image is picked. The
     * entry animations are then skipped and hideStickerBar is not called.
     */
    private void showSinglePicBar() {
		/*
		 * If the bottom bar is displaying, then hide it
		 */

		boolean newBar = true;
		if (bottomBarView != null) {
            toolbarLayout.removeView(bottomBarView);
			bottomBarView = null;

		}
        if (singlePicBar != null) {
			newBar = false;
            toolbarLayout.removeView(singlePicBar);
			singlePicBar = null;
		} 
		// Closes the collage-wide filter bar; the per-image one is built below.
		hideFilterBar();
		singlePicBar = new SinglePicBar(this);
		singlePicBar.removePicView(R.id.btn_circular);
		singlePicBar.setSinglePicListener(new SinglePicActionListener());
		if (newBar) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.up_show_anim);
			singlePicBar.clearAnimation();
			singlePicBar.setAnimation(animation);
		}
		toolbarLayout.addView(singlePicBar);

		if (filterBar != null) {
			secondaryMenu.removeView(filterBar);
			filterBar.release();
			filterBar = null;
		}
		CollageItemView selected = collageOperation.getSelectedLayout().getSelectedImageLayout();

		if (selected != null && selected.getOriImageUri()!=null) {
			// A thumbnail of the cell's original image, decoded at 300, is given to the new bar
			// and recycled once the bar is built.
			Bitmap thumbnail = BitmapDecoder.decode(this, selected.getOriImageUri(),300);
			filterBar = new FilterBarView(this, thumbnail);
			if (thumbnail != null && !thumbnail.isRecycled()) {
				thumbnail.recycle();
			}
			filterBar.setListener(new SelectedFilterListener());
			secondaryMenu.addView(filterBar);
			secondaryMenu.setVisibility(View.VISIBLE);
			if (newBar) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.gallery_anim);
				filterBar.clearAnimation();
				filterBar.setAnimation(animation);
			}
			// Highlights the filter already on this cell, as recorded by the filter callbacks.
			filterBar.selectItem(selected.getGpuFilterType());
		}
		if (newBar) {
			collageOperation.hideStickerBar();
		}
	}

	private void closePagerView(){
		if(pagerView!=null){
			rootContent.removeView(pagerView);
			pagerView.release();
			pagerView = null;
		}
	}

	private void showInterstitialAd() {
		try {

			// Shows the ad only when it has finished loading. Any failure is ignored, including a
			// null ad left by a failed initAds.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}catch (Exception e){
		}
	}

    public void replaceImage(final Uri uri) {
        // Returns without effect when there is no operation view, selection, URI or selected cell.
        if (null == collageOperation) {
            return;
        }
        final BitmapLoader loader = new BitmapLoader();
        SelectionView selectLayout = collageOperation.getSelectedLayout();
        if (selectLayout == null) {
            return;
        }
        final CollageItemView currentView = selectLayout.getSelectedImageLayout();
        if (!(uri == null || currentView == null)) {
            // The new image is loaded at the selected cell's image size.
            loader.configure(this, uri, currentView.getImageSize());
            loader.setListener(new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {

                        collageOperation.replaceSelectedImage(bitmap, uri);
						// The old per-image bar is released before a new one is built with the
						// loaded bitmap as its thumbnail.
						if(filterBar!=null) {
							secondaryMenu.removeView(filterBar);
							filterBar.release();
						}
						filterBar = new FilterBarView(MagzineActivity.this, bitmap);
						filterBar.setListener(new SelectedFilterListener());
						secondaryMenu.addView(filterBar);
                    }
                }
            });
            loader.start();
        }
    }

    private void addSticker(SimpleSticker sticker) {
		Random random = new Random();
        // x is 80dp plus a random offset below the screen width minus 200dp. On a 1080px screen at
        // density 3, x falls in 240..719px.
        float maxWidth = (float) (DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 200.0f));
		float someHeight ;
		float y = 0;

		// Narrow screens use 86dp plus up to 150dp. Screens wider than 590dp use 135dp plus up to
		// 200dp, and others 95dp plus up to 200dp.
		if ( MemoryUtils.isNarrowScreen() == true){
			someHeight = DensityUtil.dpToPx(this, 150.0f);
			y = DensityUtil.dpToPx(this, 86);
		}
		else{
			if ( DensityUtil.getScreenWidth(this) > DensityUtil.dpToPx(this, 590.0f)){
				someHeight = DensityUtil.dpToPx(this, 200.0f);
				y = DensityUtil.dpToPx(this, 135);
			}
			else{
				someHeight = DensityUtil.dpToPx(this, 200.0f);
				y = DensityUtil.dpToPx(this, 95);
			}
		}
		float x = DensityUtil.dpToPx(this, 80) + random.nextInt((int) maxWidth);
		y = y + random.nextInt((int) someHeight);
		// Group members share the random origin and are spread apart by the offset helpers.
		if (sticker instanceof GroupSticker) {
			List<SimpleSticker> members = ((GroupSticker) sticker).getItems();
			for (int i = 0; i < members.size(); i++) {
				placeItem(members.get(i),
						x + computeStickerOffsetX(i, members.size()),
						y + computeStickerOffsetY(i, members.size()));
			}
		} else {
			placeItem(sticker, x, y);
		}

        // pagerIndex moves forward one group only on the first sticker ever added.
        if (isAddStickerAllowed("addSticker")) {
            pagerIndex = pagerIndex + 1;
        }


	}

	/**
	 * Members 1 and 3 shift right a quarter of the screen width. Member 2 shifts an eighth when
	 * the group has three or fewer members, else none. Together with the y offsets, a four-member
	 * group on a 1080px screen forms a 2x2 grid at (0,0), (270,0), (0,180), (270,180). A
	 * three-member group puts member 2 at (135,180).
	 */
	private int computeStickerOffsetX(int i, int groupsize) {
		int depth = 0;
		switch (i) {
		case 1:
			depth = DensityUtil.getScreenWidth(this) / 4;
			break;
		case 2:
			if (groupsize > 3) {
				depth = 0;
			} else {
				depth = DensityUtil.getScreenWidth(this) / 8;
			}
			break;
		case 3:
			depth = DensityUtil.getScreenWidth(this) / 4;
			break;
		default:
			depth = 0;
			break;
		}

		return depth;
	}

	/**
	 * Members 2 and 3 drop by a sixth of the screen width, not the height. Members past index 3
	 * get no offset in either helper, so they land on member 0.
	 */
	private int computeStickerOffsetY(int i, int groupsize) {
		int depth = 0;
		switch (i) {
		case 2:
		case 3:
			depth = DensityUtil.getScreenWidth(this) / 6;
			break;
		default:
			depth = 0;
			break;
		}

		return depth;
	}

	private void showAdjustBar() {
		if (adjustBar == null) {
			adjustBar = new AdjustFilterView(this);
			// Added invisible and shown 10 ms later. The slide-in distance is read from getHeight
			// in the delayed runnable rather than right after addView.
			adjustBar.setVisibility(View.INVISIBLE);
			rootContent.addView(adjustBar);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adjustBar.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(0, 0,
							adjustBar.getHeight(), 0);
					animation.setDuration(300);
					adjustBar.startAnimation(animation);
				}
			}, 10);

			// Progress is only stored while dragging. The filter reruns once when the drag ends,
			// on every cell or only the selected one depending on adjustingFilter.
			adjustBar
					.setOnProgressChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							seekValue = progress;
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							applyFilterProgress(seekValue, adjustingFilter);
						}

					});
			adjustBar.setOnConfirmClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideAdjustBar();
				}
			});
		}
	}

	private void hideAdjustBar() {
		// The bar slides down over 300 ms and is removed by a runnable posted for the same 300 ms.
		// adjustBar stays non-null until then.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				adjustBar.getHeight());
		animation.setDuration(300);
		adjustBar.startAnimation(animation);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rootContent.removeView(adjustBar);
				adjustBar = null;
			}
		}, 300);

	}
	private void markMenuItemUsed(String pref) {
		PrefUtil.putString(this, "menu", pref, "1");
	}
}
