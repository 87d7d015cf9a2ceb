/*
 * Shows a two-panel background chooser. One panel is a bar of category buttons; the other is a
 * single horizontal RecyclerView whose adapter is swapped for whichever category was tapped. Each
 * tap builds that category's adapter on first use, reports the opening through ShowListListener,
 * highlights the remembered selection only if it belongs to that category, and then slides the
 * list panel in. Item taps resolve the tapped position against BackgroundCatalog and pass the
 * result to BgItemClickListener. Picks from the blur list arrive as a Uri through
 * BlurAdapter.OnBgSelectListener. The field selectedRes is shared by all of these paths, and
 * releaseAll frees every adapter's bitmaps and all button images.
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
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.lib.instatextview.utils.SelectorImageView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;
import droid.quickgrid.quickgridcollage.widget.adapter.BgAdapter;
import droid.quickgrid.quickgridcollage.widget.adapter.BlurAdapter;

/**
 * Each per-category adapter field stays null until its list is first opened, and releaseAll sets
 * it back to null. The next tap after a release therefore builds a fresh adapter instead of
 * reusing one whose bitmaps were recycled.
 */
public class BackgroundPickerView extends FrameLayout {

    /**
     * Static, so it is shared by every instance in the process. Once any instance that has a
     * scroll view has queued the hint scroll, later instances never queue it again. Instances
     * without a scroll view leave the flag untouched.
     */
    private static boolean autoScrollPending = true;

    /**
     * The list panel. showSelectLayout makes it visible and showTypeBar hides it, so after either
     * call exactly one of this view and typeLayout is shown.
     */
    private View layoutView;
    /**
     * The category button bar. It is also looked up again by the same id in initViews when it is
     * widened on large screens.
     */
    private View typeLayout;

    /**
     * One RecyclerView serves every category; opening a category only replaces its adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null on screens wider than 820dp because the bar is stretched there instead of
     * scrolled, and a null value disables the hint scroll in onSizeChanged.
     */
    private HorizontalScrollView horizontalScrollView;

    /**
     * Category buttons. Each gets an asset icon in initViews, is resized on narrow screens in
     * onSizeChanged, and has its images released in releaseAll.
     */
    private SelectorImageView galleryBtn;
    private SelectorImageView colorBtn;
    private SelectorImageView blurBtn;
    private SelectorImageView tileBtn;
    private SelectorImageView textureBtn;
    private SelectorImageView watercolorBtn;
    private SelectorImageView loveBtn;
    private SelectorImageView kimoBtn;
    private SelectorImageView rushBtn;
    private SelectorImageView triangleBtn;
    private SelectorImageView mouthBtn;
    private SelectorImageView cottonyBtn;
    private SelectorImageView eatBtn;
    private SelectorImageView flowerBtn;
    private SelectorImageView fluffyBtn;
    private SelectorImageView heartBtn;
    private SelectorImageView leaveBtn;
    private SelectorImageView natureBtn;
    private SelectorImageView shinyBtn;
    private SelectorImageView slipperyBtn;
    private SelectorImageView smoothBtn;
    private SelectorImageView stoneBtn;
    private SelectorImageView wallBtn;

    /**
     * Labels under the buttons. This class only sets their typeface.
     */
    private TextView colorText;
    private TextView blurText;
    private TextView tileText;
    private TextView galleryText;
    private TextView watercolorText;
    private TextView textureText;
    private TextView loveText;
    private TextView kimoText;
    private TextView rushText;
    private TextView triangleText;
    private TextView mouthText;
    private TextView cottonyText;
    private TextView eatText;
    private TextView flowerText;
    private TextView fluffyText;
    private TextView heartText;
    private TextView leaveText;
    private TextView natureText;
    private TextView shinyText;
    private TextView slipperyText;
    private TextView smoothText;
    private TextView stoneText;
    private TextView wallText;

    /**
     * Built from the collage cells in showGalleryBg. Its selection highlight is set through a
     * static method on BlurAdapter rather than on this instance.
     */
    private BlurAdapter galleryAdapter;

