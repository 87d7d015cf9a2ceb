/*
 * Runs the scrapbook collage editor, where loaded photos, stickers and text are placed on a
 * ScrapView over a chosen background. onCreate reads image URIs and pending stickers and builds
 * the views. It then loads the photos in one batch at the size from getStickerSize and places them
 * at the points parsed from the stored layout for the image count. A bottom bar can be swapped for
 * an edit bar with one secondary bar at a time (scale, background, corner rounding, border), a
 * popup group bar placed by the last touch, or a single-picture bar toggled by double tap. Each
 * bar field is non-null only while that bar is on screen, so the show and hide methods test and
 * reset these fields. Results from the gallery picker and the crop and cutout screens come back
 * through onActivityResult by request and result code, with bitmaps passed through ImageCache
 * statics or a saved cutout.png.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.background.BackgroundCatalog;
import app.background.BaseBackground;
import app.background.BorderItem;
import app.background.PhotoBackground;
import app.bitmap.BatchLoader;
import app.bitmap.BitmapRecycler;
import lib.collage.base.activity.BaseActivity;
import editor.lib.core.bitmap.BitmapLoadListener;
import app.core.graphics.bitmap.BitmapLoader;
import app.model.bitmap.batch.MultiBitmapLoader;
import app.ui.dialog.ExitDialog;
import app.imagecache.ImageCache;
import app.image.base.Layer;
import app.storage.BitmapStorage;
import base.lib.core.text.draw.TextDrawer;
import app.core.graphics.util.DensityUtil;
import app.prefs.PrefUtil;
import app.model.location.LocationPoint;
import app.model.location.ScrapRepository;
import app.parser.LocationParser;
import app.render.ShapedImage;
import common.lib.sticker.manager.StickerCache;
import app.core.sticker.util.StickerSettings;
import lib.kit.sticker.mode.SnapMode;
import app.sticker.StickerView;
import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;

import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.lib.instatextview.textview.InstaTextViewSetup;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.share.ShareActivity;
import droid.quickgrid.quickgridcollage.view.ShareCallback;
import droid.quickgrid.quickgridcollage.widget.BackSuperiorMenuView;
import droid.quickgrid.quickgridcollage.widget.BgSelectLayout;
import droid.quickgrid.quickgridcollage.widget.ScrapAdjustBar;
import droid.quickgrid.quickgridcollage.widget.ScrapBorderBar;
import droid.quickgrid.quickgridcollage.widget.ScrapBottomBar;
import droid.quickgrid.quickgridcollage.widget.ScrapEditBar;
import droid.quickgrid.quickgridcollage.widget.ScrapGroupBar;
import droid.quickgrid.quickgridcollage.widget.ScrapPicBar;
import droid.quickgrid.quickgridcollage.widget.ScrapScaleBar;
import droid.quickgrid.quickgridcollage.widget.adapter.BackgroundAdapter;
import droid.quickgrid.quickgridcollage.widget.adapter.ImageItemAdapter;
import droid.quickgrid.scrapbook.widget.ScrapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens to both its bottom bar and its edit bar, so onAction and onEditAction are
 * where taps on those bars arrive.
 */
