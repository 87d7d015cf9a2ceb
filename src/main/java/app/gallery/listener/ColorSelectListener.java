/*
 * Callback that receives the color the user picked.
 */
package app.gallery.listener;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
