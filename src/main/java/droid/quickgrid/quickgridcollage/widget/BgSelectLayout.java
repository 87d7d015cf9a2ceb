/*
 * Builds a background picker as a FrameLayout with two panels that replace each other: a bar of
 * category buttons and a horizontal RecyclerView listing the backgrounds of one category. Tapping
 * a category button creates that category's adapter on first use, calls ShowListListener,
 * highlights the stored selection if it is in that category, installs the adapter and hides the
 * button bar behind the list. Tapping an item looks the background up in BackgroundCatalog by its
 * position and category, stores it in selectedRes and passes it to BgItemListener. The blur button
 * lists the photos given to the constructor, and the photo button only tells PhotoPickListener.
 * resetToTypeLayout brings the button bar back, and releaseAdapters frees the adapters' bitmaps
 * and the button icons.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.image.ImageItem;
import app.core.graphics.util.DensityUtil;
import app.background.BackgroundCatalog;
import app.background.BackgroundType;
import app.background.BaseBackground;
import droid.quickgrid.lib.instatextview.utils.SelectorImageView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;
import droid.quickgrid.quickgridcollage.widget.adapter.BackgroundAdapter;
import droid.quickgrid.quickgridcollage.widget.adapter.BgAdapter;
import droid.quickgrid.quickgridcollage.widget.adapter.BlurAdapter;

import java.util.List;

/**
 * State is held in fields set once in initViews (views, catalog, scroll bar) and in fields that
 * change at run time (adapters created on first use, selectedRes, listeners). All work happens in
 * view callbacks and in runnables posted to handler.
 */
public class BgSelectLayout extends FrameLayout {
	/**
	 * Static, so every instance in the process shares it. The first instance to get a size change
	 * while its scroll bar exists clears it, and nothing shown sets it back to true. The scroll
	 * hint therefore runs at most once per process, not once per panel.
	 */
	private static boolean shouldAutoScroll = true;
	/**
	 * Kept from the constructor and read only by showPhotoList. It may be null; in that case no
	 * photo adapter is ever built.
	 */
	private List<Uri> photoUris;
	/**
	 * Category buttons found in initViews. Each gets an asset icon path, loads it, gets a 50dp
	 * square size on narrow screens and has its images released in releaseAdapters.
	 */
	private SelectorImageView blurBtn;
	private SelectorImageView cottonyBtn;
	private SelectorImageView colorBtn;
	private SelectorImageView eatBtn;
	private SelectorImageView flowerBtn;
	private SelectorImageView fluffyBtn;
	private SelectorImageView heartBtn;
	private SelectorImageView kimoBtn;
	private SelectorImageView leaveBtn;
	private SelectorImageView loveBtn;
	private SelectorImageView mouthBtn;
	private SelectorImageView natureBtn;
	private SelectorImageView photoBtn;
	private SelectorImageView rushBtn;
	private SelectorImageView shinyBtn;

	private SelectorImageView slipperyBtn;
	private SelectorImageView smoothBtn;
	private SelectorImageView stoneBtn;

	private SelectorImageView textureBtn;
	private SelectorImageView tileBtn;
	private SelectorImageView triangleBtn;
	private SelectorImageView watercolorBtn;
	private SelectorImageView wallBtn;
	/**
	 * Adapter over the constructor's photo URIs, shown by the blur button. Unlike the category
	 * adapters, its highlighted position is set through a static method of its class.
	 */
	private BackgroundAdapter photoAdapter;
	/**
	 * Each BgAdapter field holds the adapter for one BackgroundType. It stays null until its
	 * category is first opened. It is then reused on every later open, until releaseAdapters
	 * recycles its bitmaps and sets it back to null, so the next open builds a fresh one.
	 */
	private BgAdapter tileAdapter;

	private BgAdapter colorAdapter;

	private BgAdapter textureAdapter;
	private BgAdapter watercolorAdapter;
	private BgAdapter loveAdapter;
    private BgAdapter kimoAdapter;
    private BgAdapter rushAdapter;
    private BgAdapter triangleAdapter;
    private BgAdapter mouthAdapter;
    private BgAdapter cottonyAdapter;
    private BgAdapter eatAdapter;
    private BgAdapter flowerAdapter;
    private BgAdapter fluffyAdapter;
    private BgAdapter heartAdapter;
    private BgAdapter leaveAdapter;
    private BgAdapter natureAdapter;
    private BgAdapter shinyAdapter;
    private BgAdapter slipperyAdapter;
    private BgAdapter smoothAdapter;
    private BgAdapter stoneAdapter;
    private BgAdapter wallAdapter;

