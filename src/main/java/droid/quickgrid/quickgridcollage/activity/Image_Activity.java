/*
 * Shows one image full screen, from the path in the imageID extra, decoded at about the display
 * size. The screen has back, share and delete buttons. Share builds a URI for the file and opens a
 * chooser. Delete removes the file and its media store row, sets RESULT_OK and goes back, and the
 * calling grid then checks whether the file still exists. A banner ad and an interstitial ad are
 * loaded at creation, and the interstitial is shown on back once it has loaded.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import droid.quickgrid.quickgridcollage.R;

import java.io.File;
import java.io.IOException;

public class Image_Activity extends Activity implements OnClickListener {

    ImageButton backButton, shareButton, deleteButton;

    /**
     * Read from the imageID extra in onCreate and reused by share.
     */
    String imagePath;
    String shareSubject;
    /**
     * Stays null if its setup throws; the catch in onBackPressed then absorbs the null access.
     */
    private InterstitialAd interstitialAd;

    // Removes the media store entry of a deleted file, by canonical or absolute path.
    @SuppressLint("NewApi")
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        // Any exception from the resolver is swallowed, leaving the row in place; the file itself
        // is already deleted by then.
        try {
            String filePath;
            try {
                filePath = file.getCanonicalPath();
            } catch (IOException e) {
                filePath = file.getAbsolutePath();
            }

            Uri imagesUri = MediaStore.Files.getContentUri("external");
            // Deletes rows of the external files table whose DATA column equals the path; result
            // is the number of rows removed.
            int result = resolver.delete(imagesUri, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{filePath});
            // No match may mean the store recorded the other path form, e.g. a path through a
            // symlink whose canonical form differs, so the absolute path is tried when it differs.
            if (result == 0) {
                String abspath = file.getAbsolutePath();
                if (!abspath.equals(filePath)) {
                    resolver.delete(imagesUri, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{abspath});
                }
            }
        } catch (Exception e) {
        }

    }

    public Uri getShareUri(String packageName, File file) {
        Uri fileUri = null;
        try {
            // On API 24 and later the authority is the package name plus .provider, which must
            // match a FileProvider declared for the app; a NullPointerException leaves the result
            // null.
            fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, packageName + ".provider", file)
                    : Uri.fromFile(file);
        } catch (NullPointerException e) {
        }
        return fileUri;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, so the interstitial appears over the
        // previous screen.
        try {
            if(interstitialAd.isLoaded()) interstitialAd.show();
        }
        catch (Exception ex)
        {

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_gallary:
                onBackPressed();
                break;
            case R.id.btn_share:
                    String subject = shareSubject;
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    File f = new File(this.imagePath);
                    // The URI comes from getShareUri and may be a content or file URI depending on
                    // the API level.
                    Uri uri = getShareUri(getPackageName(), f);
                    sendIntent.setType("image/jpg");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, "Share Image"));
                return;
            case R.id.btn_delete:
                    // Reads the path from the launch extras again; it is the same imageID value
                    // held in imagePath.
                    Bundle bundle = getIntent().getExtras();
                    String path = bundle.getString("imageID");

                    String selectedImage = Environment.getExternalStorageDirectory().toString();

                    File file = new File(path);
                    // A missing file skips both the delete and the media store call but still ends
                    // in RESULT_OK.
                    if (file.exists()) {
                        if (file.delete()) {

                            Log.e("-->", "file Deleted :" + path);
                            removeFromMediaStore(getContentResolver(), file);

                        } else {
                            Log.e("-->", "file not Deleted :" + path);
                        }

                    }
                    // RESULT_OK is set even when the delete failed, and the grid checks
                    // that the file is really gone before dropping its entry.
                    setResult(RESULT_OK);
                    onBackPressed();
                break;
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_effect_image);

        // A default VM policy builder enables no detections, so this replaces any stricter VM
        // policy for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        try {
            AdRequest bannerRequest = new AdRequest.Builder().build();
            ((AdView) findViewById(R.id.adView)).loadAd(bannerRequest);
        } catch (Exception e) {
        }

        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.full));


            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);

        } catch (Exception ex) {
        }

        Bundle bundle = getIntent().getExtras();

        // Requires the launch intent to carry extras; a missing bundle throws here.
        imagePath = bundle.getString("imageID");


        BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass reads only the image's size, without allocating pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, op);
        int reqWidth = getResources().getDisplayMetrics().widthPixels;
        int reqHeight = getResources().getDisplayMetrics().heightPixels;
        int sampleSize = 1;
        // Doubles the sample size while halving again would still meet or exceed the screen in
        // either dimension; e.g. a 4000×3000 image on a 1080×1920 screen stops at 2 (4000/4 = 1000
        // < 1080, 3000/4 = 750 < 1920), decoding to 2000×1500.
        while (op.outWidth / (sampleSize * 2) >= reqWidth || op.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        op.inSampleSize = sampleSize;
        op.inJustDecodeBounds = false;

        // The image is decoded downsampled by a power of two to about the screen size. An
        // unreadable file yields null and leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
        ImageView img = (ImageView) findViewById(R.id.displayimage);

        img.setImageBitmap(bitmap);
        this.shareSubject = "quickgrid";

        backButton = (ImageButton) findViewById(R.id.btn_back_gallary);
        shareButton = (ImageButton) findViewById(R.id.btn_share);

        deleteButton = (ImageButton) findViewById(R.id.btn_delete);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
}
