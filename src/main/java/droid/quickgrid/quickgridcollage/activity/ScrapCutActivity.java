/*
 * Shows an image in a crop view whose frame follows a ratio name passed in the intent. onCreate
 * parses the uri and ratio extras, then initViews starts an asynchronous bitmap load, sets the
 * crop mode and wires the done and back buttons. The loaded bitmap reaches the crop view through
 * BitmapLoadCallback, and pressing done stores the crop and finishes the activity.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import lib.collage.base.activity.BaseActivity;
import editor.lib.core.bitmap.BitmapLoadListener;
import app.core.graphics.bitmap.BitmapLoader;
import app.imagecache.ImageCache;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.simplecropview.CropImageView;

/**
 * Crop screen that loads the image named by the "uri" extra and fits the frame to the "ratio"
 * extra. It hands the crop back through ImageCache.secondBitmap with result code 2.
 */
public class ScrapCutActivity extends BaseActivity {
    private CropImageView cropView;
    private FrameLayout rightButton;
    private String ratioName;
    private ScrapBookActivity.ScaleMode ratio;
    private Uri sourceUri;

    private void initViews() {
        rightButton = (FrameLayout) findViewById(R.id.btn_sticker_right);
        cropView = (CropImageView) findViewById(R.id.cropImageView);

        // Without a uri no load is started, and the crop view stays empty.
        if (sourceUri != null) {
            // The decode size limit is half of the figure returned by calculateCacheSize.
            int maxSize = MemoryUtils.calculateCacheSize()/2;
            BitmapLoader.load(this, sourceUri, maxSize, new BitmapLoadCallback());
        }

        cropView.setInitialFrameScale(1);
        cropView.setBackgroundColor(Color.BLACK);
        // ONETOONE switches the view to CUSTOM mode without setting a ratio here, FILL sets 2:3
        // and FOURTOFIVE sets 4:5; any other value keeps the crop view's defaults.
        if(ratio== ScrapBookActivity.ScaleMode.ONETOONE) {
            cropView.setCropMode(CropImageView.CropMode.CUSTOM);
        }else if(ratio== ScrapBookActivity.ScaleMode.FILL){
            cropView.setCustomRatio(2, 3,100);
        }else if(ratio== ScrapBookActivity.ScaleMode.FOURTOFIVE){
            cropView.setCustomRatio(4, 5,100);
        }

        rightButton = (FrameLayout) findViewById(R.id.btn_sticker_right);
        rightButton.setOnClickListener(new CropDoneListener());

        findViewById(R.id.gallery_back).setOnClickListener(new BackClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scrap_cut);
        Intent intent=getIntent();
        if(intent!=null){
            String uri=intent.getStringExtra("uri");
            if(uri!=null){
                sourceUri=Uri.parse(uri);
            }
            ratioName=intent.getStringExtra("ratio");
            // The extra is matched against enum constant names; a name that matches none leaves
            // ratio null, so no branch in initViews applies.
            if(ratioName.equals(ScrapBookActivity.ScaleMode.FILL.name())){
                ratio= ScrapBookActivity.ScaleMode.FILL;
            }else  if(ratioName.equals(ScrapBookActivity.ScaleMode.ONETOONE.name())){
                ratio= ScrapBookActivity.ScaleMode.ONETOONE;
            }else  if(ratioName.equals(ScrapBookActivity.ScaleMode.FOURTOFIVE.name())){
                ratio= ScrapBookActivity.ScaleMode.FOURTOFIVE;
            }
        }
        initViews();
    }

    class CropDoneListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The crop travels through a static field, not the empty Intent. The caller reads
            // ImageCache.secondBitmap after seeing result code 2.
            ImageCache.secondBitmap = cropView.getCroppedBitmap();
            // Result code 2 with an empty Intent tells the caller to read the crop from
            // ImageCache.
            setResult(2, intent);
            finish();
        }
    }

    class BitmapLoadCallback implements BitmapLoadListener {
        @Override
        public void onBitmapLoaded(Bitmap bmp) {
            cropView.setImageBitmap(bmp);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ScrapCutActivity.this.finish();
        }
    }

}
