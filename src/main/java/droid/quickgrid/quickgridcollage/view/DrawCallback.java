package droid.quickgrid.quickgridcollage.view;

/**
 * Listener with one method for each outcome; the caller decides which fires.
 */
public interface DrawCallback {

    void onCancel();

    void onConfirm();
}
