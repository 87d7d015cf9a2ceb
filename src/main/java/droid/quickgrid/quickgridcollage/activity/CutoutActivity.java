/*
 * Lets the user isolate part of a loaded image and returns it to the caller, either by drawing a
 * cut path or applying a shape mask in CutoutLayout, or by cropping in CropImageView, and saves
 * the result as "cutout.png". onCreate takes the image URI from a shared-image intent or an
 * internal "uri" extra. initViews runs only once write permission is held, and onResume starts the
 * asynchronous load that fills both editing views. The three mode buttons choose which view is
 * visible. The cutout button runs the matching runnable on a worker thread, which replaces
 * resultBitmap under the activity lock and posts message 1 so ResultHandler finishes on the main
 * thread.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.collage.base.activity.BaseActivity;
import editor.lib.core.bitmap.BitmapLoadListener;
import app.core.graphics.bitmap.BitmapLoader;
import app.storage.BitmapStorage;
import app.model.image.ResourceImage;
import app.prefs.PrefUtil;
import droid.quickgrid.cutoutlayout.view.CutoutView;
import droid.quickgrid.cutoutlayout.widget.CutoutLayout;
import droid.quickgrid.cutoutlayout.widget.ShapeLayout;
import droid.quickgrid.cutoutlayout.widget.adapter.ShapeAdapter;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.simplecropview.CropImageView;

public class CutoutActivity extends BaseActivity {

    public static String STICKER_TAG = "STICKER";

    /**
     * Read from the "isChange" extra; it makes finishWithResult use result code 6 instead of 1.
     */
    private boolean isChange = false;
    private CutoutLayout cutoutLayout;
    private FrameLayout btnCutoutBack,btnCutout, btnDraw,btnShape, btnCrop;
    private CropImageView cropImageView;
    private ShapeLayout stickerView;

    private int loadSize;
    private Uri imageUri;
    /**
     * Set to true only when a load arrives while cutoutLayout exists, which is what stops onResume
     * from loading again.
     */
    private boolean imageLoaded;

    private FrameLayout cutoutContent;


    private View cutoutLine1, cutoutLine2;

    /**
     * Created on the main thread, so messages sent by the worker runnables are handled there; it
     * also runs the delayed panel animation and the layout setup.
     */
    private Handler handler = new ResultHandler();
    /**
     * The last saved cutout or crop. It is guarded by the activity's monitor because worker
     * threads replace it while onDestroy may recycle it.
     */
    private Bitmap resultBitmap;

    /**
     * Returns true only if write permission is already held. Otherwise it requests the permission
     * with code 10, showing a toast first when a rationale is due, and onRequestPermissionsResult
     * then continues.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "please give me the permission", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 10, the one checkStoragePermission uses, is handled. A denial or an empty
        // result array closes the activity, since the editor views were never set up.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                    return;
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share from another app supplies the image as an EXTRA_STREAM URI; without one, the
        // activity warns the user and finishes.
        if (Intent.ACTION_SEND.equals(action) && type != null) { // external shared
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if(imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else if(intent != null) { // internal shared
            // Internal launches pass the URI as a string; if the extra is absent, imageUri stays
            // null and onResume loads nothing.
            String uri = intent.getStringExtra("uri");
            // Half the cache size; the size argument passed to BitmapLoader.load in onResume.
            loadSize = MemoryUtils.calculateCacheSize() / 2;

            isChange = intent.getBooleanExtra("isChange", false);
            if(uri != null)
                imageUri = Uri.parse(uri);
        }

        // When permission is still missing, initViews runs later from onRequestPermissionsResult
        // instead.
        if (checkStoragePermission())
            initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the same lock as the save runnables, so the bitmap is not recycled while one of
        // them is writing it.
        synchronized (this) {
            if(resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
                resultBitmap = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens on each resume until the views have taken the image, so it can finish
        // before initViews has run. CropResultCallback null-checks the views for that reason.
        if(imageUri != null && !imageLoaded) {
            showLoading();
            BitmapLoader.load(this, imageUri, loadSize, new CropResultCallback());
        }
    }

    private void showShapePanel() {
        // The panel is built lazily, and the draw, crop and cutout actions discard it by setting
        // it to null. Each later entry into shape mode therefore rebuilds it and resets the mask
        // to the first asset shape, index 1.
        if (stickerView == null) {
            stickerView = new ShapeLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.BOTTOM;
            cutoutLayout.addView(stickerView, params);
            cutoutLayout.setCutoutBitmap(BitmapLoader.loadAssetBitmap(getResources(), "shape/res/01.png", 1), 1);
            cutoutLayout.setDraw(false);
        }
        // Stays invisible until the delayed runnable, by which time getHeight can report a real
        // height, so the slide-up can start one full panel height below.
        stickerView.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel may have been removed during the 100 ms delay.
                if (stickerView == null)
                    return;
                TranslateAnimation anim = new TranslateAnimation(0, 0, stickerView.getHeight(), 0);
                anim.setDuration(200);
                stickerView.startAnimation(anim);
                stickerView.setVisibility(View.VISIBLE);
            }
        }, 100);
        stickerView.setOnItemClickListener(new ShapeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Each item view carries its ResourceImage as its tag. The adapter position is
                // zero-based while shape indexes start at 1, so position 0 maps to shape 1, the
                // same index as the initial asset.
                ResourceImage ri = (ResourceImage) view.getTag();
                cutoutLayout.setCutoutBitmap(ri.decodeBitmap(), pos + 1);
            }
        });
    }

    private void markFirstRunDone() {
        PrefUtil.putString(getApplicationContext(), "first", "first", "1");
    }

    private void initViews() {
        cutoutContent = (FrameLayout) findViewById(R.id.cutout_content);

        // checkFirstRun stores the flag at the moment it returns true, so the guide appears on the
        // first run only.
        if (checkFirstRun())
            showGuide();

        cutoutLayout = (CutoutLayout) findViewById(R.id.layout_cutout);
        btnCutoutBack = (FrameLayout) findViewById(R.id.btn_cutoutback);
        btnCutout = (FrameLayout) findViewById(R.id.btn_cutout);
        btnDraw = (FrameLayout) findViewById(R.id.btn_draw);
        btnShape = (FrameLayout) findViewById(R.id.btn_shape);
        btnCrop = (FrameLayout) findViewById(R.id.btn_crop);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        cutoutLine1 = findViewById(R.id.cutout_line1);
        cutoutLine2 = findViewById(R.id.cutout_line2);

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnCutoutBack.setBackgroundResource(R.drawable.ripple_bg);
            btnCutout.setBackgroundResource(R.drawable.ripple_bg);
            btnDraw.setBackgroundResource(R.drawable.ripple_bg);
            btnShape.setBackgroundResource(R.drawable.ripple_bg);
            btnCrop.setBackgroundResource(R.drawable.ripple_bg);
        }

        // This matches the state DrawModeClickListener sets, because draw is the starting mode;
        // the solid color replaces the ripple set just above on the draw button.
        btnDraw.setBackgroundColor(Color.parseColor("#ff2471"));
        cutoutLine1.setBackgroundColor(Color.TRANSPARENT);
        cutoutLine2.setBackgroundColor(Color.parseColor("#373737"));

        btnDraw.setOnClickListener(new DrawModeClickListener());
        btnShape.setOnClickListener(new ShapeModeClickListener());
        btnCrop.setOnClickListener(new CropModeClickListener());
        btnCutoutBack.setOnClickListener(new CloseClickListener());
        btnCutout.setOnClickListener(new ShapeClickListener());
        cutoutLayout.setOnPointerMoveListener(new PointerMoveListener());
        // Runs on the main handler 350 ms later; cutoutLayout is already assigned above by then.
        handler.postDelayed(new LocationRunnable(), 350);
    }

    private boolean checkFirstRun() {
        String flag = PrefUtil.getString(getApplicationContext(), "first", "first");
        // Any stored value other than "1", including no value at all, counts as a first run.
        if ("1".equals(flag)) {
            return false;
        } else {
            markFirstRunDone();
            return true;
        }
    }

    private void showGuide() {
        cutoutContent.setVisibility(View.VISIBLE);
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        cutoutContent.addView(img,params);
        cutoutContent.setBackgroundColor(Color.parseColor("#99000000"));
        cutoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutoutContent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Message 0 only hides the loading indicator. Message 1, sent by both save runnables after
     * writing the file, also finishes with the result.
     */
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideLoading();
                    break;

                case 1:
                    hideLoading();
                    finishWithResult();
                    break;
            }
        }
    }

    class LocationRunnable implements Runnable {
        @Override
        public void run() {
            cutoutLayout.setLocationParam(CutoutActivity.this);
        }
    }

    class ShapeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Removes the shape panel before saving, in the same way the draw mode does.
            if (stickerView != null) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, stickerView.getHeight());
                anim.setDuration(200);
                stickerView.startAnimation(anim);
                cutoutLayout.removeView(stickerView);
                stickerView = null;
            }

            Thread thread;

            // The visible view decides which save runs. Cutout mode also needs isReady from
            // CutoutLayout, and a click does nothing until it is true. Crop mode saves
            // unconditionally, and when neither view is visible nothing happens.
            if (cutoutLayout.getVisibility() == View.VISIBLE) {
                if (!cutoutLayout.isReady())
                    return;
                thread = new Thread(new CutoutRunnable());
            } else if (cropImageView.getVisibility() == View.VISIBLE) {
                thread = new Thread(new CropRunnable());
            } else
                return;

            // Saving runs off the main thread, and completion comes back through handler message
            // 1.
            thread.start();
        }

        class CropRunnable implements Runnable {
            @Override
            public void run() {
                showLoading();
                synchronized (CutoutActivity.this) {
                    // The previous result is recycled before it is replaced, so only one result
                    // bitmap is held at a time.
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                        resultBitmap = null;
                    }
                    resultBitmap = cropImageView.getCroppedBitmap();

                    // A crop has no clip path, so any path left by an earlier cutout is cleared
                    // before the file is written.
                    CollageQuickApplication.clipPath = null;
                    BitmapStorage.saveCompressedBitmap("cutout.png", resultBitmap);
                }
                handler.sendEmptyMessage(1);
            }
        }

        class CutoutRunnable implements Runnable {
            @Override
            public void run() {
                showLoading();
                synchronized (CutoutActivity.this) {
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                        resultBitmap = null;
                    }
                    resultBitmap = cutoutLayout.getResultBitmap();
                    BitmapStorage.saveCompressedBitmap("cutout.png", resultBitmap);
                }
                // The path and the draw-mode flag are published on the application class next to
                // the saved file. They are set before message 1, so they are in place by the time
                // the activity finishes.
                CollageQuickApplication.clipPath = cutoutLayout.getPath();
                CollageQuickApplication.cutoutDrawMode = cutoutLayout.isCutoutEnabled();
                handler.sendEmptyMessage(1);
            }
        }
    }

    class PointerMoveListener implements CutoutView.OnPointerMoveListener {
        @Override
        public void onPointerDown() {
            // Only a visible panel slides away. Unlike in the mode switches it stays attached, and
            // showShapePanel reuses it on the next shape-mode click.
            if (stickerView != null && stickerView.getVisibility() == View.VISIBLE) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, stickerView.getHeight());
                anim.setDuration(200);
                stickerView.startAnimation(anim);
                stickerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Without an image URI no result is set, so the caller receives Android's default canceled
     * result.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        if(imageUri != null) {
            intent.putExtra("imageUri", imageUri.toString());
            setResult(isChange ? 6 : 1, intent);
        }
        finish();
    }

    class DrawModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            btnDraw.setBackgroundColor(Color.parseColor("#ff2471"));
            cutoutLine1.setBackgroundColor(Color.TRANSPARENT);
            btnCrop.setBackgroundColor(Color.TRANSPARENT);
            cutoutLine2.setBackgroundColor(Color.parseColor("#373737"));
            btnShape.setBackgroundColor(Color.TRANSPARENT);
            // Turns drawing back on; shape mode and crop mode turn it off.
            cutoutLayout.setDraw(true);
            if (stickerView != null) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, stickerView.getHeight());
                anim.setDuration(200);
                stickerView.startAnimation(anim);
                cutoutLayout.removeView(stickerView);
                stickerView = null;
            }

            cutoutLayout.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
        }
    }

    class ShapeModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            btnDraw.setBackgroundColor(Color.TRANSPARENT);
            cutoutLine1.setBackgroundColor(Color.parseColor("#373737"));
            btnCrop.setBackgroundColor(Color.TRANSPARENT);
            cutoutLine2.setBackgroundColor(Color.TRANSPARENT);
            btnShape.setBackgroundColor(Color.parseColor("#ff2471"));
            // When showShapePanel builds a new panel, it also loads the first shape mask and turns
            // drawing off.
            showShapePanel();
            cutoutLayout.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
        }
    }

    class CropModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            btnDraw.setBackgroundColor(Color.TRANSPARENT);
            cutoutLine1.setBackgroundColor(Color.TRANSPARENT);
            btnCrop.setBackgroundColor(Color.parseColor("#ff2471"));
            btnShape.setBackgroundColor(Color.TRANSPARENT);
            cutoutLine2.setBackgroundColor(Color.TRANSPARENT);
            // The panel is removed without the slide-out animation, because cutoutLayout is hidden
            // right after.
            cutoutLayout.setDraw(false);
            if (stickerView != null) {
                cutoutLayout.removeView(stickerView);
                stickerView = null;
            }

            cutoutLayout.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
        }
    }

    class CropResultCallback implements BitmapLoadListener {

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            hideLoading();
            // This records whether the cutout view received the image; the crop view is filled
            // whenever it exists.
            imageLoaded = cutoutLayout != null;
            if(cutoutLayout != null)
                cutoutLayout.setEditBitmap(bitmap);
            if(cropImageView != null) {
                cropImageView.setImageBitmap(bitmap);
                // The crop frame starts at full scale with a free aspect ratio.
                cropImageView.setInitialFrameScale(1.0f);
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
            }
        }
    }
}
