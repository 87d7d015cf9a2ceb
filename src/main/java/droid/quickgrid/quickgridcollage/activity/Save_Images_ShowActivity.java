/*
 * Lists every file in the quickgrid folder of external storage in a grid and opens a tapped file
 * in Image_Activity. The folder is scanned by a background AsyncTask, and its onPostExecute builds
 * the ImageGridAdapter only if at least one path was found. A tap stores its position in
 * selectedPosition and starts the viewer with request code 500. If the viewer returns RESULT_OK
 * and that file no longer exists, onActivityResult removes the entry. The shared image loader is
 * configured before the layout is set.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import droid.quickgrid.quickgridcollage.R;

import java.io.File;
import java.util.ArrayList;

public class Save_Images_ShowActivity extends Activity{

    ImageButton backButton;
    GridView gridView;
    ImageGridAdapter adapter = null;
    /**
     * Filled by loadImagePaths and handed back as loadedPaths, so after the task both fields name
     * the same list.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    File[] files;
    /**
     * Position of the last tapped cell, read back in onActivityResult to find the entry the viewer
     * may have deleted.
     */
    int selectedPosition = 0;
    /**
     * Configures the library's shared ImageLoader: LIFO processing serves the most recent requests
     * first, and MD5 hashes of image URIs name the disk cache files.
     */
    static public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoaderConfiguration loaderConfig = config.build();
        ImageLoader.getInstance().init(loaderConfig);
    }
    ArrayList<String> loadedPaths = new ArrayList<String>();
    /**
     * Creates the folder if absent, then appends every entry's absolute path, with no check on
     * file type, to imagePaths and returns that same list.
     */
    public ArrayList<String> loadImagePaths() {

        File destDir = new File(Environment.getExternalStorageDirectory(), "quickgrid");
        if ((!destDir.exists())) {
            destDir.mkdirs();

        }

        if (destDir.isDirectory()) {
            this.files = destDir.listFiles();
            // listFiles returns null when the folder can't be listed, and the loop condition then
            // yields no paths.
            for (int i = 0; this.files != null && i < this.files.length; i++) {
                this.imagePaths.add(this.files[i].getAbsolutePath());

            }
        }
        return imagePaths;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Drop the grid entry if the viewer deleted the image.
        if (resultCode == RESULT_OK && requestCode == 500) {

            if (this.adapter != null) {
                // Request 500 comes only from the grid's click listener, so selectedPosition is
                // the cell that opened the viewer.
                File file = new File(this.adapter.getItem(this.selectedPosition));
                if (!file.exists()) {
                    this.adapter.removeItem(this.selectedPosition);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initImageLoader(getApplicationContext());
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(0);
        optionsBuilder.showImageForEmptyUri(0xFF00FF00);
        optionsBuilder.showImageOnFail(0xFF000000);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.build();
        setContentView(R.layout.activity_save__images__show);
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = ((AdView) findViewById(R.id.adView));
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
        backButton = (ImageButton) findViewById(R.id.btn_back_image);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        gridView = (GridView) findViewById(R.id.gridView1);

        // From API 11 the pool executor is used, because plain execute runs tasks one after
        // another there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadImagesTask().execute();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // No adapter exists while loading or after an empty scan, so taps do nothing then.
                if (Save_Images_ShowActivity.this.adapter != null) {
                    Save_Images_ShowActivity.this.selectedPosition = position;
                    Intent openIntent = new Intent(Save_Images_ShowActivity.this.getApplicationContext(), Image_Activity.class);
                    openIntent.putExtra("imageID", Save_Images_ShowActivity.this.adapter.getItem(position));
                    Save_Images_ShowActivity.this.startActivityForResult(openIntent, 500);
                }
            }
        });
    }

    /**
     * Scans the folder off the main thread and touches the grid only in onPostExecute, on the main
     * thread.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        LoadImagesTask() {
        }

        protected Void doInBackground(Void... params) {
            Save_Images_ShowActivity.this.loadedPaths = Save_Images_ShowActivity.this.loadImagePaths();
            return null;
        }

        protected void onPostExecute(Void result) {
            // An empty folder leaves the grid without an adapter, so it shows nothing.
            if (Save_Images_ShowActivity.this.loadedPaths != null && Save_Images_ShowActivity.this.loadedPaths.size() >= 1) {
                Save_Images_ShowActivity.this.adapter = new ImageGridAdapter(Save_Images_ShowActivity.this, Save_Images_ShowActivity.this.loadedPaths);
                Save_Images_ShowActivity.this.gridView.setAdapter(Save_Images_ShowActivity.this.adapter);
            }
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            // Each run starts with a fresh empty list, which doInBackground then replaces with the
            // list from loadImagePaths.
            Save_Images_ShowActivity.this.loadedPaths = new ArrayList();
            Save_Images_ShowActivity.this.loadedPaths.clear();
            super.onPreExecute();
        }
    }
}
