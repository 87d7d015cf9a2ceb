/*
 * Checks the privacy-policy screen both offline and online. With no active network, it loads the
 * bundled asset page and shows a toast. It also keeps its loading dialog open until the
 * WebViewClient reports the page finished, and finishes when the back button is pressed. With
 * Robolectric's default connectivity, it loads the remote page with JavaScript turned on.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void offlineShowsTheBundledPageAndBackLeaves() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) CollageQuickApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as the offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        WebView web = activity.findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/Privacypolicy.html", url);
        // Opens the asset directly to show that the loaded file exists and is not empty.
        InputStream page = activity.getAssets().open("Privacypolicy.html");
        assertTrue(page.read() > 0);
        page.close();
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());

        // The loading dialog stays until the page reports it has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Calls the activity's own WebViewClient callback by hand, since the shadow WebView never
        // finishes loading a page by itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.fback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineLoadsTheRemotePage() {
        // Connectivity is left unchanged, so the shadow's default active network counts as online.
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        WebView web = activity.findViewById(R.id.webView1);
        assertEquals("https://policy.example/Privacy_Policy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
