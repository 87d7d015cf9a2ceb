/*
 * Indexed list of image items: getCount gives how many there are and getItem returns the one at a
 * position.
 */
package app.model.provider;

import app.model.image.ImageItem;

public interface ImageProvider {
    public ImageItem getItem(int position);
    public int getCount();
}
