/*
 * Runs the home screen: four launch buttons, a settings button, and the animation shown while a
 * launch is pending. Each launch tap sets transitioning and schedules two tasks on the shared
 * handler. The first shows transitionLayout and scales backgroundView from the tapped button's
 * bounds to its own. The second starts the next screen. When that screen pauses this one, onPause
 * schedules HideTransitionTask, which hides the overlay and clears transitioning. While
 * transitioning is set, onKeyDown swallows keys. Every launch first requires write access to
 * external storage.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prefs.PrefUtil;
import lib.collage.base.activity.BaseActivity;
import collage.core.sticker.model.StickerGroup;
import droid.quickgrid.quickgridcollage.R;

@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity {
    /**
     * Kept as a field so the anonymous listener's transition task can animate from this button.
     */
    private ImageView myMovieButton;

    /**
     * The collage launch sends start key 1, while the scrapbook launch sends 4 plus a
     * max_select_pic_key of 15; GalleryActivity reads these extras.
     */
    final void openCollageGallery() {
        Intent intent = new Intent(HomeActivity.this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 1);
        this.startActivity(intent);
    }

    final void openScrapbookGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 4);
        intent.putExtra("max_select_pic_key", 15);
        this.startActivity(intent);
    }

    final void openMagazineSelect() {
        startActivity(new Intent(this, SelectMagzineActivity.class));
    }

    private void bindViews() {
        View settingButton = findViewById(R.id.btn_set);
        transitionLayout = (FrameLayout) findViewById(R.id.transition_layout);
        backgroundView = (ImageView) findViewById(R.id.item_bg_per);

        settingButton.setOnClickListener(new SettingClickListener());
        setupButtons();
    }

    /**
     * Overlay made visible by each launch task and made invisible again by HideTransitionTask.
     */
    FrameLayout transitionLayout;
    ImageView backgroundView;
    /**
     * Set by every launch tap and cleared only by HideTransitionTask; while set, onKeyDown
     * consumes every key.
     */
    boolean transitioning = false;
    /**
     * Created along with the activity, so its delayed tasks run on the main thread, in delay
     * order.
     */
    Handler handler = new Handler();
    /**
     * Milliseconds; sets both the animation length and the tap delays, which are this value and
     * twice it plus 100.
     */
    int animDuration = 300;
    /**
     * Cleared on each launch tap and set again when the overlay is hidden.
     */
    boolean ready;

    private void setupButtons() {
        View collageButton = findViewById(R.id.btn_home_collage);
        View templateButton = findViewById(R.id.btn_home_template);
        View scrapbookButton = findViewById(R.id.btn_home_scrapbook);
        myMovieButton = (ImageView) findViewById(R.id.btn_home_mymovie);


        collageButton.setOnClickListener(new CollageClickListener(this, collageButton));
        templateButton.setOnClickListener(new TemplateClickListener(this, templateButton));
        scrapbookButton.setOnClickListener(new ScrapbookClickListener(this, scrapbookButton));
        myMovieButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Same sequence as the three listener classes, ending in the saved-images screen
                // instead of a gallery.
                if(HomeActivity.this.hasStoragePermission()) {
                    HomeActivity.this.ready = false;
                    HomeActivity.this.transitioning = true;
                    HomeActivity.this.handler.postDelayed(new MyMovieTransitionTask(), (long)HomeActivity.this.animDuration);
                    HomeActivity.this.handler.postDelayed(new OpenSavedImagesTask(), (long)(HomeActivity.this.animDuration * 2 + 100));
                }

            }

            class OpenSavedImagesTask implements Runnable {
                public void run() {
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this, Save_Images_ShowActivity.class));
                }
            }

            class MyMovieTransitionTask implements Runnable {
                public void run() {
                    // The overlay covers the home screen during the launch.
                    HomeActivity.this.transitionLayout.setVisibility(View.VISIBLE);
                    HomeActivity.this.backgroundView.setBackgroundColor(Color.parseColor("#ff1d1d"));
                    HomeActivity.this.animateTransition(myMovieButton, backgroundView);
                }
            }
        });
    }

    private void prepareCutoutFolder(String groupName) {
        PrefUtil.putBoolean(this, CutoutActivity.STICKER_TAG, groupName, true);
    }

    // Moves and scales the target view from the source view's bounds to its own.
    final void animateTransition(View source, View target) {
        // Below API 14 nothing animates, but the caller has already made the overlay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Rect sourceRect = new Rect();
            Rect targetRect = new Rect();
            source.getGlobalVisibleRect(sourceRect);
            target.getGlobalVisibleRect(targetRect);
            // Each scale is source size over target size, so the target starts shrunk onto the
            // button; e.g. a 200×100 button over a 1000×500 background gives 0.2 on both axes,
            // growing to 1.0.
            float yScale = (float) sourceRect.height() / (float) targetRect.height();
            float xScale = (float) sourceRect.width() / (float) targetRect.width();
            // A top-left pivot keeps the scaled view's corner at the animated X and Y, so position
            // and size stay aligned.
            target.setPivotX(0.0F);
            target.setPivotY(0.0F);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(ObjectAnimator.ofFloat(target, View.X, new float[]{(float) sourceRect.left, (float) targetRect.left}))
                    .with(ObjectAnimator.ofFloat(target, View.Y, new float[]{(float) sourceRect.top, (float) targetRect.top}))
                    .with(ObjectAnimator.ofFloat(target, View.SCALE_X, new float[]{xScale, 1.0F}))
                    .with(ObjectAnimator.ofFloat(target, View.SCALE_Y, new float[]{yScale, 1.0F}));
            animatorSet.setDuration((long) animDuration);
            animatorSet.start();
        }

    }

    /**
     * Returns true only when access is already granted; otherwise it asks with request code 10 and
     * returns false right away, before the user answers.
     */
    public boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        return false;
    }


    /**
     * Runs 500 ms after onPause, after the launched screen has taken over, and returns the overlay
     * and both flags to their idle state.
     */
    class HideTransitionTask implements Runnable {
        public void run() {
            // The overlay keeps its layout space while hidden.
            HomeActivity.this.transitionLayout.setVisibility(View.INVISIBLE);
            HomeActivity.this.ready = true;
            HomeActivity.this.transitioning = false;
        }
    }

    class SettingClickListener implements View.OnClickListener {
        public void onClick(View view) {
            HomeActivity.this.startActivity(new Intent(HomeActivity.this, SettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Every sticker group except HALLOWEEN and WEDDING gets a true flag through PrefUtil under
        // CutoutActivity.STICKER_TAG, keyed by group name; this repeats on each creation.
        for(StickerGroup group: StickerGroup.values()) {
                if(group!=StickerGroup.HALLOWEEN&& group!=StickerGroup.WEDDING) {
                    prepareCutoutFolder(group.getGroupName());
                }
        }

        // Must follow setContentView, because findViewById searches the inflated layout.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, back included, so the screen can't be left
        // mid-animation.
        return this.transitioning?true:super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Launching any screen pauses this one, so this is the only place the overlay gets hidden
        // again.
        this.handler.postDelayed(new HideTransitionTask(), 500L);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // Code 10 is the one sent by hasStoragePermission; both outcomes return without
                // acting, so after granting the user taps the button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    return;
                } else {


                    return;
                }
            }
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
