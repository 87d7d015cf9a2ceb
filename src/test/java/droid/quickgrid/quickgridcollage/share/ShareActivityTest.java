/*
 * Robolectric tests for the share screen. start() puts a 100x80 bitmap into the static
 * ImageCache.firstBitmap and builds ShareActivity, which takes it and leaves the field null. Each
 * test clicks a save or share button and inspects the started intent, with sent() unwrapping any
 * chooser. The @Before method empties FileProvider's static root cache, because the content URIs
 * come from that provider and cached roots would point at an earlier test's storage folder. Copied
 * tags are checked on the clipboard, in PrefUtil and in CollageQuickApplication.clipHistory.
 */
package droid.quickgrid.quickgridcollage.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import app.imagecache.ImageCache;
import app.prefs.PrefUtil;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * FileProvider caches each authority's roots in a static map, and every test gets a new
     * external storage folder, so the cache is emptied before each test.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // getDeclaredField throws if the field is absent, which fails every test in this class
        // during setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private ShareActivity start() {
        // A fresh bitmap is needed for every start, because the activity empties this static field
        // when it is created.
        ImageCache.firstBitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private Intent sent(Intent started) {
        // Returns the inner intent when the start was a chooser and the started intent otherwise,
        // so checks work on either form.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void saveWritesThePictureIntoTheAppFolder() throws Exception {
        ShareActivity activity = start();
        // The screen has taken the bitmap out of the shared cache, leaving null behind.
        assertNull(ImageCache.firstBitmap);
        TextView label = activity.findViewById(R.id.save_text);

        activity.findViewById(R.id.btn_share_save).performClick();
        // The save icon hides as soon as saving starts, before the label turns to Saved.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_save).getVisibility());
        // Saving completes later, so this polls up to 300 times at 10 ms (about 3 s), idling the
        // looper each round so the label update can run.
        for (int i = 0; i < 300 && !"Saved".contentEquals(label.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Saved", label.getText().toString());
        // The picture is written to a quickgrid folder at the top of external storage; finding
        // exactly one file shows this save was the only write.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "quickgrid").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));

        // Once saved, the preview opens the file in a viewer.
        activity.findViewById(R.id.save_image).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a FileProvider content URI under the app's package name as authority,
        // plus read permission for it.
        assertEquals(activity.getPackageName(), view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareButtonsSendThePicture() {
        ShareActivity activity = start();

        activity.findViewById(R.id.btn_share_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        // The shared stream is also a content URI from the app's own FileProvider authority.
        Uri stream = sent(more).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName(), stream.getAuthority());

        // Twitter is reached through a chooser until it is installed, then directly.
        activity.findViewById(R.id.btn_share_twitter).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Once the shadow package manager reports the com.twitter.android package as installed,
        // the button targets it directly with ACTION_SEND instead of a chooser.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        activity.findViewById(R.id.btn_share_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        // The text extra is the hashtag sent along with the picture.
        assertEquals("#quickgrid", tweet.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btn_share_mail).performClick();
        assertEquals(Intent.ACTION_SEND, sent(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    @Test
    public void instagramCopiesTheTagsFirstAndKeepsAHistory() {
        ShareActivity activity = start();
        activity.findViewById(R.id.btn_share_ins).performClick();
        // The ins button first opens a copy dialog instead of sending.
        ShareCopyDialog dialog = (ShareCopyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String tags = dialog.copyEditText.getText().toString();
        assertTrue(tags.startsWith("@quick_grid"));

        dialog.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy does four things: it puts the tags on the clipboard, stores them under key
        // copy_message_2 in tags_xml, starts the send, and dismisses the dialog.
        assertEquals(tags, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(tags, PrefUtil.getString(activity, "tags_xml", "copy_message_2"));
        assertEquals(Intent.ACTION_SEND, sent(shadowOf(activity).getNextStartedActivity()).getAction());
        assertFalse(dialog.isShowing());

        // The history lists the copied tags; back closes it, then leaves, saving the history.
        activity.findViewById(R.id.btn_share_ins).performClick();
        // The history panel is clipHistoryLayout on the activity, and its first entry is the tags
        // just copied.
        dialog.findViewById(R.id.btn_clipHistory).performClick();
        assertEquals(View.VISIBLE, activity.clipHistoryLayout.getVisibility());
        assertEquals(tags, CollageQuickApplication.clipHistory.get(0));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only hides the history panel; the second finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.clipHistoryLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        // Leaving writes history entry 0 into the preference file clip under key "0".
        assertEquals(tags, PrefUtil.getString(activity, "clip", "0"));
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        ImageCache.firstBitmap = null;
        // With no bitmap in the cache, the screen finishes during setup instead of showing an
        // empty preview.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
