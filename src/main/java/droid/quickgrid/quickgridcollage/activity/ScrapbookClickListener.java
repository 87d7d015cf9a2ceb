/*
 * Handles a tap on the home scrapbook button. With storage permission, it sets the home activity's
 * transition flags. One animation period later the overlay, tinted for this button, grows from the
 * tapped view. After twice that period plus 100 ms the gallery opens with start key 4.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.graphics.Color;
import android.view.View;

class ScrapbookClickListener implements View.OnClickListener {
    final HomeActivity activity;
    final View source;

    ScrapbookClickListener(HomeActivity activity, View source) {
        this.activity = activity;
        this.source = source;
    }

    public void onClick(View view) {
        // A denied or pending permission leaves the flags untouched, so key presses are not
        // blocked.
        if(this.activity.hasStoragePermission()) {
            this.activity.ready = false;
            this.activity.transitioning = true;
            this.activity.handler.postDelayed(new ScrapbookClickListener.ScrapbookTransitionTask(), (long)this.activity.animDuration);
            // At the default 300 ms this runs at 700 ms, 100 ms after the 300 ms animation has
            // finished.
            this.activity.handler.postDelayed(new ScrapbookClickListener.OpenScrapbookGalleryTask(), (long)(this.activity.animDuration * 2 + 100));
        }
    }

    class OpenScrapbookGalleryTask implements Runnable {
        public void run() {
            ScrapbookClickListener.this.activity.openScrapbookGallery();
        }
    }

    class ScrapbookTransitionTask implements Runnable {
        public void run() {
            ScrapbookClickListener.this.activity.transitionLayout.setVisibility(View.VISIBLE);
            ScrapbookClickListener.this.activity.backgroundView.setBackgroundColor(Color.parseColor("#45c58b"));
            ScrapbookClickListener.this.activity.animateTransition(ScrapbookClickListener.this.source, ScrapbookClickListener.this.activity.backgroundView);
        }
    }
}
