/*
 * Drives the screen shown after a collage is made. onCreate takes ownership of the collage bitmap
 * and wires each share button. Every button records a ShareAction in pendingAction and then calls
 * handleShareAction, which passes it to one save or share method. Saving runs through ImageSaver,
 * whose callbacks set savedUri, savedPath and isSaved and post their view updates through the
 * handler. The clip history panel and the copy dialog both work on the shared
 * CollageQuickApplication.clipHistory list, which is written to preferences on every back press
 * and on destroy.
 */
package droid.quickgrid.quickgridcollage.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lib.collage.base.activity.BaseActivity;
import app.storage.BitmapStorage;
import app.brand.SocialPackages;
import libs.app.base.io.bitmap.save.ImageSaver;
import libs.app.base.io.bitmap.save.SaveCallback;
import libs.app.base.io.bitmap.save.SaveLocation;
import app.share.EmailShare;
import app.share.GenericShare;
import app.share.InstagramShare;
import app.share.ShareHelper;
import app.share.ShareTag;
import app.share.SocialShare;
import app.core.graphics.util.DensityUtil;
import app.imagecache.ImageCache;
import app.prefs.PrefUtil;

import droid.quickgrid.lib.view.image.PathView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shown after a collage is built: takes the bitmap left in ImageCache.firstBitmap and either
 * saves it as PNG or hands it to a share target.
 */
public class ShareActivity extends BaseActivity {

    private static int shareCount = 0;
    private RelativeLayout rootLayout;
    private ImageView previewView;
    private ImageView saveImageView;
    private PathView progressView;
    /**
     * Copy dialog shown before an Instagram share and after a clip is picked. It is created in
     * onCreate and given a reference to this activity each time it is shown.
     */
    private ShareCopyDialog shareDialog;
    public FrameLayout clipHistoryLayout;
    public ClipHistoryView clipHistoryView;
    /**
     * Path and URI of the last save, set in onSaved. savedUri stays null until a save reports a
     * URI, and that decides what a tap on the image does.
     */
    private String savedPath;
    /**
     * Action chosen by the last button. handleShareAction switches on it, so it must be set first;
     * a switch on a null enum throws.
     */
    private ShareAction pendingAction;

    private Bitmap bitmap;
    private Uri savedUri;
    /**
     * Created while the activity is being built on the main thread, so runnables posted from the
     * save callbacks run there.
     */
    private Handler handler = new Handler();

    private View croutonView;
    private ImageView croutonBackground;
    private TextView croutonText;

    /**
     * One constant for each share button.
     */
    public enum ShareAction {
        SAVE, INS, FACEBOOK, TWITTER, MAIL, MORE, WHATSAPP, MESSAGE
    }

    /**
     * True only after a save that returned a URI. While it is true, the Save button shows the path
     * instead of saving again.
     */
    private boolean isSaved;
    private String bitmapKey = "quickgrid_share_bitmap_key";

