/*
 * Receives the list of media items once loading has finished.
 */
package app.media;

import java.util.List;

public interface MediaListCallback {
    public void onMediaListLoaded(List<MediaItem> items);
}