	/**
	 * Catalog from BackgroundCatalog.getInstance, assigned at the end of initViews. The list
	 * methods use it to turn selectedRes back into an index within its category.
	 */
	private BackgroundCatalog resManager;
	/**
	 * Receives clicks from the photo list as the view and position. This class does not use the
	 * position itself.
	 */
	private BackgroundAdapter.BackgroundClickListener blurItemListener;
	/**
	 * The only receiver of a photo-button tap. If it is null, that button does nothing.
	 */
	private PhotoPickListener scrapBgListener;
	/**
	 * When this is null, taps on category items are ignored completely: selectedRes is not updated
	 * either, because the assignment sits inside the null check.
	 */
	private BgItemListener bgItemListener;
	/**
	 * Called just before any list, category or photo, replaces the button bar. It is not called
	 * when the bar comes back.
	 */
	private ShowListListener showListListener;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this view. It runs the deferred button resize and the two timed scroll-hint steps.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only when the screen is 920dp wide or narrower. On wider screens it stays null, and that
	 * alone turns off the scroll hint in onSizeChanged.
	 */
	private HorizontalScrollView bottomBarScroll;
	/**
	 * The list panel. showBgLayout and showTypeLayout always leave exactly one of this and
	 * bgSelectTypeLayout visible, with the other GONE.
	 */
	private View bgSelectLayout;
	private View bgSelectTypeLayout;
	/**
	 * The background last chosen through this panel or passed in through setSelectRes. Each list
	 * method compares its type with the list's category to decide whether an item is highlighted.
	 * A tap in the photo list sets it to catalog item 0, whatever photo was tapped.
	 */
	private BaseBackground selectedRes;
	/**
	 * Labels under the buttons. They are only given the shared typeface; their text comes from the
	 * layout.
	 */
	private TextView blurText, colorText, tileText, photoText, textureText, watercolorText;
	private TextView loveText, kimoText, rushText, triangleText, mouthText, cottonyText, eatText, flowerText;
	private TextView fluffyText, heartText, leaveText, natureText, shinyText, slipperyText, smoothText, stoneText, wallText;

	/**
	 * Everything is inflated and wired during construction, so the host only needs to attach its
	 * listeners afterwards. photoUris is stored first but is only read later, when the blur list
	 * opens.
	 */
	public BgSelectLayout(Context context, List<Uri> photoUris) {
		super(context);
		this.photoUris = photoUris;
		initViews();
	}
	
