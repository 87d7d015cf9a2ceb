/*
 * Handles a tap on the home collage button by running a two-step launch on the home activity's
 * shared handler. First, after one animation period, the colored overlay grows out of the tapped
 * button. Then the gallery opens with start key 1. The delays alone set the order of the two
 * steps.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.graphics.Color;
import android.view.View;

class CollageClickListener implements View.OnClickListener {
    final HomeActivity activity;
    final View source;

    CollageClickListener(HomeActivity activity, View source) {
        this.activity = activity;
        this.source = source;
    }


    public void onClick(View view) {
        // Without permission, hasStoragePermission starts the system request and returns false, so
        // the tap does nothing and must be repeated once access is granted.
        if( this.activity.hasStoragePermission()) {
            this.activity.ready = false;
            this.activity.transitioning = true;
            this.activity.handler.postDelayed(new CollageTransitionTask(), (long)this.activity.animDuration);
            // With the default 300 ms, the reveal starts at 300 ms, its animation ends at 600 ms,
            // and the gallery opens at 700 ms (300 × 2 + 100).
            this.activity.handler.postDelayed(new OpenCollageGalleryTask(), (long)(this.activity.animDuration * 2 + 100));
        }
    }

    class OpenCollageGalleryTask implements Runnable {
        public void run() {
            CollageClickListener.this.activity.openCollageGallery();
        }
    }

    class CollageTransitionTask implements Runnable {
        public void run() {
            CollageClickListener.this.activity.transitionLayout.setVisibility(View.VISIBLE);
            CollageClickListener.this.activity.backgroundView.setBackgroundColor(Color.parseColor("#e22a89"));
            CollageClickListener.this.activity.animateTransition(CollageClickListener.this.source, CollageClickListener.this.activity.backgroundView);
        }
    }
}
