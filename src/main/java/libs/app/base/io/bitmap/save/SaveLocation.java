package libs.app.base.io.bitmap.save;

/**
 * Where ImageSaver writes. APPDIR is the app's folder on external storage.
 */
public enum SaveLocation {
    APPDIR
}