	/**
	 * Wires the whole panel in this order: inflate, find the buttons, set and load the icons,
	 * style the labels, attach the click handlers, set up the RecyclerView and catalog, then size
	 * the button bar for the screen width.
	 */
	private void initViews() {
		// The inflater is obtained as a system service from this view's context, so it inflates
		// with that context's theme and resources.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated tree becomes a child of this FrameLayout. The
		// findViewById calls that follow search that child tree.
		inflater.inflate(R.layout.view_scrap_bg_image_list, this, true);
		bgSelectTypeLayout = findViewById(R.id.bg_select_type_ll);
		bgSelectLayout = findViewById(R.id.bg_select_layout);
		colorBtn = (SelectorImageView) findViewById(R.id.btn_color_bg);
		blurBtn = (SelectorImageView) findViewById(R.id.btn_blur_bg);
		tileBtn = (SelectorImageView) findViewById(R.id.btn_tile_bg);
		photoBtn = (SelectorImageView) findViewById(R.id.btn_photo_bg);
		textureBtn = (SelectorImageView) findViewById(R.id.btn_texture_bg);
		watercolorBtn = (SelectorImageView) findViewById(R.id.btn_watercolor_bg);
		loveBtn = (SelectorImageView) findViewById(R.id.btn_love_bg);
		kimoBtn = (SelectorImageView) findViewById(R.id.btn_kimo_bg);
		rushBtn = (SelectorImageView) findViewById(R.id.btn_rush_bg);
		triangleBtn = (SelectorImageView) findViewById(R.id.btn_triangle_bg);
		mouthBtn = (SelectorImageView) findViewById(R.id.btn_mouth_bg);
		cottonyBtn = (SelectorImageView) findViewById(R.id.btn_cottony_bg);
        eatBtn = (SelectorImageView) findViewById(R.id.btn_eat_bg);
        flowerBtn = (SelectorImageView) findViewById(R.id.btn_flower_bg);
        fluffyBtn = (SelectorImageView) findViewById(R.id.btn_fluffy_bg);
        heartBtn = (SelectorImageView) findViewById(R.id.btn_heart_bg);
        leaveBtn = (SelectorImageView) findViewById(R.id.btn_leave_bg);
        natureBtn = (SelectorImageView) findViewById(R.id.btn_nature_bg);
        shinyBtn = (SelectorImageView) findViewById(R.id.btn_shiny_bg);
        slipperyBtn = (SelectorImageView) findViewById(R.id.btn_slippery_bg);
        smoothBtn = (SelectorImageView) findViewById(R.id.btn_smooth_bg);
        stoneBtn = (SelectorImageView) findViewById(R.id.btn_stone_bg);
        wallBtn = (SelectorImageView) findViewById(R.id.btn_wall_bg);
		// Each button gets the same asset for its normal and its pressed image. The paths are
		// relative to the assets folder.
		colorBtn.setImgPath("bg_icons/img_color.png");
		colorBtn.setImgPressedPath("bg_icons/img_color.png");
		blurBtn.setImgPath("bg_icons/img_blur.png");
		blurBtn.setImgPressedPath("bg_icons/img_blur.png");
		tileBtn.setImgPath("bg_icons/img_pattern.png");
		tileBtn.setImgPressedPath("bg_icons/img_pattern.png");
		textureBtn.setImgPath("bg_icons/img_texture.png");
		textureBtn.setImgPressedPath("bg_icons/img_texture.png");
		watercolorBtn.setImgPath("bg_icons/img_watercolor.png");
		watercolorBtn.setImgPressedPath("bg_icons/img_watercolor.png");
		loveBtn.setImgPath("bg_icons/img_love.png");
		loveBtn.setImgPressedPath("bg_icons/img_love.png");
		kimoBtn.setImgPath("bg_icons/img_kimo.png");
		kimoBtn.setImgPressedPath("bg_icons/img_kimo.png");
		rushBtn.setImgPath("bg_icons/img_rush.png");
		rushBtn.setImgPressedPath("bg_icons/img_rush.png");
		triangleBtn.setImgPath("bg_icons/img_triangle.png");
		triangleBtn.setImgPressedPath("bg_icons/img_triangle.png");
		photoBtn.setImgPath("bg_icons/img_photo.png");
		photoBtn.setImgPressedPath("bg_icons/img_photo.png");
		mouthBtn.setImgPath("bg_icons/img_mouth.png");
		mouthBtn.setImgPressedPath("bg_icons/img_mouth.png");
		cottonyBtn.setImgPath("bg_icons/img_cottony.png");
		cottonyBtn.setImgPressedPath("bg_icons/img_cottony.png");
        eatBtn.setImgPath("bg_icons/img_eat.png");
        eatBtn.setImgPressedPath("bg_icons/img_eat.png");
        flowerBtn.setImgPath("bg_icons/img_flower.png");
        flowerBtn.setImgPressedPath("bg_icons/img_flower.png");
        fluffyBtn.setImgPath("bg_icons/img_fluffy.png");
        fluffyBtn.setImgPressedPath("bg_icons/img_fluffy.png");
        heartBtn.setImgPath("bg_icons/img_heart.png");
        heartBtn.setImgPressedPath("bg_icons/img_heart.png");
        leaveBtn.setImgPath("bg_icons/img_leave.png");
        leaveBtn.setImgPressedPath("bg_icons/img_leave.png");
        natureBtn.setImgPath("bg_icons/img_nature.png");
        natureBtn.setImgPressedPath("bg_icons/img_nature.png");
        shinyBtn.setImgPath("bg_icons/img_shiny.png");
        shinyBtn.setImgPressedPath("bg_icons/img_shiny.png");
        slipperyBtn.setImgPath("bg_icons/img_slippery.png");
        slipperyBtn.setImgPressedPath("bg_icons/img_slippery.png");
        smoothBtn.setImgPath("bg_icons/img_smooth.png");
        smoothBtn.setImgPressedPath("bg_icons/img_smooth.png");
        stoneBtn.setImgPath("bg_icons/img_stone.png");
        stoneBtn.setImgPressedPath("bg_icons/img_stone.png");
        wallBtn.setImgPath("bg_icons/img_wall.png");
        wallBtn.setImgPressedPath("bg_icons/img_wall.png");

        // Loading runs only after both paths of every button have been set above, so each button
        // reads its final paths.
        colorBtn.loadImage();
		blurBtn.loadImage();
		tileBtn.loadImage();
		photoBtn.loadImage();
		textureBtn.loadImage();
		watercolorBtn.loadImage();
		loveBtn.loadImage();
		kimoBtn.loadImage();
		rushBtn.loadImage();
		triangleBtn.loadImage();
		mouthBtn.loadImage();
		cottonyBtn.loadImage();
        eatBtn.loadImage();
        flowerBtn.loadImage();
        fluffyBtn.loadImage();
        heartBtn.loadImage();
        leaveBtn.loadImage();
        natureBtn.loadImage();
        shinyBtn.loadImage();
        slipperyBtn.loadImage();
        smoothBtn.loadImage();
        stoneBtn.loadImage();
        wallBtn.loadImage();

		// Label views are looked up by id. A missing id would make the setTypeface call on it
		// throw a NullPointerException.
		colorText = (TextView) findViewById(R.id.btn_color_text);
		blurText = (TextView) findViewById(R.id.btn_blur_text);
		tileText = (TextView) findViewById(R.id.btn_tile_text);
		photoText = (TextView) findViewById(R.id.btn_photo_text);
		textureText = (TextView) findViewById(R.id.btn_texture_text);
		watercolorText = (TextView) findViewById(R.id.btn_watercolor_text);
		loveText = (TextView) findViewById(R.id.btn_love_text);
		kimoText = (TextView) findViewById(R.id.btn_kimo_text);
		rushText = (TextView) findViewById(R.id.btn_rush_text);
		triangleText = (TextView) findViewById(R.id.btn_triangle_text);
		mouthText = (TextView) findViewById(R.id.btn_mouth_text);
		cottonyText = (TextView) findViewById(R.id.btn_cottony_text);
        eatText = (TextView) findViewById(R.id.btn_eat_text);
        flowerText = (TextView) findViewById(R.id.btn_flower_text);
        fluffyText = (TextView) findViewById(R.id.btn_fluffy_text);
        heartText = (TextView) findViewById(R.id.btn_heart_text);
        leaveText = (TextView) findViewById(R.id.btn_leave_text);
        natureText = (TextView) findViewById(R.id.btn_nature_text);
        shinyText = (TextView) findViewById(R.id.btn_shiny_text);
        slipperyText = (TextView) findViewById(R.id.btn_slippery_text);
        smoothText = (TextView) findViewById(R.id.btn_smooth_text);
        stoneText = (TextView) findViewById(R.id.btn_stone_text);
        wallText = (TextView) findViewById(R.id.btn_wall_text);

		// All labels share the static typeface held by the application class.
		colorText.setTypeface(CollageQuickApplication.gothamFont);
		blurText.setTypeface(CollageQuickApplication.gothamFont);
		tileText.setTypeface(CollageQuickApplication.gothamFont);
		photoText.setTypeface(CollageQuickApplication.gothamFont);
		textureText.setTypeface(CollageQuickApplication.gothamFont);
		watercolorText.setTypeface(CollageQuickApplication.gothamFont);
		loveText.setTypeface(CollageQuickApplication.gothamFont);
		kimoText.setTypeface(CollageQuickApplication.gothamFont);
		rushText.setTypeface(CollageQuickApplication.gothamFont);
		triangleText.setTypeface(CollageQuickApplication.gothamFont);
		mouthText.setTypeface(CollageQuickApplication.gothamFont);
		cottonyText.setTypeface(CollageQuickApplication.gothamFont);
        eatText.setTypeface(CollageQuickApplication.gothamFont);
        flowerText.setTypeface(CollageQuickApplication.gothamFont);
        fluffyText.setTypeface(CollageQuickApplication.gothamFont);
        heartText.setTypeface(CollageQuickApplication.gothamFont);
        leaveText.setTypeface(CollageQuickApplication.gothamFont);
        natureText.setTypeface(CollageQuickApplication.gothamFont);
        shinyText.setTypeface(CollageQuickApplication.gothamFont);
        slipperyText.setTypeface(CollageQuickApplication.gothamFont);
        smoothText.setTypeface(CollageQuickApplication.gothamFont);
        stoneText.setTypeface(CollageQuickApplication.gothamFont);
        wallText.setTypeface(CollageQuickApplication.gothamFont);

		// Click wiring uses three styles. Most buttons get a small inner class that calls a show
		// method; the triangle and mouth buttons get anonymous classes that call their show
		// method; and the cottony through wall buttons contain the whole list logic inline.
		colorBtn.setOnClickListener(new ColorClickListener());
		// The blur button opens the photo list, not a BgAdapter category.
		blurBtn.setOnClickListener(new BlurClickListener());
		tileBtn.setOnClickListener(new TileClickListener());
		// The photo button opens no list. It only sends ScrapSource.PHOTO to the pick listener,
		// and whatever happens next is up to the host.
		photoBtn.setOnClickListener(new PhotoClickListener());
		textureBtn.setOnClickListener(new TextureClickListener());
		watercolorBtn.setOnClickListener(new WatercolorClickListener());
		loveBtn.setOnClickListener(new LoveClickListener());
		kimoBtn.setOnClickListener(new KimoClickListener());
		rushBtn.setOnClickListener(new RushClickListener());
		triangleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTriangleList();
			}
		});
		mouthBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMouthList();
			}
		});
		cottonyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created on the first tap and cached. Its item listener is attached only at
				// creation time, so later taps reuse the same listener.
				if (cottonyAdapter == null) {
					cottonyAdapter = new BgAdapter(getContext(), BackgroundType.COTTONY);
					cottonyAdapter.setItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped position is read as an index within COTTONY alone, not
							// within the whole catalog. The result is cast to BaseBackground, so
							// the catalog must return that subtype here or the cast throws.
							ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.COTTONY);
							if (bgItemListener != null) {
								selectedRes = (BaseBackground) imageItem;
								bgItemListener.onBgItemSelected(selectedRes);
							}
						}
					});
				}
				// The host is told before the adapter swap and the panel switch, so any host work
				// in onShowList happens while the button bar is still showing.
				if (showListListener != null) {
					showListListener.onShowList();
				}
				// -1 means no item is highlighted. For example, if the stored selection is a
				// FLOWER background, opening this list leaves pos at -1. Only a COTTONY selection
				// is turned into its index within COTTONY.
				int pos = -1;
				if (selectedRes != null && selectedRes.getType() == BackgroundType.COTTONY) {
					pos = resManager.indexOfByType(selectedRes, BackgroundType.COTTONY);
				}
				cottonyAdapter.setSelectedPosition(pos);
				// Replaces whatever adapter the RecyclerView held before, for instance one from
				// another category.
				recyclerView.setAdapter(cottonyAdapter);
				// Switches visibility last, so the list becomes visible with its new adapter and
				// highlight already set.
				showBgLayout();
			}
		});
        // Same sequence as the cottony button, keyed on BackgroundType.EAT: create the adapter on
        // first use, tell the host, highlight the stored selection only if it is an EAT
        // background, then show the list.
        eatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eatAdapter == null) {
                    eatAdapter = new BgAdapter(getContext(), BackgroundType.EAT);
                    eatAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position is taken within EAT only. The selection is stored only when
                            // a listener is there to receive it.
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.EAT);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.EAT) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.EAT);
                }
                eatAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(eatAdapter);
                showBgLayout();
            }
        });
        // Flower category, with the same steps as the other inline handlers. A selection from any
        // other category opens this list with nothing highlighted.
        flowerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowerAdapter == null) {
                    flowerAdapter = new BgAdapter(getContext(), BackgroundType.FLOWER);
                    flowerAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Looks up the tapped FLOWER background, then stores and reports it
                            // only when bgItemListener is set.
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.FLOWER);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.FLOWER) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.FLOWER);
                }
                flowerAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(flowerAdapter);
                showBgLayout();
            }
        });
        // Fluffy category. The adapter is built once and reused; only the highlighted position is
        // recomputed on each open.
        fluffyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fluffyAdapter == null) {
                    fluffyAdapter = new BgAdapter(getContext(), BackgroundType.FLUFFY);
                    fluffyAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.FLUFFY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                // indexOfByType turns the stored background into its index within FLUFFY, which is
                // the same index space the adapter uses for positions.
                if (selectedRes != null && selectedRes.getType() == BackgroundType.FLUFFY) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.FLUFFY);
                }
                fluffyAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(fluffyAdapter);
                showBgLayout();
            }
        });
        // Heart category. The flow is identical to the handlers above, with BackgroundType.HEART
        // in each place the type appears.
        heartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heartAdapter == null) {
                    heartAdapter = new BgAdapter(getContext(), BackgroundType.HEART);
                    heartAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.HEART);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                // For example, after picking the HEART item at position 3 and then opening another
                // category, coming back here gives pos from indexOfByType for that item,
                // presumably 3, so it is highlighted again.
                if (selectedRes != null && selectedRes.getType() == BackgroundType.HEART) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.HEART);
                }
                heartAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(heartAdapter);
                showBgLayout();
            }
        });
        // Leave category, handled inline with the same steps as the other categories.
        leaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveAdapter == null) {
                    leaveAdapter = new BgAdapter(getContext(), BackgroundType.LEAVE);
                    leaveAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.LEAVE);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.LEAVE) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.LEAVE);
                }
                leaveAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(leaveAdapter);
                showBgLayout();
            }
        });
        // Nature category. Taps map positions through BackgroundCatalog.getInstance and not
        // through the cached resManager field.
        natureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (natureAdapter == null) {
                    natureAdapter = new BgAdapter(getContext(), BackgroundType.NATURE);
                    natureAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.NATURE);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.NATURE) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.NATURE);
                }
                natureAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(natureAdapter);
                showBgLayout();
            }
        });
        // Shiny category, following the same create, notify, highlight, install and show order.
        shinyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shinyAdapter == null) {
                    shinyAdapter = new BgAdapter(getContext(), BackgroundType.SHINY);
                    shinyAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.SHINY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.SHINY) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.SHINY);
                }
                shinyAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(shinyAdapter);
                showBgLayout();
            }
        });
        // Slippery category. Opening it always tells the host first, even when the adapter already
        // exists.
        slipperyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slipperyAdapter == null) {
                    slipperyAdapter = new BgAdapter(getContext(), BackgroundType.SLIPPERY);
                    slipperyAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.SLIPPERY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.SLIPPERY) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.SLIPPERY);
                }
                slipperyAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(slipperyAdapter);
                showBgLayout();
            }
        });
        // Smooth category, with the same lazy adapter and highlight rule as the other inline
        // handlers.
        smoothBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smoothAdapter == null) {
                    smoothAdapter = new BgAdapter(getContext(), BackgroundType.SMOOTH);
                    smoothAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.SMOOTH);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.SMOOTH) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.SMOOTH);
                }
                smoothAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(smoothAdapter);
                showBgLayout();
            }
        });
        // Stone category. Any selection outside STONE leaves the list without a highlighted item.
        stoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stoneAdapter == null) {
                    stoneAdapter = new BgAdapter(getContext(), BackgroundType.STONE);
                    stoneAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.STONE);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.STONE) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.STONE);
                }
                stoneAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(stoneAdapter);
                showBgLayout();
            }
        });
        // Wall category, the last inline handler. It ends, like the others, by switching to the
        // list panel.
        wallBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallAdapter == null) {
                    wallAdapter = new BgAdapter(getContext(), BackgroundType.WALL);
                    wallAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.WALL);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) imageItem;
                                bgItemListener.onBgItemSelected(selectedRes);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShowList();
                }
                int pos = -1;
                if (selectedRes != null && selectedRes.getType() == BackgroundType.WALL) {
                    pos = resManager.indexOfByType(selectedRes, BackgroundType.WALL);
                }
                wallAdapter.setSelectedPosition(pos);
                recyclerView.setAdapter(wallAdapter);
                showBgLayout();
            }
        });

		// Set after the click handlers are attached. That is enough because none of the handlers
		// can run before initViews returns.
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Creating a manager with only a context gives a vertical list, so the next line makes it
		// horizontal to match the bottom bar.
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		// Taken at the end of initViews. Any list method that reads resManager depends on this
		// having run, which the constructor guarantees.
		resManager = BackgroundCatalog.getInstance(getContext());

		// Wide screens show the whole type bar at full width; narrow ones scroll it.
		if (DensityUtil.getScreenWidthDp(getContext()) > 920) {
			// Gives the button bar the full screen width in pixels and the parent's height. For
			// example, a screen 1000dp wide takes this branch, leaves bottomBarScroll null and so
			// never shows the scroll hint.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()),
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Same view as bgSelectTypeLayout, looked up again by the same id.
			View bgBar = findViewById(R.id.bg_select_type_ll);
			// The minimum width keeps the bar at least as wide as the screen, in addition to the
			// exact width in the new layout params.
			bgBar.setMinimumWidth(DensityUtil.getScreenWidth(getContext()));
			bgBar.setLayoutParams(params);
		} else {
			// The only place bottomBarScroll is assigned. It is used only by the scroll hint in
			// onSizeChanged.
			bottomBarScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
		}
	}
	
	/**
	 * Brings the button bar back and hides the list. The animation is loaded fresh on each call,
	 * because one instance is attached to only one view at a time.
	 */
	private void showTypeLayout() {
		Animation rotaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);
		// Clears the list's animation from an earlier showBgLayout, so it does not keep running on
		// a view that is about to be hidden.
		bgSelectLayout.clearAnimation();
		bgSelectTypeLayout.clearAnimation();
		// setAnimation does not start at once; the animation plays from the view's next draw,
		// which the visibility change below brings about.
		bgSelectTypeLayout.setAnimation(rotaAnimation);
		bgSelectLayout.setVisibility(GONE);
		bgSelectTypeLayout.setVisibility(VISIBLE);
	}

	/**
	 * Mirror of showTypeLayout. It puts the animation on the list panel, shows the list and hides
	 * the button bar. Every list method calls it last.
	 */
	private void showBgLayout() {
		Animation rotaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);
		bgSelectLayout.clearAnimation();
		bgSelectLayout.setAnimation(rotaAnimation);
		bgSelectTypeLayout.clearAnimation();
		bgSelectLayout.setVisibility(VISIBLE);
		bgSelectTypeLayout.setVisibility(GONE);
	}

	/**
	 * Opens the list of the constructor's photos. With null URIs, photoAdapter stays null and the
	 * RecyclerView is given a null adapter, so it shows no items.
	 */
	private void showPhotoList() {
		if (photoAdapter == null && photoUris != null) {
			photoAdapter = new BackgroundAdapter(getContext(), photoUris);
			// This listener is attached once, when the adapter is created, and it forwards every
			// tap to whatever blurItemListener is set at tap time.
			photoAdapter.setClickListener(new BackgroundAdapter.BackgroundClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Sets the selection to catalog item 0 for any tapped position. The tapped
					// position reaches the host only through blurItemListener. This assignment
					// runs even when blurItemListener is null, unlike in the category lists.
					selectedRes = (BaseBackground) resManager.getItem(0);
					if (blurItemListener != null) {
						blurItemListener.onItemClick(view, position);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		// Static, so the highlight is shared by every photo adapter instance. It is cleared to -1
		// only when the stored selection is missing or is not of type IMAGE; otherwise the earlier
		// highlight is kept, whatever it was.
		if (selectedRes == null || selectedRes.getType() != BackgroundType.IMAGE) {
			BackgroundAdapter.setSelectedPosition(-1);
		}
		recyclerView.setAdapter(photoAdapter);
		showBgLayout();
	}

	/**
	 * Color category list. The same template as every BgAdapter list: build and cache the adapter,
	 * notify the host, set the highlight from selectedRes, install it and show the list panel.
	 */
	private void showColorList() {
		if (colorAdapter == null) {
			colorAdapter = new BgAdapter(getContext(), BackgroundType.COLOR);
			colorAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Maps the position within COLOR to a catalog entry through getInstance; the
					// cast assumes a BaseBackground comes back.
					ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.COLOR);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		// For example, a selected COLOR background gives its index within COLOR, while a TILE
		// selection leaves -1 and nothing is highlighted.
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.COLOR) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.COLOR);
		}
		colorAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(colorAdapter);
		showBgLayout();
	}

	/**
	 * Kimo category list. Its tap handler reads resManager directly, which initViews has always
	 * set before any tap can arrive.
	 */
	private void showKimoList() {
        if (kimoAdapter == null) {
            kimoAdapter = new BgAdapter(getContext(), BackgroundType.KIMO);
            kimoAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.KIMO);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) imageItem;
                        bgItemListener.onBgItemSelected(selectedRes);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShowList();
        }
        // Highlight is computed on each open, so a kimo item picked earlier stays marked after the
        // user visits other categories.
        int pos = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.KIMO) {
            pos = resManager.indexOfByType(selectedRes, BackgroundType.KIMO);
        }
        kimoAdapter.setSelectedPosition(pos);
        recyclerView.setAdapter(kimoAdapter);
		showBgLayout();

	}

	/**
	 * Love category list, with the same steps as showKimoList, keyed on BackgroundType.LOVE.
	 */
	private void showLoveList() {
		if (loveAdapter == null) {
			loveAdapter = new BgAdapter(getContext(), BackgroundType.LOVE);
			loveAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position is relative to the LOVE category, the same index space that
					// indexOfByType returns below.
					ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.LOVE);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.LOVE) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.LOVE);
		}
		loveAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(loveAdapter);
		showBgLayout();
	}
    /**
     * Mouth category list. The only callers are the anonymous mouth-button listener in initViews
     * and nothing else shown.
     */
    private void showMouthList() {
        if (mouthAdapter == null) {
            mouthAdapter = new BgAdapter(getContext(), BackgroundType.MOUTH);
            mouthAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks the item up through getInstance rather than resManager; the result
                    // goes through the same cast and listener check as in every other list.
                    ImageItem imageItem = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.MOUTH);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) imageItem;
                        bgItemListener.onBgItemSelected(selectedRes);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShowList();
        }
        int pos = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.MOUTH) {
            pos = resManager.indexOfByType(selectedRes, BackgroundType.MOUTH);
        }
        mouthAdapter.setSelectedPosition(pos);
        recyclerView.setAdapter(mouthAdapter);
        showBgLayout();
    }

    /**
     * Rush category list. It is reached through RushClickListener.
     */
    private void showRushList() {
		if (rushAdapter == null) {
			rushAdapter = new BgAdapter(getContext(), BackgroundType.RUSH);
			rushAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.RUSH);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		// The highlight is -1 unless the stored selection is a RUSH background.
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.RUSH) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.RUSH);
		}
		rushAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(rushAdapter);
		showBgLayout();
	}

	/**
	 * Texture category list, with the shared template keyed on BackgroundType.TEXTURE.
	 */
	private void showTextureList() {
		if (textureAdapter == null) {
			textureAdapter = new BgAdapter(getContext(), BackgroundType.TEXTURE);
			textureAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.TEXTURE);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.TEXTURE) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.TEXTURE);
		}
		// The highlight is pushed to the cached adapter before it is installed, so the first bind
		// already shows it.
		textureAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(textureAdapter);
		showBgLayout();
	}

	/**
	 * Tile category list. Its button shows the pattern icon asset.
	 */
	private void showTileList() {
		if (tileAdapter == null) {
			tileAdapter = new BgAdapter(getContext(), BackgroundType.TILE);
			tileAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tile positions are indexes within TILE. Taps are ignored when no
					// BgItemListener is set.
					ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.TILE);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.TILE) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.TILE);
		}
		tileAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(tileAdapter);
		showBgLayout();
	}

	/**
	 * Triangle category list. It is reached through the anonymous listener on the triangle button.
	 */
	private void showTriangleList() {
		if (triangleAdapter == null) {
			triangleAdapter = new BgAdapter(getContext(), BackgroundType.TRIANGLE);
			triangleAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.TRIANGLE);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		// The highlight rule is the same as in every category list: -1 unless the stored selection
		// is a TRIANGLE background.
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.TRIANGLE) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.TRIANGLE);
		}
		triangleAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(triangleAdapter);
		showBgLayout();
	}

	/**
	 * Watercolor category list, the last of the shared-template methods.
	 */
	private void showWatercolorList() {
		if (watercolorAdapter == null) {
			watercolorAdapter = new BgAdapter(getContext(), BackgroundType.WATERCOLOR);
			watercolorAdapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageItem imageItem = resManager.getBackgroundOf(position, BackgroundType.WATERCOLOR);
					if (bgItemListener != null) {
						selectedRes = (BaseBackground) imageItem;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShowList();
		}
		int pos = -1;
		if (selectedRes != null && selectedRes.getType() == BackgroundType.WATERCOLOR) {
			pos = resManager.indexOfByType(selectedRes, BackgroundType.WATERCOLOR);
		}
		// The adapter keeps its highlighted position between openings, so it is reset here on
		// every open, even to -1.
		watercolorAdapter.setSelectedPosition(pos);
		recyclerView.setAdapter(watercolorAdapter);
		showBgLayout();
	}

	/**
	 * Runs on every size change, including the first layout. The resize block repeats each time on
	 * narrow screens, while the scroll hint runs at most once per process.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Shrink the type buttons to 50dp on narrow screens.
		if (MemoryUtils.isNarrowScreen()) {
			// Posting defers the setLayoutParams calls, each of which requests a new layout, until
			// the current size-change callback has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Converts 50dp to pixels; for example, at a density of 2.0 this gives 100 px
					// for both width and height of every button.
					int width = DensityUtil.dpToPx(getContext(), 50.0f);
					// The cast needs each button's parent to be a LinearLayout. The params object
					// is changed in place and then set back, so the view asks for a new layout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					colorBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) blurBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					blurBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) tileBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					tileBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) photoBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					photoBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) textureBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					textureBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) watercolorBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					watercolorBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) loveBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					loveBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) kimoBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					kimoBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) rushBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					rushBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) triangleBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					triangleBtn.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) mouthBtn.getLayoutParams();
					params.width = width;
					params.height = width;
					mouthBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) cottonyBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    cottonyBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) eatBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    eatBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) flowerBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    flowerBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) fluffyBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    fluffyBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) heartBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    heartBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) leaveBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    leaveBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) natureBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    natureBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) shinyBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    shinyBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) slipperyBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    slipperyBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) smoothBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    smoothBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) stoneBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    stoneBtn.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) wallBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    wallBtn.setLayoutParams(params);
				}
			});
		}
		// Scroll the bottom bar out and back once so the user notices it scrolls.
		if (shouldAutoScroll && bottomBarScroll != null) {
			// Cleared before anything is posted, so a later size change, in this instance or
			// another one, cannot schedule a second hint.
			shouldAutoScroll = false;
			// Both runnables are posted at the same moment, so their delays count from the same
			// time: the bar scrolls out after 1 s and back after 2.3 s.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scrolls right by 920dp converted to pixels. HorizontalScrollView's
					// smoothScrollBy stops at the end of its content, so a shorter bar simply
					// scrolls to its end.
					int scrollDistance = DensityUtil.dpToPx(getContext(), 920.0f);
					bottomBarScroll.smoothScrollBy(scrollDistance, 0);
				}
			}, 1000);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int scrollDistance = DensityUtil.dpToPx(getContext(), 920.0f);
					// Scrolls left by the same amount. Because scrolling stops at the start of the
					// content, the bar ends at its left edge even if the first scroll went less
					// than the full distance.
					bottomBarScroll.smoothScrollBy(-scrollDistance, 0);
				}
			}, 2300);
		}
	}

	/**
	 * Sets the receiver for category item taps. Until it is set, those taps change nothing.
	 */
	public void setBgItemClickListener(BgItemListener listener) {
		this.bgItemListener = listener;
	}

	/**
	 * Sets the receiver for photo-list taps. The photo adapter reads this field at tap time, so it
	 * can be set or replaced after the list has been built.
	 */
	public void setBlurOnItemClickListener(BackgroundAdapter.BackgroundClickListener listener) {
		this.blurItemListener = listener;
	}

	public void setClickBlurListener(BlurAdapter.OnBgSelectListener listener) {
	}

	public void setLoadingListener(CollageOperationView.LoadingListener listener) {
	}

	/**
	 * Sets the listener called just before a list replaces the button bar.
	 */
	public void setOnShowListListener(ShowListListener listener) {
		this.showListListener = listener;
	}

	/**
	 * Sets the receiver for photo-button taps.
	 */
	public void setScrapBgImageListener(PhotoPickListener listener) {
		this.scrapBgListener = listener;
	}

	/**
	 * Only stores the value. A list that is already showing keeps its old highlight; the new one
	 * shows the next time a list is opened.
	 */
	public void setSelectRes(BaseBackground res) {
		selectedRes = res;
	}

	/**
	 * Recycles the bitmaps held by each adapter that exists and sets each field to null, so the
	 * next open of any category builds a new adapter. The button icons are released afterwards.
	 * The icons are loaded only in initViews.
	 */
	public void releaseAdapters() {
		// The photo adapter frees its images through recycleImages, while the BgAdapters use
		// recycleBitmaps.
		if (photoAdapter != null) {
			photoAdapter.recycleImages();
			photoAdapter = null;
		}
		if (tileAdapter != null) {
			tileAdapter.recycleBitmaps();
			tileAdapter = null;
		}
		if (colorAdapter != null) {
			colorAdapter.recycleBitmaps();
			colorAdapter = null;
		}
		if (textureAdapter != null) {
			textureAdapter.recycleBitmaps();
			textureAdapter = null;
		}
		if (watercolorAdapter != null) {
			watercolorAdapter.recycleBitmaps();
			watercolorAdapter = null;
		}
		if (loveAdapter != null) {
			loveAdapter.recycleBitmaps();
			loveAdapter = null;
		}
		if (kimoAdapter != null) {
			kimoAdapter.recycleBitmaps();
			kimoAdapter = null;
		}
		if (rushAdapter != null) {
			rushAdapter.recycleBitmaps();
			rushAdapter = null;
		}
		if (triangleAdapter != null) {
			triangleAdapter.recycleBitmaps();
			triangleAdapter = null;
		}
		if (mouthAdapter != null) {
			mouthAdapter.recycleBitmaps();
			mouthAdapter = null;
		}
		if (cottonyAdapter != null) {
            cottonyAdapter.recycleBitmaps();
            cottonyAdapter = null;
        }
		if (eatAdapter != null) {
            eatAdapter.recycleBitmaps();
            eatAdapter = null;
        }
		if (flowerAdapter != null) {
            flowerAdapter.recycleBitmaps();
            flowerAdapter = null;
        }
		if (fluffyAdapter != null) {
            fluffyAdapter.recycleBitmaps();
            fluffyAdapter = null;
        }
		if (heartAdapter != null) {
            heartAdapter.recycleBitmaps();
            heartAdapter = null;
        }
		if (leaveAdapter != null) {
            leaveAdapter.recycleBitmaps();
            leaveAdapter = null;
        }
		if (natureAdapter != null) {
            natureAdapter.recycleBitmaps();
            natureAdapter = null;
        }
		if (shinyAdapter != null) {
            shinyAdapter.recycleBitmaps();
            shinyAdapter = null;
        }
		if (slipperyAdapter != null) {
            slipperyAdapter.recycleBitmaps();
            slipperyAdapter = null;
        }
		if (smoothAdapter != null) {
            smoothAdapter.recycleBitmaps();
            smoothAdapter = null;
        }
		if (stoneAdapter != null) {
            stoneAdapter.recycleBitmaps();
            stoneAdapter = null;
        }
		if (wallAdapter != null) {
            wallAdapter.recycleBitmaps();
            wallAdapter = null;
        }
		// Releases every button's images. Some buttons appear twice in this sequence.
		blurBtn.releaseImages();
		tileBtn.releaseImages();
		colorBtn.releaseImages();
		textureBtn.releaseImages();
		watercolorBtn.releaseImages();
		loveBtn.releaseImages();
		kimoBtn.releaseImages();
		rushBtn.releaseImages();
		triangleBtn.releaseImages();
		photoBtn.releaseImages();
		mouthBtn.releaseImages();
		colorBtn.releaseImages();
		textureBtn.releaseImages();
		watercolorBtn.releaseImages();
		loveBtn.releaseImages();
		kimoBtn.releaseImages();
		rushBtn.releaseImages();
		triangleBtn.releaseImages();
        cottonyBtn.releaseImages();
        eatBtn.releaseImages();
        flowerBtn.releaseImages();
        fluffyBtn.releaseImages();
        heartBtn.releaseImages();
        leaveBtn.releaseImages();
        natureBtn.releaseImages();
        shinyBtn.releaseImages();
        slipperyBtn.releaseImages();
        smoothBtn.releaseImages();
        stoneBtn.releaseImages();
        wallBtn.releaseImages();
    }

	/**
	 * Public way back from an open list to the category buttons. It does not touch the adapters or
	 * selectedRes.
	 */
	public void resetToTypeLayout() {
		showTypeLayout();
	}

	/**
	 * Names where a scrap background should come from; PHOTO is its only constant and the only
	 * value sent.
	 */
	public enum ScrapSource {
		PHOTO
	}

	/**
	 * Called with ScrapSource.PHOTO when the photo button is tapped.
	 */
	public interface PhotoPickListener {
		void onPick(ScrapSource scrapSource);
	}

	/**
	 * Called each time the panel is about to switch from the buttons to a list.
	 */
	public interface ShowListListener {
		void onShowList();
	}

	/**
	 * Receives each background tapped in a category list. It gets the same object that is stored
	 * as selectedRes.
	 */
	public interface BgItemListener {
		void onBgItemSelected(BaseBackground res);
	}

	/**
	 * Opens the color list.
	 */
	class ColorClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showColorList();
		}
	}

	/**
	 * Opens the photo list built from the constructor's URIs, not a blur category adapter.
	 */
	class BlurClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showPhotoList();
		}
	}

	/**
	 * Opens the tile list.
	 */
	class TileClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showTileList();
		}
	}

	/**
	 * Passes PHOTO to the pick listener and opens no list, so the panel stays on the button bar.
	 */
	class PhotoClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (scrapBgListener != null) {
				scrapBgListener.onPick(ScrapSource.PHOTO);
			}
		}
	}

	/**
	 * Opens the texture list.
	 */
	class TextureClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showTextureList();
		}
	}

	/**
	 * Opens the watercolor list.
	 */
	class WatercolorClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showWatercolorList();
		}
	}

	/**
	 * Opens the love list.
	 */
	class LoveClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showLoveList();
		}
	}

	/**
	 * Opens the kimo list.
	 */
	class KimoClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showKimoList();
		}
	}

	/**
	 * Opens the rush list.
	 */
	class RushClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showRushList();
		}
	}
}
