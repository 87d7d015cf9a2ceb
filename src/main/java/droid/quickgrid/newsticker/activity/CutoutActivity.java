/*
 * An editing screen that takes one image, lets the user mask part of it and returns the saved
 * result to the caller. The input Uri comes either from an ACTION_SEND share intent or from a
 * "uri" string extra. onResume loads it once into the CutoutLayout. Two tabs switch between free
 * drawing and a slide-up panel of mask shapes. The save button starts a worker thread that renders
 * the cutout, writes it as a PNG and records a MediaItem. The worker then posts message 1 to a
 * main-thread Handler, which publishes the result and finishes. The worker and onDestroy share
 * cutoutBitmap under the activity's own monitor.
 */
package droid.quickgrid.newsticker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import lib.common.core.activity.BaseActivity;
import lib.common.core.bitmap.BitmapDecoder;
import lib.common.core.bitmap.BitmapLoadListener;
import lib.common.core.bitmap.BitmapLoader;
import app.brand.AppBrand;
import app.model.image.ImageItem;
import app.model.image.ResourceImage;
import lib.common.core.prefs.PrefUtil;
import app.storage.BitmapStorage;
import lib.common.media.model.entity.MediaItem;
import lib.common.media.result.PickerResult;
import droid.quickgrid.cutoutlayout.view.CutoutView;
import droid.quickgrid.cutoutlayout.widget.CutoutLayout;
import droid.quickgrid.cutoutlayout.widget.ShapeLayout;
import droid.quickgrid.cutoutlayout.widget.adapter.ShapeAdapter;
import droid.quickgrid.quickgridcollage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Screen for cutting out part of an image.
public class CutoutActivity extends BaseActivity {
    private CutoutLayout cutoutLayout;
    private FrameLayout drawTab;
    private FrameLayout shapeTab;
    private ShapeLayout shapePanel;
    private FrameLayout guideOverlay;
    private Uri inputUri;
    private Bitmap cutoutBitmap;
    private String savedImagePath;
    /**
     * Set when a save thread starts and never cleared here, so later taps on the save button start
     * no second thread.
     */
    private boolean saving;
    private List<String> resultPaths = new ArrayList<>();
    // Receives the messages of the save thread.
    private Handler handler = new ResultHandler();
    /**
     * Keyed by the same path strings that are appended to resultPaths.
     */
    private Map<String, MediaItem> resultItems = new HashMap<>();

    // Display the shape selection panel.
    private void showShapePanel() {
        if (shapePanel == null) {
            shapePanel = new ShapeLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            cutoutLayout.addView(shapePanel, layoutParams);
            // When the panel is first created, a default shape is applied with index 1 and drawing
            // mode is turned off. This matches the position + 1 numbering used in
            // ShapeItemListener.
            Bitmap shape = BitmapDecoder.decode(getResources(), "shape/res/01.png", 1);
            cutoutLayout.setShape(shape, 1);
            cutoutLayout.setDraw(false);
        }
        // The panel is hidden and revealed only after a 100 ms delay. A freshly added view has not
        // been laid out yet and reports height 0, and the slide-in animation needs the real
        // height.
        shapePanel.setVisibility(View.INVISIBLE);
        handler.postDelayed(new ShowShapePanelTask(), 100);
        shapePanel.setOnItemClickListener(new ShapeItemListener());
    }

    // Remember that the guide has been shown.
    private void markGuideShown() {
        PrefUtil.putString(getApplicationContext(), "diy", "first", "1");
    }