public class ScrapBookActivity extends BaseActivity
        implements ScrapEditBar.EditBarListener, ScrapBottomBar.BottomBarListener, ShareCallback {
    // Sensors
    private SensorManager sensorManager;
    /**
     * Looked up again on every onResume; when the device has no accelerometer it stays null and no
     * shake listener is registered.
     */
    private Sensor accelerometer;
    /**
     * Time and axis values of the last sample that got past the 100 ms throttle. They start at
     * zero, so the first sample's elapsed time is the whole epoch time, which makes its computed
     * acceleration far too small to count as a shake.
     */
    private long lastSensorTime;
    private float lastSensorX;
    private float lastSensorY;
    private float lastSensorZ;

    // UI containers
    private RelativeLayout bottomBarContainer;
    /**
     * Holds the popup group bar; showStickerMenu or ShowGroupBarRunnable gives it new layout
     * params each time before the bar is shown.
     */
    private RelativeLayout groupBarContainer;
    /**
     * Holds at most one of the scale, background, adjust and border bars, because each show method
     * calls hideSecondaryBars before adding its own bar.
     */
    private RelativeLayout secondaryMenu;
    private FrameLayout bottomContainer;
    private FrameLayout rootLayout;
    private FrameLayout scrapViewContainer;
    private FrameLayout guideLayout;
    /**
     * Full-size transparent view added over the scrap view while the group bar is open; a tap on
     * it closes the group bar instead of reaching the collage.
     */
    private View groupOverlay;
    /**
     * Transparent view laid over the scrap view while the edit bar is showing; tapping it returns
     * to the normal bottom bar.
     */
    private View overlayView;
    private View adContainer;
    private View cancelView;

    // Bars/views
    private ScrapBottomBar bottomBar;
    private ScrapEditBar bottomEditBar;
    private ScrapGroupBar groupBar;
    private ScrapPicBar singlePicBar;
    private ScrapView scrapView;
    private ScrapAdjustBar adjustBar;
    private ScrapScaleBar scaleBar;
    private BgSelectLayout scrapBgBar;
    private ScrapBorderBar borderBar;
    private BackSuperiorMenuView backMenuBar;
    private StickerView stickerPanel;
    private InstaTextView textEditView;
    private ImageView triangleView;
    private ImageView guideImage;

    /**
     * Set only in loadBackground, so it is null when onCreate found neither URIs nor pending
     * stickers; the shake handler checks for that.
     */
    private BackgroundCatalog backgroundManager;
    /**
     * The texture or photo background last chosen from the bar or by shaking; null after a custom
     * cropped photo becomes the background.
     */
    private BaseBackground selectedBackground;

    /**
     * Set from MemoryUtils.calculateCacheSize in onCreate and used as the total pixel budget that
     * getStickerSize divides among the images.
     */
    private int cacheSize;
    /**
     * Image count from the intent extra "image_number" (default 1); it selects the stored layout
     * and is the minimum divisor in getStickerSize.
     */
    private int imageNumber;
    /**
     * Last ACTION_DOWN position seen by dispatchTouchEvent, read later when placing the group bar
     * next to the finger.
     */
    private float touchX;
    private float touchY;
    private Vibrator vibrator;
    /**
     * Created with the activity, so it posts to the thread that built it; the shake handler uses
     * it to show its toast.
     */
    private Handler mainHandler = new Handler();

    /**
     * Placement points parsed from the layout JSON; placeLoadedBitmaps pairs point i with bitmap i
     * and URI i, so both lists must be at least this long.
     */
    private List<LocationPoint> scrapItems;
    /**
     * URIs of photos on the collage; it starts with the intent's URIs and grows when a picked
     * image is added as a sticker.
     */
    private List<Uri> imageUris;
    /**
     * Keys into StickerCache.pendingStickers; onCreate adds each sticker and then clears both
     * static fields so they are used once.
     */
    private List<String> pendingStickers;

    /**
     * Set once a cropped photo becomes the background, so showBlurBar stops highlighting the last
     * texture as selected.
     */
    private boolean backgroundCleared = false;
    /**
     * Set true when the group bar is added, and set false only in hideGroupBar's delayed runnable,
     * so it stays true for 300 ms after a hide starts.
     */
    private boolean groupBarShown = false;
    /**
     * True while the single-picture bar is in use; it also makes the FILL scale mode narrow the
     * view to two-thirds of its height.
     */
    private boolean singlePicMode = false;

    /**
     * Current aspect mode, also passed by name as "ratio" to ScrapCutActivity when a background
     * photo is cropped.
     */
    private ScaleMode scaleMode = ScaleMode.FILL;
    /**
     * Selected border item, restored when the border bar is reopened; 0 means no border, and it is
     * reset to 1 when the user exits.
     */
    private int borderPosition = 1;

    /**
     * Sticker panel page to open on: 1 when sticker history exists, 0 otherwise. It becomes the
     * index of the last pick, plus 1 after the first sticker ever added.
     */
    private int pagerIndex = 0;
    /**
     * Time of the last accepted shake; a new shake needs at least 1000 ms after it.
     */
    private long lastShakeTime = 0;
    private List<String> uriStrings = new ArrayList<String>();
    /**
     * Button index for the scale bar: 0 means not chosen yet, then 1 for fill, 2 for square and 3
     * for four-by-five, as set by ScrapScaleBarListener.
     */
    private int scaleType = 0;

    // Shaking the device switches to a random background
    private SensorEventListener sensorListener = new SensorEventListener() {
        // Gets a shake strength from how far the reading moved since the last kept sample, divided
        // by the time between them. A strong enough shake, at least one second after the previous
        // one, vibrates and switches to a random background.
        @Override
        public void onSensorChanged(SensorEvent event) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastSensorTime;
            if (elapsed < 100) {
                return;
            }
            // The baseline moves on every sample past the throttle, even weak ones, so a shake is
            // measured against the previous sample rather than a resting value.
            lastSensorTime = now;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float dx = x - lastSensorX;
            float dy = y - lastSensorY;
            float dz = z - lastSensorZ;
            lastSensorX = x;
            lastSensorY = y;
            lastSensorZ = z;
            // Change in each axis is combined into one magnitude and scaled per 100 ms. A change
            // of (12, 16, 0) is 20; over 100 ms that gives 20 and counts, but over 200 ms it gives
            // 10 and is ignored.
            double acceleration = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz)) / elapsed * 100.0;
            long nowMs = System.currentTimeMillis();
            if (acceleration < 20.0) {
                return;
            }
            // Strong samples within one second of the last accepted shake are dropped, so one long
            // shake triggers a single switch.
            if (nowMs - lastShakeTime < 1000) {
                return;
            }
            // The vibration and the toast still happen when backgroundManager is null; only the
            // background switch depends on it.
            vibrator.vibrate(200);
            if (backgroundManager != null) {
                selectedBackground = backgroundManager.randomBackground();
                scrapView.setBgBitmap(selectedBackground.decodeBitmap());
                // The background bar is refreshed only if it is open, so its highlighted item
                // matches the random choice.
                if (scrapBgBar != null) {
                    scrapBgBar.setSelectRes(selectedBackground);
                    scrapBgBar.invalidate();
                }
            }
            lastShakeTime = System.currentTimeMillis();
            // The toast is posted instead of shown inline and uses the application context from
            // CollageQuickApplication.
            mainHandler.post(new ShakeToastRunnable());
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        class ShakeToastRunnable implements Runnable {
            @Override
            public void run() {
                Context context = CollageQuickApplication.appContext;
                String text = "Background switched by shaking";
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public ScrapBookActivity() {
        SnapMode snapMode = SnapMode.SNAP;
    }

    /**
     * Vertical offset from the screen centre for a grouped sticker's child: indices 2 and 3 go
     * down by a sixth of the screen width (180 on a 1080-wide screen), others stay on the centre
     * line.
     */
    private int getRowOffsetY(int index, int total) {
        if (index != 2) {
            if (index != 3) {
                return 0;
            }
        }
        return DensityUtil.getScreenWidth(this) / 6;
    }

    /**
     * Stores "1" for the key in the "scrapbook" preferences; shouldShowHint treats that value as
     * already shown.
     */
    private void markFlag(String key) {
        PrefUtil.putString(this, "scrapbook", key, "1");
    }

    /**
     * Creates the popup group bar and its dismiss overlay, each only when it is missing, so
     * calling it again while open adds nothing. The caller must first set groupBarContainer's
     * params and the pointer's background. Each group action opens something, then closes the
     * popup and rebuilds the bottom bar.
     */
    private void showGroupBar() {
        if (groupBar == null) {
            groupBar = new ScrapGroupBar(this);
            groupBar.setGroupBarListener(new ScrapGroupBar.GroupBarListener() {
                @Override
                public void onAction(ScrapGroupBar.GroupAction action) {
                    // PIC asks the gallery for an image with request 4, which becomes a sticker.
                    // CUT uses request 5, which sends the image on to CutoutActivity.
                    if (action == ScrapGroupBar.GroupAction.STICKER) {
                        showStickerPanel();
                    } else if (action == ScrapGroupBar.GroupAction.PIC) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 4);
                    } else if (action == ScrapGroupBar.GroupAction.FONT) {
                        showTextEditor();
                    } else if (action == ScrapGroupBar.GroupAction.CUT) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 5);
                    }
                    // After any action the popup is closed and the bottom bar replaced with a new
                    // one, so its group button no longer shows as selected.
                    if (groupBarShown) {
                        if (bottomBar != null) {
                            bottomBar.setBtnGroupSelected(false);
                            hideGroupBar();
                        }
                    }
                    if (bottomBar != null) {
                        removeBottomBar();
                    }
                    showBottomBar();
                    // This covers the case where no bottom bar existed before. When the first
                    // block did run, groupBarShown is still true, because it is cleared only 300
                    // ms later, so this runs again for the new bar.
                    if (groupBarShown) {
                        bottomBar.setBtnGroupSelected(false);
                        hideGroupBar();
                    }
                }
            });
            // The popup and its pointer share one animation instance, and the pointer is made
            // visible here because hideGroupBar leaves it INVISIBLE.
            groupBarContainer.addView(groupBar);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            groupBar.clearAnimation();
            groupBar.startAnimation(anim);
            triangleView.setVisibility(View.VISIBLE);
            triangleView.clearAnimation();
            triangleView.startAnimation(anim);
            groupBarShown = true;
        }
        // The overlay plays the bottom bar's closing animation, then calls hideGroupBar after 125
        // ms, the same delay used by the other group-bar toggles.
        if (groupOverlay == null) {
            groupOverlay = new View(this);
            groupOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomBar != null) {
                        bottomBar.hideGroupAnim();
                        new Handler().postDelayed(new HideGroupBarRunnable(), 125L);
                    }
                }

                class HideGroupBarRunnable implements Runnable {
                    @Override
                    public void run() {
                        hideGroupBar();
                    }
                }
            });
            // Added to the scrap view's container at full size, so it covers the collage and takes
            // taps until hideGroupBar removes it.
            scrapViewContainer.addView(groupOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds a new bottom bar on every call and adds it to the container; only the newest is kept
     * in bottomBar, and removeBottomBar takes away only that one.
     */
    private void showBottomBar() {
        bottomBar = new ScrapBottomBar(this);
        bottomBar.setBottomBarListener(this);
        bottomBarContainer.addView(bottomBar);
    }

    /**
     * Edit mode needs both the edit bar and the full-size overlay, which returns to the bottom bar
     * when the collage is tapped; removeBottomEditBar removes both.
     */
    private void showBottomEditBar() {
        bottomEditBar = new ScrapEditBar(this, scrapView);
        bottomEditBar.setBottomEditBarListener(this);
        bottomBarContainer.addView(bottomEditBar);
        overlayView = new View(this);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToBottomBar();
            }
        });
        scrapViewContainer.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Places a sticker at the screen centre, not the view centre, so it works before layout. Group
     * children are spread by offsets: on a 1080-wide screen, four children land at (0,0), (270,0),
     * (0,180) and (270,180) from the centre, and three at (0,0), (270,0) and (135,180).
     */
    private void addStickerItem(SimpleSticker item) {
        float screenX = DensityUtil.getScreenWidth(this) / 2;
        float screenY = DensityUtil.getScreenHeight(this) / 2;
        if (item instanceof GroupSticker) {
            List<SimpleSticker> list = ((GroupSticker) item).getItems();
            for (int i = 0; i < list.size(); i++) {
                SimpleSticker child = list.get(i);
                float offsetX = getColumnOffsetX(i, list.size()) + screenX;
                float offsetY = getRowOffsetY(i, list.size()) + screenY;
                placeSticker(child, offsetX, offsetY);
            }
        } else {
            placeSticker(item, screenX, screenY);
        }
        // True only the first time any sticker is ever added, because shouldShowHint records the
        // key; that time the next panel opens one page further.
        if (shouldShowHint("addSticker")) {
            pagerIndex = pagerIndex + 1;
        }
    }

    private void placeSticker(SimpleSticker item, float offsetX, float offsetY) {
        scrapView.addPictureSticker(item.getBitmap(), offsetX, offsetY);
    }

    /**
     * The panel is created once and kept until closeStickerPanel releases it. A pick adds the
     * sticker, records it in the saved sticker history, closes the panel and reloads the settings.
     */
    private void showStickerPanel() {
        if (stickerPanel == null) {
            stickerPanel = new StickerView(this);
            bottomContainer.addView(stickerPanel);
            stickerPanel.setTitleTypeface(CollageQuickApplication.gothamFont);
            stickerPanel.setPagerItem(pagerIndex);
            stickerPanel.setOnStickerPickListener(new StickerView.OnStickerPickListener() {
                @Override
                public void onStickerPick(SimpleSticker item, int index, int count) {
                    // The page index is stored before addStickerItem, which may add 1 to it on the
                    // first sticker ever placed.
                    pagerIndex = index;
                    addStickerItem(item);
                    StickerSettings.getInstance(getApplication()).addSticker(item);
                    StickerSettings.getInstance(ScrapBookActivity.this).save();
                    closeStickerPanel();
                    StickerSettings.getInstance(ScrapBookActivity.this).reload();
                }
            });
            stickerPanel.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeStickerPanel();
                }
            });
        }
    }

    /**
     * Opens the corner-rounding bar with the scrap view's current value; each slider change goes
     * straight to setScrapStickerRound, with no undo or confirm step.
     */
    private void showAdjustBar() {
        if (adjustBar == null) {
            hideSecondaryBars();
            adjustBar = new ScrapAdjustBar(this);
            adjustBar.setSeekRoundBarProgress(scrapView.getProgress());
            adjustBar.setAdjustBarProgressListener(new ScrapAdjustBar.ProgressCallback() {
                @Override
                public void onProgress(int progress) {
                    scrapView.setScrapStickerRound(progress);
                }
            });
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(anim);
            secondaryMenu.addView(adjustBar);
        }
    }

    /**
     * Opens the background chooser with the collage's URIs. The bar reports three events: a
     * texture or colour pick applied here, a blur or photo item via BlurItemClickListener, and a
     * photo request via ScrapBgImageListener.
     */
    private void showBlurBar() {
        if (scrapBgBar == null) {
            hideSecondaryBars();
            scrapBgBar = new BgSelectLayout(getApplicationContext(), imageUris);
            scrapBgBar.setScrapBgImageListener(new ScrapBgImageListener());
            scrapBgBar.setBlurOnItemClickListener(new BlurItemClickListener());
            scrapBgBar.setBgItemClickListener(new BgSelectLayout.BgItemListener() {
                @Override
                public void onBgItemSelected(BaseBackground background) {
                    selectedBackground = background;
                    scrapView.setBgBitmap(background.decodeBitmap());
                }
            });
            scrapBgBar.setOnShowListListener(new BgSelectLayout.ShowListListener() {
                @Override
                public void onShowList() {
                    toggleBackMenu();
                }
            });
            // Highlights the current choice. With none, it highlights the last texture unless a
            // cropped photo replaced it, in which case nothing is highlighted.
            if (selectedBackground != null) {
                scrapBgBar.setSelectRes(selectedBackground);
            } else if (!backgroundCleared) {
                scrapBgBar.setSelectRes(backgroundManager.lastTextureBackground());
            }
            secondaryMenu.addView(scrapBgBar);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            scrapBgBar.clearAnimation();
            scrapBgBar.startAnimation(anim);
        }
    }

    /**
     * Opens the border colour bar with the saved position selected; the choice is remembered in
     * borderPosition for the next time the bar opens.
     */
    private void showBorderBar() {
        if (borderBar == null) {
            hideSecondaryBars();
            borderBar = new ScrapBorderBar(this);
            borderBar.setSelectPos(borderPosition);
            borderBar.setOnItemClickListener(new ImageItemAdapter.ImageItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    borderPosition = position;
                    // Position 0 turns the border off; any other item's tag must be a BorderItem,
                    // whose colour is applied.
                    if (position != 0) {
                        scrapView.setBorderColor(((BorderItem) view.getTag()).getColor());
                    } else {
                        scrapView.setAddBorder(false);
                    }
                }
            });
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            borderBar.clearAnimation();
            borderBar.setAnimation(anim);
            secondaryMenu.addView(borderBar);
        }
    }

    /**
     * Switches from the bottom bar to the edit bar. Order: close the group popup, drop the bottom
     * bar, add the edit bar and overlay, then open the scale bar as the default tool. The
     * selection panel is hidden, and the cancel button appears on a later message-loop pass.
     */
    private void showEditMode() {
        if (groupBarShown) {
            bottomBar.setBtnGroupSelected(false);
            hideGroupBar();
        }
        if (bottomBar != null) {
            removeBottomBar();
        }
        showBottomEditBar();
        showScaleBar();
        bottomEditBar.showScaleIcon();
        scrapView.setPanelVisible(false);
        // ShowCancelRunnable turns off the scrap view's touch result and fades in the cancel
        // button.
        new android.os.Handler().post(new ShowCancelRunnable());
    }

    /**
     * Toggles the group popup with a 125 ms delay; opening uses the default spot above the bottom
     * bar rather than the touch point.
     */
    private void showGroupMode() {
        if (groupBarShown) {
            new Handler().postDelayed(new HideGroupBarRunnable(), 125L);
        } else {
            new Handler().postDelayed(new ShowGroupBarRunnable(), 125L);
        }
    }

    /**
     * Leaves edit mode: the touch-result reset is posted, the edit bar, overlay and any secondary
     * bar are removed, and a new bottom bar is added.
     */
    private void resetToBottomBar() {
        new Handler().post(new ResetTouchRunnable());
        if (bottomEditBar != null) {
            removeBottomEditBar();
        }
        hideSecondaryBars();
        showBottomBar();
        // The background list's back menu lives in the bottom bar container, so toggleBackMenu
        // removes it here when it is open.
        if (backMenuBar != null) {
            toggleBackMenu();
            return;
        }
    }

    private void shareScrap() {
        Intent intent = new Intent(this, ShareActivity.class);
        int cacheSize = MemoryUtils.maxCacheSize;
        // The capture is as wide as maxCacheSize and keeps the view's aspect ratio. For example,
        // 1080 for a 720x960 view gives 1080 / 0.75 = 1440 high. It is stored in ImageCache
        // before ShareActivity starts so it can be read there.
        ImageCache.firstBitmap = scrapView.captureBitmap(cacheSize,
                (int) (cacheSize / (scrapView.getWidth() / (float) scrapView.getHeight())));
        startActivity(intent);
        // After ShareActivity starts, the group popup is closed and the bottom bar is rebuilt
        // whether or not one existed.
        if (groupBarShown) {
            bottomBar.setBtnGroupSelected(false);
            hideGroupBar();
        }
        if (bottomBar == null) {
            showBottomBar();
        } else {
            removeBottomBar();
            showBottomBar();
        }
    }

    /**
     * updateCenterY runs on every call, even when the scale bar is already open and the method
     * returns early.
     */
    private void showScaleBar() {
        scrapView.updateCenterY();
        if (scaleBar != null) {
            return;
        }
        hideSecondaryBars();
        scaleBar = new ScrapScaleBar(this);
        // The first time the bar opens, the fill button is selected, which matches the FILL
        // default in scaleMode.
        if (scaleType == 0) {
            scaleType = 1;
        }
        scaleBar.setScrapSelectScaleBtn(scaleType);
        scaleBar.setScrapScaleBarListener(new ScrapScaleBarListener());
        secondaryMenu.addView(scaleBar);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
        scaleBar.clearAnimation();
        scaleBar.startAnimation(anim);
    }

    /**
     * Uses its own "scrapfirst" preferences file, separate from the per-hint "scrapbook" file that
     * markFlag writes.
     */
    private void markFirstUse() {
        PrefUtil.putString(getApplicationContext(), "scrapfirst", "scrapfirst", "1");
    }

    /**
     * Applied only on small screens: 86 dp secondary menu, 50 dp ad strip aligned to the parent
     * bottom, and 42 dp bottom bar.
     */
    private void adjustLayoutSizes() {
        // The casts need these containers to have RelativeLayout params. The ad strip gets new
        // params, so only the bottom alignment here applies to it, not any rules from the layout
        // file.
        RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) secondaryMenu.getLayoutParams();
        menuParams.height = DensityUtil.dpToPx(this, 86f);
        secondaryMenu.setLayoutParams(menuParams);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 50f));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adContainer.setLayoutParams(adParams);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBarContainer.getLayoutParams();
        bottomParams.height = DensityUtil.dpToPx(this, 42f);
        bottomBarContainer.setLayoutParams(bottomParams);
    }

    /**
     * Removes whichever secondary bar is open and nulls its field, so the next show call builds a
     * new one. The background bar also releases its adapters before it is dropped.
     */
    private void hideSecondaryBars() {
        if (scaleBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            scaleBar.clearAnimation();
            scaleBar.setAnimation(anim);
            secondaryMenu.removeView(scaleBar);
            scaleBar = null;
        }
        if (scrapBgBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            scrapBgBar.clearAnimation();
            scrapBgBar.setAnimation(anim);
            secondaryMenu.removeView(scrapBgBar);
            scrapBgBar.releaseAdapters();
            scrapBgBar = null;
        }
        if (adjustBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(anim);
            secondaryMenu.removeView(adjustBar);
            adjustBar = null;
        }
        if (borderBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            borderBar.clearAnimation();
            borderBar.setAnimation(anim);
            secondaryMenu.removeView(borderBar);
            borderBar = null;
        }
    }

    /**
     * Leaves single-picture mode: removes the bar with its slide-down animation, hides the
     * selection panel and deselects. If there is no bottom bar it creates one; otherwise it closes
     * an open group popup after 125 ms.
     */
    private void hideSinglePicBar() {
        if (singlePicBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(anim);
            bottomBarContainer.removeView(singlePicBar);
            singlePicBar = null;
        }
        scrapView.setPanelVisible(false);
        scrapView.deselectAll();
        singlePicMode = false;
        if (bottomBar == null) {
            showBottomBar();
            return;
        }
        // The bottom bar is kept when present, so no new one is added in this path.
        if (groupBarShown) {
            bottomBar.hideGroupAnim();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideGroupBar();
                }
            }, 125L);
            return;
        }
    }

    /**
     * Runs when a tap hits no sticker while the panel is hidden. It drops the single-picture bar
     * and ensures a bottom bar exists. If one already existed, it toggles the group popup, placing
     * it next to the touch point 125 ms later.
     */
    private void showStickerMenu() {
        if (singlePicBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(anim);
            bottomBarContainer.removeView(singlePicBar);
            singlePicBar = null;
        }
        if (bottomBar == null) {
            showBottomBar();
        } else {
            if (groupBarShown) {
                bottomBar.hideGroupAnim();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideGroupBar();
                    }
                }, 125L);
            } else {
                bottomBar.showGroupAnim();
                new Handler().postDelayed(new Runnable() {
                    // Places the group bar and its pointer next to the last touch point
                    @Override
                    public void run() {
                        // With 3 px per dp, 178 dp is 534, 84 dp is 252 and 10 dp is 30. A touch
                        // at (500, 300) on a 1080-wide screen gives topOffset -234, leftOffset 248
                        // and centeredLeftOffset 752. The pointer then faces up at top 300, left
                        // 470, and the popup sits 30 below the touch with its left edge at 248.
                        int screenWidth = DensityUtil.getScreenWidth(CollageQuickApplication.appContext);
                        int topOffset = ((int) touchY) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 178f);
                        int leftOffset = ((int) touchX) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 84f);
                        int centeredLeftOffset = ((int) touchX) + DensityUtil.dpToPx(CollageQuickApplication.appContext, 84f);
                        int triangleLeft = ((int) touchX) - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                        int triangleX = (int) touchX;
                        int triangleY = (int) touchY;
                        // The outer test fails only when the touch is within 178 dp of the top and
                        // 84 dp of the left. That case falls to the final branch. When either
                        // offset is exactly zero, no branch sets params and the container keeps
                        // its previous placement.
                        if (topOffset >= 0 || leftOffset >= 0) {
                            if (topOffset < 0 && leftOffset > 0) {
                                triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_top);
                                // Near the right edge the popup is pinned with its left edge 178
                                // dp from the screen's right side, and the pointer is capped. With
                                // 1080 px and 3 px per dp, a triangleLeft above 930 gives a margin
                                // of 900.
                                if (centeredLeftOffset >= screenWidth) {
                                    RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f), DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
                                    triangleParams.topMargin = triangleY;
                                    int triangleMargin = triangleLeft > screenWidth - DensityUtil.dpToPx(CollageQuickApplication.appContext, 50f) ? screenWidth - DensityUtil.dpToPx(CollageQuickApplication.appContext, 60f) : triangleX - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    triangleParams.leftMargin = triangleMargin;
                                    triangleView.setLayoutParams(triangleParams);
                                    RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    groupParams.topMargin = triangleY + DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    groupParams.leftMargin = screenWidth - DensityUtil.dpToPx(CollageQuickApplication.appContext, 178f);
                                    groupBarContainer.setLayoutParams(groupParams);
                                } else {
                                    RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f), DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
                                    triangleParams.topMargin = triangleY;
                                    triangleParams.leftMargin = triangleX - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    triangleView.setLayoutParams(triangleParams);
                                    RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    groupParams.topMargin = triangleY + DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    groupParams.leftMargin = leftOffset;
                                    groupBarContainer.setLayoutParams(groupParams);
                                }
                            } else if (topOffset > 0 && leftOffset < 0) {
                                triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                                RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f), DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
                                triangleParams.topMargin = triangleY - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                int triangleMargin = triangleLeft < DensityUtil.dpToPx(CollageQuickApplication.appContext, 40f) ? DensityUtil.dpToPx(CollageQuickApplication.appContext, 40f) : triangleX - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                triangleParams.leftMargin = triangleMargin;
                                triangleView.setLayoutParams(triangleParams);
                                RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                groupParams.topMargin = topOffset;
                                groupParams.leftMargin = DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                groupBarContainer.setLayoutParams(groupParams);
                            } else if (topOffset > 0 && leftOffset > 0) {
                                triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                                if (centeredLeftOffset >= screenWidth) {
                                    RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f), DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
                                    triangleParams.topMargin = triangleY - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    int triangleMargin = triangleLeft > screenWidth - DensityUtil.dpToPx(CollageQuickApplication.appContext, 50f) ? screenWidth - DensityUtil.dpToPx(CollageQuickApplication.appContext, 60f) : triangleX - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    triangleParams.leftMargin = triangleMargin;
                                    triangleView.setLayoutParams(triangleParams);
                                    RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    groupParams.topMargin = topOffset;
                                    groupParams.leftMargin = screenWidth - DensityUtil.dpToPx(CollageQuickApplication.appContext, 178f);
                                    groupBarContainer.setLayoutParams(groupParams);
                                } else {
                                    RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f), DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
                                    triangleParams.topMargin = triangleY - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    triangleParams.leftMargin = triangleX - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                                    triangleView.setLayoutParams(triangleParams);
                                    RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    groupParams.topMargin = topOffset;
                                    groupParams.leftMargin = leftOffset;
                                    groupBarContainer.setLayoutParams(groupParams);
                                }
                            }
                        } else {
                            // Top-left corner case: the pointer faces up at the touch, at least 40
                            // dp from the left, and the popup sits just below it with a 10 dp left
                            // margin.
                            triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_top);
                            RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f), DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
                            triangleParams.topMargin = triangleY;
                            int triangleMargin = triangleLeft < DensityUtil.dpToPx(CollageQuickApplication.appContext, 40f) ? DensityUtil.dpToPx(CollageQuickApplication.appContext, 40f) : triangleX - DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                            triangleParams.leftMargin = triangleMargin;
                            triangleView.setLayoutParams(triangleParams);
                            RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            groupParams.topMargin = triangleY + DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                            groupParams.leftMargin = DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f);
                            groupBarContainer.setLayoutParams(groupParams);
                        }
                        // The params are applied before showGroupBar adds the bar, so the bar
                        // appears at its new spot.
                        showGroupBar();
                    }
                }, 125L);
            }
        }
        // Runs at once, while the popup placement above waits 125 ms.
        scrapView.setPanelVisible(false);
        scrapView.deselectAll();
        singlePicMode = false;
    }

    /**
     * Looks up the containers, hooks the scrap view's sticker events and shows the first bottom
     * bar. It runs only from onCreate when there is content, so these fields stay null otherwise.
     */
    private void initViews() {
        guideLayout = (FrameLayout) findViewById(R.id.scrapbook_content);
        cancelView = findViewById(R.id.img_scrap_cancel);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        groupBarContainer = (RelativeLayout) findViewById(R.id.scrap_group_bar);
        bottomBarContainer = (RelativeLayout) findViewById(R.id.scrap_bottom_bar);
        triangleView = (ImageView) findViewById(R.id.scrap_triangle);
        secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);
        scrapView = (ScrapView) findViewById(R.id.view_scrap);
        scrapViewContainer = (FrameLayout) findViewById(R.id.fl_scrap_view);
        adContainer = findViewById(R.id.scrap_ad);
        scrapView.setOnDoubleClickListener(new ScrapDoubleClickListener());
        showBottomBar();
        // Narrow screens get smaller fixed heights for the secondary menu, ad strip and bottom
        // bar.
        if (MemoryUtils.isNarrowScreen()) {
            adjustLayoutSizes();
        }
    }

    /**
     * Shows the last texture background at once, then loads every photo in one batch at the shared
     * sticker size. The loading indicator stays up until BitmapLoadCallback hides it on success or
     * error.
     */
    private void loadBackground() {
        backgroundManager = BackgroundCatalog.getInstance(this);
        BaseBackground background = backgroundManager.lastTextureBackground();
        scrapView.setBgBitmap(background.decodeBitmap());
        int stickerSize = getStickerSize();
        // With no photo URIs, such as when only pending stickers were passed, nothing is loaded
        // and no loading indicator is shown.
        if (imageUris != null && imageUris.size() > 0) {
            showLoading();
            BatchLoader.load(this, imageUris,
                    stickerSize,
                    new BitmapLoadCallback());
        }
    }

    /**
     * Returns true only the first time for a given key, recording it so later calls with the same
     * key return false.
     */
    private boolean shouldShowHint(String key) {
        String value = PrefUtil.getString(this, "scrapbook", key);
        if ("1".equals(value)) {
            return false;
        }
        markFlag(key);
        return true;
    }

    /**
     * Same one-time check as shouldShowHint, kept under a separate preference so the guide shows
     * once per install.
     */
    private boolean shouldShowFirstUseGuide() {
        String value = PrefUtil.getString(getApplicationContext(), "scrapfirst", "scrapfirst");
        if ("1".equals(value)) {
            return false;
        }
        markFirstUse();
        return true;
    }

    /**
     * Starts the hide animation at once. The bar is removed, the pointer hidden and groupBarShown
     * cleared only 300 ms later, while the overlay is removed immediately.
     */
    private void hideGroupBar() {
        if (groupBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            groupBar.clearAnimation();
            groupBar.startAnimation(anim);
            triangleView.clearAnimation();
            triangleView.startAnimation(anim);
            // The runnable reads groupBar when it fires; showGroupBar creates no new bar while
            // this one is still set, so it removes the one being hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupBarContainer.removeView(groupBar);
                    groupBar = null;
                    triangleView.setVisibility(View.INVISIBLE);
                    groupBarShown = false;
                }
            }, 300L);
        }
        if (groupOverlay != null) {
            scrapViewContainer.removeView(groupOverlay);
            groupOverlay = null;
        }
    }

    private void removeBottomBar() {
        if (bottomBar != null) {
            bottomBarContainer.removeView(bottomBar);
            bottomBar = null;
        }
    }

    /**
     * Removes the edit bar and its overlay and also hides the cancel button that showEditMode
     * faded in.
     */
    private void removeBottomEditBar() {
        if (bottomEditBar != null) {
            bottomBarContainer.removeView(bottomEditBar);
            bottomEditBar = null;
        }
        if (overlayView != null) {
            scrapViewContainer.removeView(overlayView);
        }
        cancelView.clearAnimation();
        cancelView.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes the panel, releases it and nulls the field, so the next showStickerPanel builds a
     * new panel on the page stored in pagerIndex.
     */
    private void closeStickerPanel() {
        if (stickerPanel != null) {
            bottomContainer.removeView(stickerPanel);
            stickerPanel.release();
            stickerPanel = null;
        }
    }

    /**
     * Shows the first-use guide image from assets. A tap anywhere on the guide layout hides it and
     * recycles the image view's bitmap.
     */
    private void showGuide() {
        Bitmap bitmap = BitmapLoader.loadAsset(getResources(), "scrapguide/img_yaoyiyao.png");
        guideImage = (ImageView) findViewById(R.id.guide_img);
        guideImage.setImageBitmap(bitmap);
        guideImage.setOnClickListener(null);
        // guideLayout is set only by initViews; when it is null the image is loaded into the view
        // but the guide layout is not made visible.
        if (guideLayout != null) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    BitmapRecycler.recycleImageView(guideImage);
                }
            });
        }
    }

    /**
     * Resizes the scrap view inside its container and centres it. This uses
     * the container's measured size, so it must run after layout. FILL keeps the container size,
     * except in single-picture mode where width is two-thirds of height (900 high gives 600 wide).
     * ONETOONE makes it square, and FOURTOFIVE makes height = width * 5 / 4 (1080 gives 1350).
     */
    private void applyScaleMode(ScaleMode mode) {
        // Sizes always start from the container, not the scrap view's current size, so switching
        // modes back and forth gives the same result each time.
        int width = scrapViewContainer.getWidth();
        int height = scrapViewContainer.getHeight();
        if (mode == ScaleMode.FILL) {
            width = singlePicMode ? (height * 2) / 3 : width;
        } else if (mode == ScaleMode.ONETOONE) {
            height = width;
        } else if (mode == ScaleMode.FOURTOFIVE) {
            height = (width * 5) / 4;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrapView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        scrapView.setLayoutParams(params);
        scrapView.setDefaultLocationToSmall(height);
    }

    /**
     * Adds each loaded photo as a sticker at its layout point, pairing point i with bitmap i and
     * URI i in order.
     */
    private void placeLoadedBitmaps(List<Bitmap> bitmaps) {
        int index = 0;
        for (LocationPoint point : scrapItems) {
            Bitmap bitmap = bitmaps.get(index);
            Uri uri = imageUris.get(index);
            index++;
            // Position and scale values are converted through their string form into floats before
            // they are passed on.
            scrapView.addBitmapSticker(bitmap, Float.valueOf(point.getX().toString()),
                    Float.valueOf(point.getY().toString()), point.getAngle(),
                    Float.valueOf(point.getScale().toString()), 0, null, false, uri);
        }
    }

    /**
     * Adds the back menu to the bottom bar container if it is absent, otherwise slides it out and
     * removes it. Its own back button resets the background bar to its type list before closing.
     */
    private void toggleBackMenu() {
        if (backMenuBar == null) {
            backMenuBar = new BackSuperiorMenuView(this);
            backMenuBar.setOnBackMenuBarListener(new BackSuperiorMenuView.OnBackMenuBarListener() {
                @Override
                public void onBack() {
                    if (scrapBgBar != null) {
                        scrapBgBar.resetToTypeLayout();
                    }
                    toggleBackMenu();
                }
            });
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            backMenuBar.clearAnimation();
            backMenuBar.startAnimation(anim);
            bottomBarContainer.addView(backMenuBar);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            backMenuBar.clearAnimation();
            backMenuBar.startAnimation(anim);
            bottomBarContainer.removeView(backMenuBar);
            backMenuBar = null;
            return;
        }
    }

    /**
     * Enters single-picture mode and swaps in a new picture bar. Any open group popup, picture
     * bar, edit bar, secondary bar and bottom bar are removed first. Each bar action then works on
     * the selected sticker.
     */
    private void showSinglePicBar() {
        boolean isPic = true;
        singlePicMode = true;
        if (groupBarShown) {
            bottomBar.hideGroupAnim();
            hideGroupBar();
        }
        // Animate in only when no other bottom bar was showing
        boolean animateIn = false;
        // A picture bar that is already open is replaced without the slide-in animation.
        if (singlePicBar != null) {
            bottomBarContainer.removeView(singlePicBar);
            singlePicBar = null;
            isPic = false;
        }
        // Coming from edit mode also skips the animation; it plays only when the bar replaces the
        // plain bottom bar.
        if (bottomEditBar != null) {
            removeBottomEditBar();
        } else {
            animateIn = isPic;
        }
        hideSecondaryBars();
        singlePicBar = new ScrapPicBar(this);
        // The bar starts in its normal state when an image is selected and in its pressed state
        // otherwise; onStickerChanged keeps this in step later.
        if (scrapView.isImageSelected()) {
            singlePicBar.setNormalState();
        } else {
            singlePicBar.setPressedState();
        }
        singlePicBar.setSinglePicListener(new ScrapPicBar.ScrapPicListener() {
            @Override
            public void onAction(ScrapPicBar.ScrapPicAction action) {
                if (action == ScrapPicBar.ScrapPicAction.BREAK) {
                    hideSinglePicBar();
                }
                if (action == ScrapPicBar.ScrapPicAction.ZOOM_IN) {
                    scrapView.bringToFront();
                }
                if (action == ScrapPicBar.ScrapPicAction.ZOOM_OUT) {
                    scrapView.sendBackward();
                }
                // Opens CutoutActivity for the selected sticker with request 6 and "isChange"
                // true. onActivityResult then replaces it through addStickerWithTransform.
                // Single-picture mode ends at once, without the bar's exit animation.
                if (action == ScrapPicBar.ScrapPicAction.PIC_CUT) {
                    Intent intent = new Intent(ScrapBookActivity.this, CutoutActivity.class);
                    if (scrapView.getCurrentStickerUri() != null) {
                        intent.putExtra("uri", scrapView.getCurrentStickerUri().toString());
                    }
                    intent.putExtra("isChange", true);
                    intent.putExtra("iconScrapCropSize", getStickerSize());
                    startActivityForResult(intent, 6);
                    if (singlePicBar != null) {
                        bottomBarContainer.removeView(singlePicBar);
                        singlePicBar = null;
                    }
                    scrapView.setPanelVisible(false);
                    scrapView.deselectAll();
                    singlePicMode = false;
                    if (bottomBar == null) {
                        showBottomBar();
                    } else if (groupBarShown) {
                        hideGroupBar();
                    }
                }
                if (action == ScrapPicBar.ScrapPicAction.MIRROR) {
                    scrapView.flipHorizontal();
                }
                if (action == ScrapPicBar.ScrapPicAction.FLIP) {
                    scrapView.flipVertical();
                }
                if (action == ScrapPicBar.ScrapPicAction.ROTATE) {
                    scrapView.rotateSticker90();
                }
            }
        });
        if (animateIn) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(anim);
        }
        if (bottomBar != null) {
            removeBottomBar();
        }
        bottomBarContainer.addView(singlePicBar);
    }

    /**
     * Horizontal offset for a grouped sticker's child: index 1 and 3 move right a quarter of the
     * screen width; index 2 moves an eighth for groups of up to three and none for larger ones.
     * Index 0 and index 4 onward stay centred.
     */
    private int getColumnOffsetX(int index, int total) {
        if (index != 1) {
            if (index != 2) {
                if (index != 3) {
                    return 0;
                }
                return DensityUtil.getScreenWidth(this) / 4;
            }
            if (total > 3) {
                return 0;
            }
            return DensityUtil.getScreenWidth(this) / 8;
        }
        return DensityUtil.getScreenWidth(this) / 4;
    }

    /**
     * Posts the setup of a new text editor over the whole root layout, tied to the scrap view's
     * surface; the surface is hidden while the editor is open.
     */
    public void showTextEditor() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditView = new InstaTextView(getApplicationContext());
                textEditView.setFinishEditTextCall(new FinishEditListener());
                rootLayout.addView(textEditView);
                textEditView.init();
                textEditView.getShowTextView().setStickerCanvasView(scrapView.getSurfaceView());
                textEditView.getShowTextView().setIsTouchResult(true);
                scrapView.getSurfaceView().setVisibility(View.INVISIBLE);
            }

            class FinishEditListener implements InstaTextView.FinishEditCallback {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    // Finishing removes the editor and drops the reference; cancelling leaves it
                    // in place.
                    rootLayout.removeView(textEditView);
                    textEditView = null;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN updates the touch point that showStickerMenu uses to place the
        // group bar. The event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Confirming resets the border choice to its default and finishes the activity; cancelling
     * only closes the dialog.
     */
    protected void showExitDialog() {
        ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setTitle(R.string.dialog_message, CollageQuickApplication.gothamFont);
        dialog.setOkButton(R.string.dialog_ok, CollageQuickApplication.gothamFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // borderPosition is an instance field, so this reset affects only this activity
                // instance before it finishes.
                borderPosition = 1;
                finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.dialog_cancel, CollageQuickApplication.gothamFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * EDIT opens edit mode, GROUP toggles the popup at its default spot, and SAVE captures the
     * collage and opens the share screen.
     */
    @Override
    public void onAction(ScrapBottomBar.BottomBarAction action) {
        if (action == ScrapBottomBar.BottomBarAction.EDIT) {
            showEditMode();
        } else if (action == ScrapBottomBar.BottomBarAction.GROUP) {
            showGroupMode();
        } else if (action == ScrapBottomBar.BottomBarAction.SAVE) {
            shareScrap();
        }
    }

    public int getStickerSize() {
        // Sizes stickers for the larger of the requested image count and the stickers already on
        // the view. The integer division happens before the float scaling. For example,
        // cacheSize 1080 and 3 images give round(360 * 0.8) = 288, or 416 after the high-density
        // +128. With 4 images it is round(270 * 0.9) = 243.
        int number = scrapView == null || imageNumber > scrapView.getStickerCount() ? imageNumber : scrapView.getStickerCount();
        int size = number >= 4 ? Math.round((float) (cacheSize / number) * 0.9F) : Math.round((float) (cacheSize / number) * 0.8F);
        String tag = "zzzz";
        Log.d(tag, "screen:" + DensityUtil.getDensity(this));
        // The density bonus is added after rounding: 288 becomes 416 on high density, 352 on mid
        // density, and stays 288 otherwise.
        if (MemoryUtils.isHighDensity()) {
            size += 128;
            Log.d(tag, "large");
        } else if (MemoryUtils.isMidDensity()) {
            size += 64;
            Log.d(tag, "middle");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("scrap_size:");
        sb.append(size);
        Log.d(tag, sb.toString());
        return size;
    }

    /**
     * Each action opens its secondary bar, except SHADOW, which flips the scrap view's shadow flag
     * at once without any bar.
     */
    @Override
    public void onEditAction(ScrapEditBar.EditAction action) {
        if (action == ScrapEditBar.EditAction.SCALE) {
            showScaleBar();
        } else if (action == ScrapEditBar.EditAction.BLUR) {
            showBlurBar();
        } else if (action == ScrapEditBar.EditAction.ADJUST) {
            showAdjustBar();
        } else if (action == ScrapEditBar.EditAction.SHADOW) {
            // Reads the current shadow state and sets the opposite, so repeated taps toggle it.
            scrapView.applyShadow(!scrapView.getScrapStickerShadow());
        } else if (action == ScrapEditBar.EditAction.BORDER) {
            showBorderBar();
        }
    }

    /**
     * Opens the text editor with an existing sticker's drawer. On finish the sticker is redrawn
     * from the edited drawer.
     */
    @Override
    public void onEditTextSticker(TextDrawer drawer) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditView = new InstaTextView(getApplicationContext());
                textEditView.setFinishEditTextCall(new FinishEditListener());
                rootLayout.addView(textEditView);
                textEditView.setTextDrawer(drawer);
                textEditView.getShowTextView().setStickerCanvasView(scrapView.getSurfaceView());
                scrapView.getSurfaceView().setVisibility(View.INVISIBLE);
            }

            class FinishEditListener implements InstaTextView.FinishEditCallback {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    rootLayout.removeView(textEditView);
                    scrapView.refreshTextSticker();
                    textEditView = null;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the request code picks the step: 1 is a
        // background photo, which goes on to ScrapCutActivity as request 2. 4 is a picked image
        // that becomes a sticker. 5 is a picked image that goes to CutoutActivity as request 1.
        // Any other request code is ignored.
        if (resultCode == RESULT_OK) {
            Uri resultUri;
            if (requestCode != 1) {
                if (requestCode != 4) {
                    if (requestCode != 5) {
                        return;
                    }
                    resultUri = data.getData();
                    if (resultUri != null) {
                        Intent intent = new Intent(this, CutoutActivity.class);
                        intent.putExtra("uri", resultUri.toString());
                        intent.putExtra("iconScrapCropSize", getStickerSize());
                        intent.putExtra("isChange", false);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    String msg = "The image does not exist!";
                    Toast.makeText(CollageQuickApplication.appContext, msg, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    resultUri = data.getData();
                    if (resultUri != null) {
                        // The URI is added before the bitmap loads, so imageUris can hold an entry
                        // whose bitmap has not arrived yet or never arrives.
                        imageUris.add(resultUri);
                        BitmapLoader.load(getApplicationContext(), resultUri,
                                getStickerSize(), new BitmapLoadListener() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        if (bitmap != null && scrapView != null) {
                                            scrapView.addBitmapSticker(bitmap, 0.0F, 0.0F, 0, 0.0F, 1, null, false, resultUri);
                                        }
                                    }
                                });
                        return;
                    }
                    String emsg = "The image does not exist!";
                    Toast.makeText(CollageQuickApplication.appContext, emsg, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                resultUri = data.getData();
                if (resultUri != null) {
                    Intent scrapIntent = new Intent(this, ScrapCutActivity.class);
                    scrapIntent.putExtra("uri", resultUri.toString());
                    scrapIntent.putExtra("ratio", scaleMode.name());
                    startActivityForResult(scrapIntent, 2);
                    return;
                }
                String warn = "The image does not exist!";
                Toast.makeText(CollageQuickApplication.appContext, warn, Toast.LENGTH_LONG).show();
                return;
            }
        } else if (resultCode == 2) {
            // Result code 2, from any request, means a cropped background is waiting in
            // ImageCache.secondBitmap. It is applied, cleared from the cache and marked as custom,
            // so no texture is highlighted.
            Bitmap result = ImageCache.secondBitmap;
            if (result != null && scrapView != null) {
                scrapView.setBgBitmap(result);
                ImageCache.secondBitmap = null;
                if (scrapBgBar != null) {
                    scrapBgBar.setSelectRes(null);
                }
                backgroundCleared = true;
                selectedBackground = null;
            }
        } else {
            // Result code 1 means CutoutActivity saved a cutout. It is added as a new sticker with
            // the shared clip path and draw mode and the URI from the "imageUri" extra, and the
            // saved file is then deleted.
            if (resultCode == 1) {
                Bitmap cutout = BitmapStorage.loadBitmap("cutout.png");
                if (cutout != null && !cutout.isRecycled()) {
                    scrapView.addBitmapSticker(cutout, 0.0F, 0.0F, 0, 0.0F, 1, CollageQuickApplication.clipPath,
                            CollageQuickApplication.cutoutDrawMode, Uri.parse(data.getStringExtra("imageUri")));
                    BitmapStorage.deleteBitmap("cutout.png");
                }
            } else {
                // Any other result is handled only for request 6, the recut of a selected sticker,
                // where the new cutout replaces that sticker through addStickerWithTransform.
                if (data == null || requestCode != 6) {
                    return;
                }
                Bitmap cutout = BitmapStorage.loadBitmap("cutout.png");
                if (cutout != null && !cutout.isRecycled() && scrapView != null) {
                    scrapView.addStickerWithTransform(cutout, CollageQuickApplication.clipPath,
                            CollageQuickApplication.cutoutDrawMode, Uri.parse(data.getStringExtra("imageUri")));
                    BitmapStorage.deleteBitmap("cutout.png");
                }
            }
            // The shared clip path and draw mode are reset after the result 1 and request 6 paths,
            // whether or not a cutout bitmap was found; the early return above skips this.
            CollageQuickApplication.clipPath = null;
            CollageQuickApplication.cutoutDrawMode = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrapbook);
        // Ad loading is wrapped so that any exception from it is swallowed and the editor still
        // opens.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequest);
        } catch (Exception unused) {
        }
        bottomContainer = (FrameLayout) findViewById(R.id.bottom);
        // Must be set before getStickerSize is first called, which happens in loadBackground and
        // when pending stickers are placed.
        cacheSize = MemoryUtils.calculateCacheSize();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Intent intent = getIntent();
        uriStrings = intent.getStringArrayListExtra("uris");
        imageUris = new ArrayList<Uri>();
        pendingStickers = StickerCache.pendingKeys;
        // The editor is set up only when there are image URIs or pending stickers. With neither,
        // the layout is shown but initViews never runs and the view fields stay null.
        if (uriStrings != null && uriStrings.size() > 0 || (pendingStickers != null && pendingStickers.size() > 0)) {
            if (uriStrings != null && uriStrings.size() > 0) {
                for (int i = 0; i < uriStrings.size(); i++) {
                    imageUris.add(Uri.parse(uriStrings.get(i)));
                }
            }
            // The image count is read only in this branch; with no URIs it still defaults to 1 and
            // picks the one-image layout.
            imageNumber = intent.getIntExtra("image_number", 1);
            initViews();
            // Layout points for the chosen image count come from the scrap repository's JSON; they
            // must exist before loadBackground's batch load finishes.
            scrapItems = new LocationParser().parseLocations(
                    ScrapRepository.getInstance(getApplication()).getScrap(imageNumber).getJson());
            // Runs after initViews because it sets the background on scrapView right away.
            loadBackground();
            if (pendingStickers != null && pendingStickers.size() > 0) {
                for (String key : pendingStickers) {
                    SimpleSticker sticker = StickerCache.pendingStickers.get(key);
                    addStickerItem(sticker);
                }
                // The static pending stickers are cleared after use, so a later ScrapBookActivity
                // does not add them again.
                StickerCache.pendingKeys = null;
                StickerCache.pendingStickers = null;
            }
            // The sticker panel opens on page 1 when there is sticker history, else on page 0.
            if (StickerSettings.getInstance(this).getHistoryStickers().size() > 0) {
                pagerIndex = 1;
            } else {
                pagerIndex = 0;
            }
            InstaTextViewSetup.init(this);
        }
    }

    /**
     * Only the background bar's adapters are released here; other bars are simply dropped with the
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (scrapBgBar != null) {
            scrapBgBar.releaseAdapters();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key priority: close the sticker panel, then the back menu, then edit mode, then
        // the group bar, then the single-picture bar. Only when none is open is the exit dialog
        // shown. False is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stickerPanel != null) {
                closeStickerPanel();
            } else if (bottomEditBar != null) {
                if (backMenuBar != null) {
                    if (scrapBgBar != null) {
                        scrapBgBar.resetToTypeLayout();
                    }
                    toggleBackMenu();
                } else {
                    resetToBottomBar();
                }
            } else if (bottomBar != null && groupBarShown) {
                bottomBar.hideGroupAnim();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideGroupBar();
                    }
                }, 125L);
            } else if (singlePicBar != null) {
                hideSinglePicBar();
            } else {
                showExitDialog();
            }
        }
        return false;
    }

    /**
     * Sticker history is saved and the shake listener removed each time the activity pauses,
     * matching the registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StickerSettings.getInstance(this).save();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // The accelerometer is registered at SENSOR_DELAY_GAME. onPause unregisters it, so
            // shake detection runs only while the activity is resumed.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        // The guide appears on the first resume after install only, because
        // shouldShowFirstUseGuide records that it ran.
        boolean showGuide = shouldShowFirstUseGuide();
        if (showGuide) {
            showGuide();
        }
    }

    /**
     * Fades the cancel button from 10% to full opacity over 500 ms; removeBottomEditBar hides it
     * again.
     */
    public void showCancelButton() {
        cancelView.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(500L);
        cancelView.startAnimation(anim);
    }

    /**
     * The constant names are passed as text in the "ratio" extra, so renaming one changes what
     * ScrapCutActivity receives.
     */
    public enum ScaleMode {
        FILL,
        ONETOONE,
        FOURTOFIVE
    }

    /**
     * Default group bar placement: the pointer sits above the bottom bar and is
     * centred horizontally. The bar sits above the pointer.
     */
    class ShowGroupBarRunnable implements Runnable {

        @Override
        public void run() {
            triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
            RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dpToPx(CollageQuickApplication.appContext, 20f),
                    DensityUtil.dpToPx(CollageQuickApplication.appContext, 10f));
            triangleParams.addRule(RelativeLayout.ABOVE, R.id.scrap_bottom_bar);
            triangleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            triangleView.setLayoutParams(triangleParams);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.scrap_triangle);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            groupBarContainer.setLayoutParams(params);
            showGroupBar();
        }
    }

    /**
     * Handles a photo or blur item from the background bar. The item tag must be a
     * PhotoBackground, since it is cast to one.
     */
    class BlurItemClickListener implements BackgroundAdapter.BackgroundClickListener {
        @Override
        public void onItemClick(View itemview, int index) {
            selectedBackground = (BaseBackground) itemview.getTag();
            PhotoBackground photoBackground = (PhotoBackground) itemview.getTag();
            // Decoding runs on a new thread; the bitmap is applied and the loading indicator
            // hidden through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    Bitmap bitmap = photoBackground.decodeBitmap();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            scrapView.setBgBitmap(bitmap);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Posted from showEditMode, so it runs after the edit bar and scale bar have been added.
     */
    class ShowCancelRunnable implements Runnable {
        @Override
        public void run() {
            scrapView.setScrapTouchResult(false);
            showCancelButton();
        }
    }

    class HideGroupBarRunnable implements Runnable {
        @Override
        public void run() {
            hideGroupBar();
        }
    }

    /**
     * Clears the surface's touch result and redraws it, posted so it runs after the current bar
     * change finishes.
     */
    class ResetTouchRunnable implements Runnable {
        @Override
        public void run() {
            scrapView.getSurfaceView().setTouchResult(false);
            scrapView.getSurfaceView().invalidate();
        }
    }

    /**
     * Only the PHOTO source is handled: it starts the gallery picker with request 1, whose result
     * goes on to ScrapCutActivity.
     */
    class ScrapBgImageListener implements BgSelectLayout.PhotoPickListener {
        @Override
        public void onPick(BgSelectLayout.ScrapSource source) {
            if (source == BgSelectLayout.ScrapSource.PHOTO) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Forwards scrap view events: double tap toggles single-picture mode, a tap on a text sticker
     * opens the editor, and a tap on nothing either closes the picture bar or toggles the group
     * popup.
     */
    class ScrapDoubleClickListener implements ScrapView.StickerListener {
        @Override
        public void onDoubleClick() {
            if (singlePicMode) {
                hideSinglePicBar();
            } else {
                showSinglePicBar();
            }
        }

        @Override
        public void onStickerChanged(Layer layer) {
            // Ignored while no picture bar is open; the bar's state is set when it opens.
            if (singlePicBar == null) {
                return;
            }
            // A ShapedImage layer puts the bar in its normal state; any other layer, including
            // null, puts it in its pressed state.
            boolean isNormal = layer instanceof ShapedImage;
            if (isNormal) {
                singlePicBar.setNormalState();
            } else {
                singlePicBar.setPressedState();
            }
        }

        @Override
        public void onTextStickerTapped() {
            TextDrawer drawer = scrapView.getTextSticker().getContent();
            onEditTextSticker(drawer);
        }

        /**
         * With the selection panel showing, a tap on empty space leaves single-picture mode;
         * otherwise it goes to showStickerMenu.
         */
        @Override
        public void onNothingSelected() {
            if (scrapView.getPanelVisible()) {
                hideSinglePicBar();
            } else {
                showStickerMenu();
            }
        }
    }

    /**
     * Receives the batch load started in loadBackground; both outcomes hide the loading indicator.
     */
    class BitmapLoadCallback implements MultiBitmapLoader.Callback {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoaded(final List<Bitmap> bitmaps) {
            hideLoading();
            // The photos are sized by the scrap view, so they wait for its first layout.
            if (scrapView.getWidth() > 0) {
                placeLoadedBitmaps(bitmaps);
                return;
            }
            scrapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so the photos are placed only once, on
                    // the first layout change.
                    scrapView.removeOnLayoutChangeListener(this);
                    placeLoadedBitmaps(bitmaps);
                }
            });
        }

        /**
         * On failure no photos are placed, and a long toast reports it.
         */
        @Override
        public void onError() {
            hideLoading();
            Toast.makeText(CollageQuickApplication.appContext, "Failed to load the images!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the tapped button to a scale mode and its button index; the view is resized only when
     * the mode actually changes.
     */
    class ScrapScaleBarListener implements ScrapScaleBar.ScaleBarListener {
        @Override
        public void onScaleSelected(ScrapScaleBar.ScaleType type) {
            ScaleMode previous = scaleMode;
            if (type == ScrapScaleBar.ScaleType.SCALEFILL) {
                scaleMode = ScaleMode.FILL;
                scaleType = 1;
            } else if (type == ScrapScaleBar.ScaleType.SCALE11) {
                scaleMode = ScaleMode.ONETOONE;
                scaleType = 2;
            } else if (type == ScrapScaleBar.ScaleType.SCALE45) {
                scaleMode = ScaleMode.FOURTOFIVE;
                scaleType = 3;
            }
            // Choosing the current mode again does not resize the view, and scaleType is still
            // updated.
            if (previous != scaleMode) {
                applyScaleMode(scaleMode);
            }
        }
    }
}
