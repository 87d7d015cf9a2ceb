/*
 * Handles a tap on the home template button. With storage permission, it sets the home activity's
 * transition flags. One animation period later the overlay, tinted for this button, grows from the
 * tapped view. After twice that period plus 100 ms the magazine selection screen opens.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.graphics.Color;
import android.view.View;

class TemplateClickListener implements View.OnClickListener {
    final HomeActivity activity;
    final View source;

    TemplateClickListener(HomeActivity activity, View source) {
        this.activity = activity;
        this.source = source;
    }


    public void onClick(View view) {
        // A denied or pending permission leaves the flags untouched, so key presses are not
        // blocked.
        if(this.activity.hasStoragePermission()) {
            this.activity.ready = false;
            this.activity.transitioning = true;
            this.activity.handler.postDelayed(new TemplateClickListener.TemplateTransitionTask(), (long)this.activity.animDuration);
            // At the default 300 ms this runs at 700 ms, 100 ms after the 300 ms animation has
            // finished.
            this.activity.handler.postDelayed(new TemplateClickListener.OpenTemplateTask(), (long)(this.activity.animDuration * 2 + 100));
        }
    }

    class OpenTemplateTask implements Runnable {
        public void run() {
            TemplateClickListener.this.activity.openMagazineSelect();
        }
    }

    class TemplateTransitionTask implements Runnable {
        public void run() {
            TemplateClickListener.this.activity.transitionLayout.setVisibility(View.VISIBLE);
            TemplateClickListener.this.activity.backgroundView.setBackgroundColor(Color.parseColor("#8cc943"));
            TemplateClickListener.this.activity.animateTransition(TemplateClickListener.this.source, TemplateClickListener.this.activity.backgroundView);
        }
    }
}
