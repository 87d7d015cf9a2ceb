/*
 * Shows and hides one overlay. Both calls hop onto the UI thread, where the first showLoading
 * creates the overlay and later calls reuse it, so hideLoading before any showLoading does
 * nothing.
 */
package lib.collage.base.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import droid.quickgrid.quickgridcollage.activity.DotsProgressBar;

/**
 * Base of every screen: a FragmentActivity with one modal loading indicator (a DotsProgressBar
 * over a dimmed overlay that takes every touch). Both calls may come from worker threads.
 */
public class BaseActivity extends FragmentActivity {
    private View loadingView;

    public void showLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingView == null) {
                    FrameLayout overlay = new FrameLayout(BaseActivity.this);
                    // Being clickable, the overlay consumes touches, so the screen beneath cannot
                    // be used while it shows.
                    overlay.setClickable(true);
                    overlay.setBackgroundColor(0x66000000);
                    overlay.addView(new DotsProgressBar(BaseActivity.this, null), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    // addContentView places the overlay over the existing content and makes it
                    // fill the window.
                    addContentView(overlay, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    loadingView = overlay;
                }
                loadingView.setVisibility(View.VISIBLE);
                // Views added to the content after the overlay would cover it, so it is raised
                // each time it is shown.
                loadingView.bringToFront();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingView != null) {
                    // The overlay is only hidden, not removed, so the next showLoading reuses it.
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
