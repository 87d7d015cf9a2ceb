package app.gallery.listener;

import android.view.View;

/**
 * Callback for a tapped color item, with its position.
 */
public interface OnColorItemClickListener {

    /**
     * Called when a color item is clicked.
     * @param position the position of the item's view
     * @param view     the view
     */
    void onColorItemClick(int position, View view);
}
