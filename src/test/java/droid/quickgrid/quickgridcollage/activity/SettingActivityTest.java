/*
 * Robolectric tests for the settings screen; each test builds a fresh SettingActivity and clicks
 * its buttons. The quality test follows a radio choice into both the stored preference and the
 * static MemoryUtils.maxCacheSize. The @After method then puts that static back to cacheSize so
 * later tests start from the default export size. The other tests inspect the intents started by
 * the rate and privacy buttons and the version label.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PrefUtil;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.widget.QualityBar;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void restoreExportSize() {
        // maxCacheSize is static and shared by every test in the process. Restoring it keeps the
        // share check in TemplateCollageActivityTest, which compares the exported width to it,
        // independent of test order.
        MemoryUtils.maxCacheSize = MemoryUtils.cacheSize;
    }

    @Test
    public void qualityPanelSavesTheChoiceAndCloses() {
        ViewGroup bottom = activity.findViewById(R.id.bottom);
        activity.findViewById(R.id.btn_set_follow).performClick();
        // A repeat click must not stack a second panel: the child count below stays 1, so the
        // button neither toggles the panel off nor adds another QualityBar.
        activity.findViewById(R.id.btn_set_follow).performClick();
        assertEquals(1, bottom.getChildCount());
        assertTrue(bottom.getChildAt(0) instanceof QualityBar);
        // maxCacheSize starts at cacheSize after the @After reset, and the panel shows that value
        // as the large choice.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_large)).isChecked());

        activity.findViewById(R.id.radio_mini).performClick();
        // Picking mini stores halfCacheSize under file "export_size", key "size", and applies it
        // to maxCacheSize at once.
        assertEquals(MemoryUtils.halfCacheSize,
                PrefUtil.getInt(CollageQuickApplication.appContext, "export_size", "size"));
        assertEquals(MemoryUtils.halfCacheSize, MemoryUtils.maxCacheSize);

        activity.findViewById(R.id.btn_quality_cancel).performClick();
        assertEquals(0, bottom.getChildCount());

        // Reopened, the panel shows the saved choice; back closes it before it leaves the screen.
        MemoryUtils.maxCacheSize = MemoryUtils.cacheSize;
        // maxCacheSize was just set back to cacheSize, so the mini check must come from the saved
        // preference. Reopening also loads that preference back into maxCacheSize.
        activity.findViewById(R.id.btn_set_follow).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_mini)).isChecked());
        assertEquals(MemoryUtils.halfCacheSize, MemoryUtils.maxCacheSize);
        // The first back is consumed by the open panel, which is removed while the screen stays;
        // only the second back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, bottom.getChildCount());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOrFallsBackToTheWebPage() {
        activity.findViewById(R.id.btn_set_rate).performClick();
        // Before checkActivities is switched on, Robolectric records any started intent, so the
        // market intent is captured even though nothing could handle it.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=droid.quickgrid.quickgridcollage"), market.getData());

        // Without a store app only the web page can take the intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent nothing resolves throws, so the market
        // intent fails. The screen's fallback to this web URI then succeeds once a handler is
        // registered for it.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=droid.quickgrid.quickgridcollage");
        // A ResolveInfo with just a package and class name is enough for the shadow package
        // manager to treat the web intent as resolvable.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        activity.findViewById(R.id.btn_set_rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void privacyButtonOpensThePolicyAndVersionIsShown() {
        activity.findViewById(R.id.btn_set_feedback).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exact text match, so any change to the label format or the version name breaks this
        // check.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txt_set_version)).getText().toString());
    }
}
