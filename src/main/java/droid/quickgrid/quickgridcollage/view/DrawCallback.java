package droid.quickgrid.quickgridcollage.view;

/**
 * Told by CollageOperationView when images are set and again once the last cell has loaded.
 */
public interface DrawCallback {

    void onImagesLoaded();

    void onImagesSet();
}