    /**
     * One adapter per BackgroundType. The position each adapter reports on a tap is turned back
     * into an item with getBackgroundOf using the same type.
     */
    private BgAdapter colorAdapter;
    private BgAdapter tileAdapter;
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
     * Horizontal orientation makes the shared list scroll sideways under the type bar.
     */
    private LinearLayoutManager layoutManager;

    /**
     * The background last chosen from any category list, or one set by setSelectRes. It is cleared
     * when a Uri is picked from the blur list. Every category compares its type with this value to
     * decide which row, if any, to highlight.
     */
    private BaseBackground selectedRes;

    /**
     * Receives catalog items picked from the category lists. While it is null, picks are not
     * stored in selectedRes either.
     */
    private BgItemClickListener bgItemListener;
    /**
     * Receives Uri picks from the blur list, after selectedRes has been cleared.
     */
    private BlurAdapter.OnBgSelectListener blurListener;
    private ShowListListener showListListener;

    /**
     * Assigned near the end of initViews. The click handlers that read it only run after initViews
     * has returned.
     */
    private BackgroundCatalog bgRepository;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this view, so the
     * resize and scroll runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Handed to the BlurAdapter only when that adapter is created. Setting it later does not reach
     * an adapter that already exists unless releaseAll has dropped that adapter first.
     */
    private CollageOperationView.LoadingListener loadingListener;

    /**
     * May be null. The gallery adapter then gets null in place of the cell list.
     */
    private LayoutData collage;

    /**
     * All views are built inside the constructor, so every listener and setter is applied
     * afterwards. Code that fires a listener before those setters run sees null, and the listener
     * fields are checked for null before each call.
     */
    public BackgroundPickerView(Context context, LayoutData collage) {
        super(context);
        this.collage = collage;
        initViews();
    }


    /**
     * Returns from a category list to the button bar, animating the bar in.
     */
    private void showTypeBar() {
        Animation gallery_in = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);

        // Stopping both running animations first means a half-finished slide from the previous
        // switch cannot keep playing on the panel being hidden.
        layoutView.clearAnimation();
        typeLayout.clearAnimation();
        typeLayout.setAnimation(gallery_in);
        layoutView.setVisibility(GONE);
        typeLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Mirror of showTypeBar: the list panel gets the entrance animation and the bar is hidden.
     */
    private void showSelectLayout() {
        Animation gallery_in = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);