    /**
     * Flips between two states, depending on whether previewView is null. The first call adds a
     * full-size overlay of the bitmap to rootLayout, and the next call removes it and clears the
     * field. Tapping the overlay calls back here, so the overlay closes itself.
     */
    private void toggleImagePreview() {
        if (previewView == null) {
            previewView = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            previewView.setImageBitmap(bitmap);
            previewView.setBackgroundColor(Color.parseColor("#d83d3d3d"));
            int padding = DensityUtil.dpToPx(this, 5.0f);
            previewView.setPadding(padding, 0, padding, 0);
            previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleImagePreview();
                }
            });
            previewView.clearAnimation();
            previewView.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.show_share_dialog_anim));
            rootLayout.addView(previewView, layoutParams);
        } else {
            previewView.clearAnimation();
            previewView.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.hide_share_dialog_anim));
            rootLayout.removeView(previewView);
            previewView = null;
        }
    }

    /**
     * Inflated but not attached here. It must run before the bitmap check in onCreate, because
     * that check's failure branch writes to croutonBackground and croutonText.
     */
    private void initCrouton() {
        croutonView = LayoutInflater.from(this).inflate(
                R.layout.crouton_confirm_layout, null, true);
        croutonBackground = (ImageView) croutonView
                .findViewById(R.id.crouton_bg);
        croutonText = (TextView) croutonView.findViewById(R.id.crouton_text);
        croutonText.setTypeface(CollageQuickApplication.gothamFont);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);


        initCrouton();
        // Ad loading failures are swallowed so the rest of the screen still sets up.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        DensityUtil.getScreenWidth(this);
        // The static reference is cleared once taken, so this activity owns the bitmap and
        // onDestroy's check of firstBitmap does not recycle the same object a second time.
        bitmap = ImageCache.firstBitmap;
        ImageCache.firstBitmap = null;
        if (bitmap == null || bitmap.isRecycled()) {
            // finish() only requests closing, so the rest of onCreate still runs with this null or
            // recycled bitmap.
            finish();
            croutonBackground
                    .setBackgroundResource(android.R.color.holo_red_light);
            croutonText.setText(getText(R.string.warning_failed_save));
        }
        ((TextView) findViewById(R.id.app_tag))
                .setTypeface(CollageQuickApplication.gothamFont);

        findViewById(R.id.btn_share_save).setOnClickListener(
                new SaveClickListener());
        BitmapStorage.saveRawBitmap(bitmapKey, bitmap);
        clipHistoryLayout = (FrameLayout) findViewById(R.id.clipHistory_layout);
        // Built here but not added to clipHistoryLayout; the back handler and the item handler
        // remove it from that layout and hide the layout.
        clipHistoryView = new ClipHistoryView(this);
        clipHistoryView.setBtnClipBckClickListener(new ClipBackClickListener());
        clipHistoryView
                .setClipListViewOnItemClcikListener(new ClipItemClickHandler());
        findViewById(R.id.btn_share_ins).setOnClickListener(
                new InstagramClickListener());
        findViewById(R.id.btn_share_facebook).setOnClickListener(
                new FacebookClickListener());
        findViewById(R.id.btn_share_twitter).setOnClickListener(
                new TwitterClickListener());

        findViewById(R.id.btn_share_message).setOnClickListener(
                new MessageClickListener());
        findViewById(R.id.btn_share_mail).setOnClickListener(
                new MailClickListener());

        findViewById(R.id.btn_share_whatsapp).setOnClickListener(
                new WhatsappClickListener());

        findViewById(R.id.btn_share_more).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pendingAction = ShareAction.MORE;
                        handleShareAction();

                    }
                });

        findViewById(R.id.save_back).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });

        saveImageView = (ImageView) findViewById(R.id.save_image);
        saveImageView.setImageBitmap(bitmap);

        saveImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a save that returned a URI, the tap opens the file in a viewer; otherwise
                // it toggles the in-app preview.
                if (savedUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FileProvider needs an authority declared in the manifest, which here is the
                    // package name. The read-grant flag lets the viewer open the content URI.
                    Uri uri = FileProvider.getUriForFile(
                            ShareActivity.this,
                            getPackageName(), new File(savedPath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "image/*");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else {
                    toggleImagePreview();
                }
            }
        });
        progressView = (PathView) findViewById(R.id.img_save_progressbar);

        shareDialog = new ShareCopyDialog(this, R.style.MyDialog);
        // All eight button labels get the shared Gotham typeface.
        TextView[] textViews = {
                (TextView) findViewById(R.id.save_text),
                (TextView) findViewById(R.id.instagram_text),
                (TextView) findViewById(R.id.facebook_text),
                (TextView) findViewById(R.id.twitter_text),
                (TextView) findViewById(R.id.mail_text),
                (TextView) findViewById(R.id.more_text),
                (TextView) findViewById(R.id.whatsapp_text),
                (TextView) findViewById(R.id.message_text) };
        for (TextView textView : textViews) {
            textView.setTypeface(CollageQuickApplication.gothamFont);
        }
    }

    class MessageClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.MESSAGE;
            handleShareAction();

        }
    }

    class FacebookClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.FACEBOOK;
            handleShareAction();
        }
    }

    class TwitterClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.TWITTER;
            handleShareAction();
        }
    }

    class MailClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.MAIL;
            handleShareAction();
        }
    }

    class WhatsappClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.WHATSAPP;
            handleShareAction();
        }
    }

    class InstagramClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.INS;
            handleShareAction();
        }
    }

    class SaveClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pendingAction = ShareAction.SAVE;
            // After a successful save, more taps only repeat the path in the crouton text instead
            // of writing another file.
            if (isSaved) {
                // Drops the first 19 characters of the path for display; a shorter path throws
                // StringIndexOutOfBoundsException.
                croutonText.setText(savedPath.substring(19));
            } else {
                handleShareAction();
            }
        }
    }

    /**
     * Recycles the shown bitmap and both shared ImageCache bitmaps; none of them may be drawn
     * after this. Clip history is persisted first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        saveClipHistory();
        // Each bitmap is recycled only if it is still live, and it is then nulled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        if (ImageCache.secondBitmap != null
                && !ImageCache.secondBitmap.isRecycled()) {
            ImageCache.secondBitmap.recycle();
            ImageCache.secondBitmap = null;
        }

        // Normally already null because onCreate cleared it; this only catches a bitmap stored
        // there after this activity started.
        if (ImageCache.firstBitmap != null
                && !ImageCache.firstBitmap.isRecycled()) {
            ImageCache.firstBitmap.recycle();
            ImageCache.firstBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the innermost layer first: the preview overlay, then a visible clip history
        // panel, and only then the activity. The clip history is saved on every press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveClipHistory();
            if (previewView != null) {
                toggleImagePreview();
            } else {
                if (clipHistoryLayout.getVisibility() == View.VISIBLE) {
                    clipHistoryLayout.removeView(clipHistoryView);
                    clipHistoryLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the shared list in the "clip" preferences as index-keyed strings, so a list of two
     * clips becomes {"0": first, "1": second}.
     */
    private void saveClipHistory() {
        HashMap<String, String> clips = new HashMap<String, String>();
        for (int i = 0; i < CollageQuickApplication.clipHistory.size(); i++) {
            String key = String.valueOf(i);
            String value = CollageQuickApplication.clipHistory.get(i);
            clips.put(key, value);
        }
        PrefUtil.putAll(ShareActivity.this, "clip", clips);
    }

    /**
     * Refreshes the dialog's reference to this activity before showing it.
     */
    public void showShareDialog() {
        shareDialog.setShareActivity(this);
        shareDialog.show();
    }

    public void shareToFacebook() {
        SocialShare.shareToFacebook(this, bitmap);
    }

    public void shareToInstagram() {

        InstagramShare.share(this, bitmap, true);
    }

    public void shareByMail() {
        EmailShare.shareByEmail(this, bitmap);
    }

    public void shareByMessage() {
        SocialShare.shareToMail(this, bitmap);
    }

    public void shareMore() {
        GenericShare.shareGeneric(this, bitmap);
    }

    /**
     * Hides the save icon, starts the progress animation, then saves the bitmap as PNG to the app
     * directory. The callbacks restore or update these views.
     */
    public void saveBitmap() {
        shareCount++;
        findViewById(R.id.img_save).setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
        ImageSaver.save(this, bitmap, SaveLocation.APPDIR,
                Bitmap.CompressFormat.PNG, new SaveCallback() {

                    @Override
                    public void onSaved(final String path, Uri uri) {
                        // These fields are written on the callback's thread, while the view
                        // changes below are posted through the handler.
                        savedUri = uri;
                        savedPath = path;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null URI is handled like a failure: the progress stops and the
                                // save icon returns. isSaved stays false, so the next tap tries
                                // again.
                                if (savedUri != null) {
                                    ((ImageView) findViewById(R.id.save_image_mask)).setImageResource(R.drawable.img_search);
                                    croutonText.setText(path.substring(19));
                                    progressView.stop();
                                    ((TextView) findViewById(R.id.save_text))
                                            .setText(getString(R.string.saved));
                                    isSaved = true;
                                } else {
                                    progressView.stop();
                                    progressView.setVisibility(View.INVISIBLE);
                                    findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        if (shareCount == 2){
                            shareCount = 0;
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Failure handling is posted the same way as success, so the views change
                        // on the handler's thread.
                        handler.post(new SaveFailedRunnable());
                    }

                    class SaveFailedRunnable implements Runnable {

                        @Override
                        public void run() {
                            // Shows the failure in red, restores the save icon and clears isSaved
                            // so Save can be tried again.
                            croutonBackground
                                    .setBackgroundResource(android.R.color.holo_red_light);
                            croutonText.setText(getText(R.string.warning_failed_save));
                            progressView.stop();
                            progressView.setVisibility(View.INVISIBLE);
                            findViewById(R.id.img_save).setVisibility(
                                    View.VISIBLE);
                            isSaved = false;
                        }

                    }
                });
    }

    public void handleShareAction() {

        // Each case calls exactly one method. SAVE is also reached through SaveClickListener while
        // nothing has been saved yet.
        switch (pendingAction) {
            case SAVE:
                saveBitmap();
                break;
            case INS:
                // Reads the hashtag flag from the "sysconfig" preferences. Any stored value other
                // than "y" shares straight to Instagram, while a missing value or "y" opens the
                // copy dialog first.
                String hashTag = PrefUtil.getString(ShareActivity.this,
                        "sysconfig", "hashtag");
                if (hashTag != null && !"y".equals(hashTag)) {
                    shareToInstagram();
                } else {
                    showShareDialog();
                }
                break;

            case FACEBOOK:
                shareToFacebook();
                break;
            case TWITTER:
                shareToTwitter();
                break;
            case MAIL:
                shareByMail();
                break;
            case MORE:
                shareMore();
                break;
            case WHATSAPP:
                shareToWhatsapp();

                break;
            case MESSAGE:
                shareByMessage();
                break;
        }

    }

    /**
     * Twitter and WhatsApp shares differ only in the target package; both pass the same tag string
     * and the same watermark.
     */
    public void shareToTwitter() {
        ShareHelper.shareImage(this, SocialPackages.twitterPackage, "sharetw",
                ShareTag.getWatermark(this), bitmap);
    }

    public void shareToWhatsapp() {
        ShareHelper.shareImage(this, SocialPackages.whatsappPackage,
                "sharetw", ShareTag.getWatermark(this), bitmap);
    }

    class ClipBackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Removing the view and hiding the layout is what makes onKeyDown treat the panel as
            // closed.
            clipHistoryLayout.removeView(clipHistoryView);
            clipHistoryLayout.setVisibility(View.GONE);
        }
    }

    class ClipItemClickHandler implements ClipListAdapter.ClipItemClickListener {
        @Override
        public void onItemClick(View v, int pos) {
            // Copies the tapped clip into the dialog's edit field, closes the panel and reopens
            // the dialog. The position indexes the shared clipHistory list.
            shareDialog.copyEditText.setText(CollageQuickApplication.clipHistory
                    .get(pos));
            clipHistoryLayout.removeView(clipHistoryView);
            clipHistoryLayout.setVisibility(View.GONE);
            showShareDialog();
        }
    }

}