    // Initialize the UI and add listeners.
    private void initViews() {
        guideOverlay = (FrameLayout) findViewById(R.id.cutout_content);
        // shouldShowGuide records the guide as shown in the same call that answers true, so only
        // the first launch sees it.
        if (shouldShowGuide()) {
            showGuide();
        }
        cutoutLayout = (CutoutLayout) findViewById(R.id.layout_cutout);
        FrameLayout back = (FrameLayout) findViewById(R.id.btn_cutoutback);
        FrameLayout cutout = (FrameLayout) findViewById(R.id.btn_cutout);
        drawTab = (FrameLayout) findViewById(R.id.btn_draw);
        shapeTab = (FrameLayout) findViewById(R.id.btn_shape);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back.setBackgroundResource(R.drawable.ripple_bg);
            cutout.setBackgroundResource(R.drawable.ripple_bg);
            drawTab.setBackgroundResource(R.drawable.ripple_bg);
            shapeTab.setBackgroundResource(R.drawable.ripple_bg);
        }
        // Drawing is the starting mode, so the draw tab starts highlighted.
        drawTab.setBackgroundColor(Color.parseColor("#4285f4"));
        drawTab.setOnClickListener(new DrawTabClickListener());
        shapeTab.setOnClickListener(new ShapeTabClickListener());
        back.setOnClickListener(new BackClickListener());
        cutout.setOnClickListener(new SaveCutoutClickListener());
        // Any pointer movement on the content hides the shape panel.
        cutoutLayout.setOnPointerMoveListener(new HidePanelOnMoveListener());
    }

    // The guide is shown only the first time.
    private boolean shouldShowGuide() {
        String value = PrefUtil.getString(getApplicationContext(), "diy", "first");
        if ("1".equals(value)) {
            return false;
        } else {
            markGuideShown();
            return true;
        }
    }

    // Show the user guide over the screen until it is tapped.
    private void showGuide() {
        guideOverlay.setVisibility(View.VISIBLE);
        ImageView guideImage = new ImageView(this);
        guideImage.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        guideOverlay.addView(guideImage, layoutParams);
        guideOverlay.setBackgroundColor(Color.parseColor("#99000000"));
        guideOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideOverlay.setVisibility(View.GONE);
            }
        });
    }

    // When cutout finished, return the result path list.
    public void returnResult(List<String> pathList, Map<String, MediaItem> items) {
        Intent intent = new Intent();
        // The result travels through static PickerResult fields, not the intent, which carries no
        // extras. The collections are copied, so later changes to the activity's list and map do
        // not reach the caller.
        PickerResult.paths = new ArrayList<>(pathList);
        PickerResult.items = new HashMap<>(items);
        // The caller must check for this result code and then read PickerResult.
        setResult(4097, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        // Get input Uri.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared item whose MIME type does not start with "image/" leaves inputUri null, and the
        // screen opens with nothing loaded.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // Handle single image input.
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    inputUri = imageUri;
                } else {
                    // Close the screen if there is no input image.
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    // finish() does not stop this method, so initViews below still runs before the
                    // activity closes.
                    finish();
                }
            }
        } else if (intent != null) {
            // Uri passed as a string extra.
            String uri = intent.getStringExtra("uri");
            if (uri != null) {
                inputUri = Uri.parse(uri);
            }
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This uses the same lock as SaveCutoutTask, so the bitmap is not recycled while the
        // worker is replacing or writing it.
        synchronized (this) {
            if ((cutoutBitmap != null) && !cutoutBitmap.isRecycled()) {
                cutoutBitmap.recycle();
                cutoutBitmap = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The input is loaded on the first resume after creation and replaces the bitmap being
        // edited.
        refreshDrawMode();
        if (inputUri != null) {
            showLoading();
            BitmapLoader.load(this, inputUri, 800, new EditBitmapLoadCallback());
            // Clearing the Uri keeps later resumes from reloading the input and overwriting the
            // user's edits.
            inputUri = null;
        }
    }

    class ShapeItemListener implements ShapeAdapter.OnItemClickListener {
        // Use the selected shape as the mask for cutout.
        @Override
        public void onItemClick(View view, int position) {
            // Each shape item view carries its ResourceImage as its tag, and that image is decoded
            // into the mask bitmap.
            ResourceImage resourceImage = (ResourceImage) view.getTag();
            Bitmap bitmap = resourceImage.decodeBitmap();
            cutoutLayout.setShape(bitmap, position + 1);
        }
    }

    class ShowShapePanelTask implements Runnable {
        // Slide the shape selection panel in.
        @Override
        public void run() {
            // The panel may have been removed by the draw tab or the save button during the 100 ms
            // delay. In that case nothing is animated.
            if (shapePanel == null) {
                return;
            }
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(0, 0, shapePanel.getHeight(), 0);
            translateAnimation.setDuration(200);
            shapePanel.startAnimation(translateAnimation);
            shapePanel.setVisibility(View.VISIBLE);
        }
    }

    class HidePanelOnMoveListener implements CutoutView.OnPointerMoveListener {
        // Hide the shape selection panel once the pointer moves on the content.
        @Override
        public void onPointerMove() {
            // Only a visible panel is animated out, so a stream of move events does not restart
            // the animation.
            if (shapePanel != null && shapePanel.getVisibility() == View.VISIBLE) {
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                translateAnimation.setDuration(200);
                shapePanel.startAnimation(translateAnimation);
                shapePanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    class SaveCutoutClickListener implements View.OnClickListener {
        // Once the cutout is done, save the image as a bitmap file.
        @Override
        public void onClick(View view) {
            // The shape panel is slid out and detached before saving, so a later tap on the shape
            // tab builds a fresh one.
            if (shapePanel != null) {
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                translateAnimation.setDuration(200);
                shapePanel.startAnimation(translateAnimation);
                cutoutLayout.removeView(shapePanel);
                shapePanel = null;
            }
            // Without a cutout the tap only closes the panel. The saving flag keeps a second
            // worker from starting.
            if (cutoutLayout.hasCutout() && !saving) {
                saving = true;
                Thread thread = new Thread(new SaveCutoutTask());
                thread.start();
            }
        }

        class SaveCutoutTask implements Runnable {
            // Save the cutout bitmap on the disk.
            @Override
            public void run() {
                showLoading();
                String imageName;
                // Replacing the bitmap, building the path and writing the file all happen under
                // the activity lock, which keeps onDestroy from recycling the bitmap mid-write.
                // The previous result bitmap is recycled before a new one is taken.
                synchronized (CutoutActivity.this) {
                if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                    cutoutBitmap.recycle();
                    cutoutBitmap = null;
                }
                cutoutBitmap = cutoutLayout.getResultBitmap();
                // Files go into a folder named after the brand, directly under external storage.
                String rootPath = Environment.getExternalStorageDirectory().getPath() + "/"
                        + AppBrand.getBrandName(getApplicationContext().getPackageName());
                File rootDir = new File(rootPath);
                if (!rootDir.exists()) {
                    // mkdir creates only this last folder level, and its result is not checked
                    // before saving.
                    rootDir.mkdir();
                }
                // A millisecond timestamp keeps names unique across saves, for example
                // "diy_12345.png".
                imageName = "diy_" + System.currentTimeMillis() + ".png";
                savedImagePath = rootPath + "/" + imageName;
                BitmapStorage.save(savedImagePath, cutoutBitmap);
                }
                MediaItem imageItem = new MediaItem();
                imageItem.setName(imageName);
                // The saved file serves as both the item's icon and its full image.
                imageItem.setIconType(ImageItem.ImageSource.CACHE);
                imageItem.setImageType(ImageItem.ImageSource.CACHE);
                imageItem.setImagePath(savedImagePath);
                imageItem.setIconPath(savedImagePath);
                // These collections are filled on the worker thread. Message 1 then hands control
                // to ResultHandler, which returns them on the main thread.
                resultPaths.add(imageItem.getPath());
                resultItems.put(imageItem.getPath(), imageItem);
                handler.sendEmptyMessage(1);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // This closes without setting a result or touching PickerResult.
            finish();
        }
    }

    class ShapeTabClickListener implements View.OnClickListener {
        // Display the shape selection panel.
        @Override
        public void onClick(View view) {
            drawTab.setBackgroundColor(Color.TRANSPARENT);
            shapeTab.setBackgroundColor(Color.parseColor("#4285f4"));
            // Each tap re-runs the slide-in and reattaches the item listener. The panel itself is
            // created only once until it is removed.
            showShapePanel();
        }
    }

    class DrawTabClickListener implements View.OnClickListener {
        // Activate drawing mode.
        @Override
        public void onClick(View view) {
            drawTab.setBackgroundColor(Color.parseColor("#4285f4"));
            shapeTab.setBackgroundColor(Color.TRANSPARENT);
            cutoutLayout.setDraw(true);
            if (shapePanel != null) {
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                translateAnimation.setDuration(200);
                shapePanel.startAnimation(translateAnimation);
                cutoutLayout.removeView(shapePanel);
                // Leaving shape mode detaches the panel entirely, not just hiding it.
                shapePanel = null;
            }
        }
    }

    // Receives the input bitmap, loaded at a limited size.
    class EditBitmapLoadCallback implements BitmapLoadListener {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            hideLoading();
            // The bitmap is applied only once the layout reference has been set by initViews.
            // Either way the loading indicator is hidden.
            if (cutoutLayout != null) {
                cutoutLayout.setEditBitmap(bitmap);
            }
        }
    }

    // Handles the messages sent when the background thread finishes.
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The save path sends only message 1. Case 0 would just hide the loading indicator
                // without returning a result.
                case 0:
                    hideLoading();
                    break;
                case 1:
                    hideLoading();
                    returnResult(resultPaths, resultItems);
                    break;
            }
        }
    }
}