        layoutView.clearAnimation();
        layoutView.setAnimation(gallery_in);
        typeLayout.clearAnimation();
        layoutView.setVisibility(View.VISIBLE);
        typeLayout.setVisibility(GONE);
    }


    /**
     * Opens the blur list, which the blur button triggers. Unlike the category lists, its
     * highlight is not recomputed from selectedRes; it is only reset in one case.
     */
    private void showGalleryBg() {
        if (galleryAdapter == null) {
            if (collage != null) {
                // The cells of the current collage become the blur adapter's source data.
                galleryAdapter = new BlurAdapter(getContext(), collage.getCells(), loadingListener);
            } else {
                galleryAdapter = new BlurAdapter(getContext(), null, loadingListener);
            }
            // Choosing a Uri clears selectedRes first. Category lists opened afterwards therefore
            // compute position -1 and show no highlight.
            galleryAdapter.setSelectListener(new BlurAdapter.OnBgSelectListener() {
                @Override
                public void onUriSelected(Uri uri) {
                    selectedRes = null;
                    if (blurListener != null) {
                        blurListener.onUriSelected(uri);
                    }
                }
            });
        }
        // Fires on every opening, before the adapter is attached, not only on the first one.
        if (showListListener != null) {
            showListListener.onShow();
        }

        // Only a remembered selection of a type other than IMAGE resets the blur highlight. For
        // example, after a COLOR pick the blur list opens with position -1; after a Uri pick
        // selectedRes is null, so the earlier blur highlight is kept.
        if (selectedRes != null && (selectedRes.getType() != BackgroundType.IMAGE)) {
            BlurAdapter.setSelectedPos(-1);
        }

        // Attaching the adapter before the panel animates in means the list already holds this
        // category's rows when it becomes visible.
        recyclerView.setAdapter(galleryAdapter);
        showSelectLayout();
    }

    /**
     * Opens the COLOR list. The other category openers repeat these steps with their own type:
     * build the adapter and its item handler on first use, notify ShowListListener, work out the
     * highlight, attach the adapter, show the panel.
     */
    private void showColorBg() {
        if (colorAdapter == null) {
            colorAdapter = new BgAdapter(getContext(), BackgroundType.COLOR);
            colorAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped position is looked up within the COLOR type only, so position 0
                    // here means the first colour, not the first item in the catalog. The result
                    // is cast to BaseBackground, so the catalog must return that type for colour
                    // items.
                    ImageItem item = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.COLOR);
                    // selectedRes is updated only when someone is listening. Without a listener a
                    // tap is neither reported nor remembered for later highlights.
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });

        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        // The default -1 covers both no selection and a selection from another category. Example:
        // if selectedRes is a TILE item, opening this list leaves selectPos at -1 and nothing is
        // highlighted.
        int selectPos = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.COLOR) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.COLOR);
        }
        // The highlight is pushed to the adapter on every opening, so it reflects picks made in
        // other lists since the last time this one was shown.
        colorAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(colorAdapter);
        showSelectLayout();

    }


    /**
     * Opens the KIMO list. Its item handler resolves taps through the bgRepository field instead
     * of calling getInstance again.
     */
    private void showKimoBg() {
        if (kimoAdapter == null) {
            kimoAdapter = new BgAdapter(getContext(), BackgroundType.KIMO);
            kimoAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.KIMO);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.KIMO) {
            // indexOfByType maps the remembered item back to its row within KIMO, the reverse of
            // the getBackgroundOf call in the tap handler.
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.KIMO);
        }
        kimoAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(kimoAdapter);
        showSelectLayout();
    }

    /**
     * Opens the LOVE list. The tap handler and the highlight search both use LOVE, so a stored
     * LOVE item maps back to the row it was tapped from.
     */
    private void showLoveBg() {
        if (loveAdapter == null) {
            loveAdapter = new BgAdapter(getContext(), BackgroundType.LOVE);
            loveAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.LOVE);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.LOVE) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.LOVE);
        }
        loveAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(loveAdapter);
        showSelectLayout();
    }

    /**
     * Opens the MOUTH list. It is reached from an anonymous click listener registered in initViews
     * rather than from a named inner class.
     */
    private void showMouthBg() {
        if (mouthAdapter == null) {
            mouthAdapter = new BgAdapter(getContext(), BackgroundType.MOUTH);
            mouthAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    // Unlike most of the named openers, this handler fetches the catalog through
                    // getInstance at tap time.
                    ImageItem item = BackgroundCatalog.getInstance(getContext()).getBackgroundOf(position, BackgroundType.MOUTH);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.MOUTH) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.MOUTH);
        }
        mouthAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(mouthAdapter);
        showSelectLayout();
    }


    /**
     * Opens the RUSH list, following the same build, notify, highlight, attach and show order as
     * the other openers.
     */
    private void showRushBg() {
        if (rushAdapter == null) {
            rushAdapter = new BgAdapter(getContext(), BackgroundType.RUSH);
            rushAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.RUSH);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.RUSH) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.RUSH);
        }
        rushAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(rushAdapter);
        showSelectLayout();
    }

    /**
     * Opens the TEXTURE list. Its adapter is released together with the others in releaseAll and
     * rebuilt here on the next tap.
     */
    private void showTextureBg() {
        if (textureAdapter == null) {
            textureAdapter = new BgAdapter(getContext(), BackgroundType.TEXTURE);
            textureAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.TEXTURE);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.TEXTURE) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.TEXTURE);
        }
        // A TEXTURE item stored through setSelectRes before this list is first opened is
        // highlighted here, because the search runs on every opening, not only when the adapter is
        // built.
        textureAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(textureAdapter);
        showSelectLayout();
    }

    /**
     * Opens the TILE list, reached through TileClickListener on the tile button.
     */
    private void showTileBg() {
        if (tileAdapter == null) {
            tileAdapter = new BgAdapter(getContext(), BackgroundType.TILE);
            tileAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.TILE);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.TILE) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.TILE);
        }
        tileAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(tileAdapter);
        showSelectLayout();

    }

    /**
     * Opens the TRIANGLE list, reached through TriangleClickListener.
     */
    private void showTriangleBg() {
        if (triangleAdapter == null) {
            triangleAdapter = new BgAdapter(getContext(), BackgroundType.TRIANGLE);
            triangleAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.TRIANGLE);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });
        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null
                && selectedRes.getType() == BackgroundType.TRIANGLE) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.TRIANGLE);
        }
        triangleAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(triangleAdapter);
        showSelectLayout();
    }

    /**
     * Opens the WATERCOLOR list, reached through WatercolorClickListener.
     */
    private void showWatercolorBg() {
        if (watercolorAdapter == null) {
            watercolorAdapter = new BgAdapter(getContext(), BackgroundType.WATERCOLOR);
            watercolorAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    ImageItem item = bgRepository.getBackgroundOf(position, BackgroundType.WATERCOLOR);
                    if (bgItemListener != null) {
                        selectedRes = (BaseBackground) item;
                        bgItemListener.onItemSelected((BaseBackground) item);
                    }
                }
            });

        }
        if (showListListener != null) {
            showListListener.onShow();
        }
        int selectPos = -1;
        if (selectedRes != null && selectedRes.getType() == BackgroundType.WATERCOLOR) {
            selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.WATERCOLOR);
        }
        watercolorAdapter.setSelectedPosition(selectPos);
        recyclerView.setAdapter(watercolorAdapter);
        showSelectLayout();
    }

    /**
     * Builds the whole view tree. The steps run in order: inflate, find the buttons, set their
     * icon paths and load them, style the labels, wire the click handlers, and only then look up
     * the list, catalog and scroll view those handlers use.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true adds the inflated children directly under this FrameLayout.
        // That is why findViewById on this view finds them immediately afterwards.
        inflater.inflate(R.layout.view_bg_image_list, this, true);

        typeLayout = findViewById(R.id.bg_select_type_ll);
        layoutView = findViewById(R.id.bg_select_layout);

        galleryBtn = (SelectorImageView) findViewById(R.id.btn_gallery_bg);
        colorBtn = (SelectorImageView) findViewById(R.id.btn_color_bg);
        blurBtn = (SelectorImageView) findViewById(R.id.btn_blur_bg);
        tileBtn = (SelectorImageView) findViewById(R.id.btn_tile_bg);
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

        // Each button gets the same asset for its normal and pressed image, so pressing does not
        // change the icon. The paths must be set before loadImage is called below.
        galleryBtn.setImgPath("bg_icons/img_gallery.png");
        galleryBtn.setImgPressedPath("bg_icons/img_gallery.png");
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

        // Loads every button icon once; releaseAll releases them, and nothing in this class loads
        // them again.
        galleryBtn.loadImage();
        colorBtn.loadImage();
        blurBtn.loadImage();
        tileBtn.loadImage();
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

        galleryText = (TextView) findViewById(R.id.btn_gallery_text);
        colorText = (TextView) findViewById(R.id.btn_color_text);
        blurText = (TextView) findViewById(R.id.btn_blur_text);
        tileText = (TextView) findViewById(R.id.btn_tile_text);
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

        // Every label uses the application-wide font held in a static field on
        // CollageQuickApplication.
        galleryText.setTypeface(CollageQuickApplication.gothamFont);
        colorText.setTypeface(CollageQuickApplication.gothamFont);
        blurText.setTypeface(CollageQuickApplication.gothamFont);
        tileText.setTypeface(CollageQuickApplication.gothamFont);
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

        // The blur button opens the gallery/blur list through GalleryClickListener. The gallery
        // button gets no listener here; its behaviour comes entirely from
        // setOnGalleryClickListener.
        colorBtn.setOnClickListener(new ColorClickListener());
        blurBtn.setOnClickListener(new GalleryClickListener());
        tileBtn.setOnClickListener(new TileClickListener());
        textureBtn.setOnClickListener(new TextureClickListener());
        watercolorBtn.setOnClickListener(new WatercolorClickListener());
        loveBtn.setOnClickListener(new LoveClickListener());
        kimoBtn.setOnClickListener(new KimoClickListener());
        rushBtn.setOnClickListener(new RushClickListener());
        triangleBtn.setOnClickListener(new TriangleClickListener());
        // Delegates to showMouthBg, while the handlers that follow carry their opener logic
        // inline.
        mouthBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                showMouthBg();
            }
        });
        // Inline opener for COTTONY with the same steps as the named show methods. bgRepository
        // and recyclerView are assigned later in initViews but are only read when the button is
        // clicked.
        cottonyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (cottonyAdapter == null) {
                    cottonyAdapter = new BgAdapter(getContext(), BackgroundType.COTTONY);
                    cottonyAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog
                                    .getInstance(getContext())
                                    .getBackgroundOf(position,
                                            BackgroundType.COTTONY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.COTTONY) {
                    // The highlight search runs against the same type the tap handler resolves
                    // with, keeping positions consistent in both directions.
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.COTTONY);
                }
                cottonyAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(cottonyAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for EAT. The tap handler resolves the position against the EAT type in the
        // catalog and stores the result only when bgItemListener is set.
        eatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (eatAdapter == null) {
                    eatAdapter = new BgAdapter(getContext(), BackgroundType.EAT);
                    eatAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.EAT);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.EAT) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.EAT);
                }
                eatAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(eatAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for FLOWER. The adapter built on the first click is kept and reused by
        // later clicks until releaseAll.
        flowerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (flowerAdapter == null) {
                    flowerAdapter = new BgAdapter(getContext(), BackgroundType.FLOWER);
                    flowerAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.FLOWER);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.FLOWER) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.FLOWER);
                }
                flowerAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(flowerAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for FLUFFY. A selection from any other type leaves its highlight at -1.
        fluffyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (fluffyAdapter == null) {
                    fluffyAdapter = new BgAdapter(getContext(), BackgroundType.FLUFFY);
                    fluffyAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.FLUFFY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.FLUFFY) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.FLUFFY);
                }
                fluffyAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(fluffyAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for HEART. ShowListListener fires on each click, before the adapter swap.
        heartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (heartAdapter == null) {
                    heartAdapter = new BgAdapter(getContext(), BackgroundType.HEART);
                    heartAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.HEART);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.HEART) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.HEART);
                }
                heartAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(heartAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for LEAVE, which builds its adapter lazily like the other categories.
        leaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (leaveAdapter == null) {
                    leaveAdapter = new BgAdapter(getContext(), BackgroundType.LEAVE);
                    leaveAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.LEAVE);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.LEAVE) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.LEAVE);
                }
                leaveAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(leaveAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for NATURE. Opening it replaces whichever adapter the shared list showed
        // before.
        natureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (natureAdapter == null) {
                    natureAdapter = new BgAdapter(getContext(), BackgroundType.NATURE);
                    natureAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.NATURE);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.NATURE) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.NATURE);
                }
                natureAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(natureAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for SHINY, following the same highlight rule: the row of selectedRes if
        // its type is SHINY, otherwise -1.
        shinyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (shinyAdapter == null) {
                    shinyAdapter = new BgAdapter(getContext(), BackgroundType.SHINY);
                    shinyAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.SHINY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.SHINY) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.SHINY);
                }
                shinyAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(shinyAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for SLIPPERY. The item cast in its handler relies on catalog entries of
        // this type being BaseBackground.
        slipperyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (slipperyAdapter == null) {
                    slipperyAdapter = new BgAdapter(getContext(), BackgroundType.SLIPPERY);
                    slipperyAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.SLIPPERY);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.SLIPPERY) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.SLIPPERY);
                }
                slipperyAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(slipperyAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for SMOOTH. The highlight is recomputed on each click from the current
        // selectedRes.
        smoothBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (smoothAdapter == null) {
                    smoothAdapter = new BgAdapter(getContext(), BackgroundType.SMOOTH);
                    smoothAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.SMOOTH);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.SMOOTH) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.SMOOTH);
                }
                smoothAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(smoothAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for STONE. The adapter is nulled by releaseAll and rebuilt here on the
        // next click.
        stoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (stoneAdapter == null) {
                    stoneAdapter = new BgAdapter(getContext(), BackgroundType.STONE);
                    stoneAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.STONE);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.STONE) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.STONE);
                }
                stoneAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(stoneAdapter);
                showSelectLayout();
            }
        });
        // Inline opener for WALL, the last category in the bar.
        wallBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (wallAdapter == null) {
                    wallAdapter = new BgAdapter(getContext(), BackgroundType.WALL);
                    wallAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int position, long id) {
                            ImageItem item = BackgroundCatalog.getInstance(getContext())
                                    .getBackgroundOf(position, BackgroundType.WALL);
                            if (bgItemListener != null) {
                                selectedRes = (BaseBackground) item;
                                bgItemListener.onItemSelected((BaseBackground) item);
                            }
                        }
                    });
                }
                if (showListListener != null) {
                    showListListener.onShow();
                }
                int selectPos = -1;
                if (selectedRes != null
                        && selectedRes.getType() == BackgroundType.WALL) {
                    selectPos = bgRepository.indexOfByType(selectedRes, BackgroundType.WALL);
                }
                wallAdapter.setSelectedPosition(selectPos);
                recyclerView.setAdapter(wallAdapter);
                showSelectLayout();
            }
        });


        // The click handlers above read this field only when they run, so finding the list after
        // wiring them works.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Assigned after the handlers are registered, for the same reason the list can be.
        bgRepository = BackgroundCatalog.getInstance(getContext());

        // Wide screens fit the whole type bar, so it is stretched instead of scrolled
        if (DensityUtil.getScreenWidthDp(getContext()) > 820) {
            // On wide screens the bar is given the full screen width in pixels and the parent's
            // height. The minimum width is set too, so the buttons spread across the screen. For
            // example, a 900dp-wide screen passes the 820dp test and takes this branch.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()),
                            ViewGroup.LayoutParams.MATCH_PARENT);
            View layoutLL = findViewById(R.id.bg_select_type_ll);
            layoutLL.setMinimumWidth(DensityUtil.getScreenWidth(getContext()));
            layoutLL.setLayoutParams(layoutParams);

        } else {
            // Only narrow screens keep a reference to the scroll view, which the one-time hint
            // scroll needs.
            horizontalScrollView = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        }


    }

    /**
     * Reacts to each size change. Narrow screens shrink all buttons, and the first sized instance
     * that has a scroll view queues the hint scroll.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (MemoryUtils.isNarrowScreen()) {
            // The resize is posted rather than done inline, so the new layout params are applied
            // on a later pass of the looper instead of during the current size callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Converts 50dp into pixels for a square button. At a density of 2.0 that
                    // gives 100 px for both width and height.
                    int width = DensityUtil.dpToPx(getContext(), 50.0F);
                    // The cast assumes each button's parent is a LinearLayout; any other parent
                    // would make it throw ClassCastException.
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) galleryBtn.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    galleryBtn.setLayoutParams(params);

                    params = (LinearLayout.LayoutParams) colorBtn.getLayoutParams();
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

        // Scrolls the type bar forward and back once, only for the first sized view
        if (autoScrollPending) {
            // The flag is cleared only when a scroll view exists. A wide-screen instance therefore
            // leaves the hint pending for a later narrow-screen one.
            if (horizontalScrollView != null) {
                autoScrollPending = false;
                // After one second the bar scrolls forward by 820dp in pixels to show the buttons
                // beyond the visible edge.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView
                                .smoothScrollBy(
                                        +DensityUtil.dpToPx(getContext(), 820.0F), 0);
                    }
                }, 1000);
                // Queued 1300 ms after the first scroll and moving the same distance in the
                // opposite direction, so the second call reverses the first once that smooth
                // scroll has had time to play.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView
                                .smoothScrollBy(
                                        -DensityUtil.dpToPx(getContext(), 820.0F), 0);
                    }
                }, 1000 + 1300);
            }
        }
    }

    /**
     * Also decides whether taps are remembered, since selectedRes is only updated when this
     * listener is set.
     */
    public void setBgItemClickListener(BgItemClickListener listener) {
        bgItemListener = listener;
    }

    /**
     * Called after selectedRes is cleared for each Uri picked from the blur list.
     */
    public void setClickBlurListener(BlurAdapter.OnBgSelectListener listener) {
        blurListener = listener;
    }

    /**
     * Takes effect only for a BlurAdapter created after this call.
     */
    public void setLoadingListener(CollageOperationView.LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Replaces any click handler the gallery button had; this class installs none of its own.
     */
    public void setOnGalleryClickListener(View.OnClickListener listener) {
        galleryBtn.setOnClickListener(listener);
    }

    /**
     * Called each time a list is opened, before the adapter swap and the panel animation.
     */
    public void setOnShowListListener(ShowListListener listener) {
        showListListener = listener;
    }

    /**
     * Only stores the value. The highlight is recomputed the next time a category list is opened,
     * not on the list currently shown.
     */
    public void setSelectRes(BaseBackground res) {
        selectedRes = res;
    }

    /**
     * Recycles each built adapter's bitmaps and drops the adapter so the next opening builds a new
     * one; adapters never built are skipped. selectedRes and the listeners are kept, so rebuilt
     * lists highlight the same item.
     */
    public void releaseAll() {
        if (galleryAdapter != null) {
            galleryAdapter.recycleBitmaps();
            galleryAdapter = null;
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
        // Releases the images of all button icons, including the gallery button, whose click
        // handler comes from outside. The icons are not reloaded afterwards by this class.
        galleryBtn.releaseImages();
        blurBtn.releaseImages();
        tileBtn.releaseImages();
        colorBtn.releaseImages();
        textureBtn.releaseImages();
        watercolorBtn.releaseImages();
        loveBtn.releaseImages();
        kimoBtn.releaseImages();
        rushBtn.releaseImages();
        triangleBtn.releaseImages();
        mouthBtn.releaseImages();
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
     * Public entry that returns from a list to the category bar with its animation.
     */
    public void showType() {
        showTypeBar();
    }

    /**
     * The inner listener classes are non-static and reach the outer view's opener methods through
     * their implicit outer reference.
     */
    class ColorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showColorBg();
        }
    }

    /**
     * Attached to the blur button in initViews, not to the gallery button.
     */
    class GalleryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showGalleryBg();
        }
    }

    /**
     * Routes the tile button to showTileBg.
     */
    class TileClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showTileBg();
        }
    }

    /**
     * Routes the texture button to showTextureBg.
     */
    class TextureClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showTextureBg();
        }
    }

    /**
     * Routes the watercolor button to showWatercolorBg.
     */
    class WatercolorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showWatercolorBg();
        }
    }

    /**
     * Routes the love button to showLoveBg.
     */
    class LoveClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showLoveBg();
        }
    }

    /**
     * Routes the kimo button to showKimoBg.
     */
    class KimoClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showKimoBg();
        }
    }

    /**
     * Routes the rush button to showRushBg.
     */
    class RushClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showRushBg();
        }
    }

    /**
     * Routes the triangle button to showTriangleBg.
     */
    class TriangleClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showTriangleBg();
        }
    }

    /**
     * Gets the catalog item resolved from the tapped position and type, after it has been stored
     * as selectedRes.
     */
    public interface BgItemClickListener {

        void onItemSelected(BaseBackground collageBackground);
    }

    /**
     * Called with no arguments whenever any list is opened, including repeat openings of the same
     * category.
     */
    public interface ShowListListener {

        void onShow();
    }
}
