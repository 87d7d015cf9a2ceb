/*
 * Builds a MultiBitmapLoader for the given URIs and output size, attaches the callback, then
 * starts it in one static call.
 */
package app.bitmap;

import android.content.Context;
import android.net.Uri;

import app.model.bitmap.batch.MultiBitmapLoader;

import java.util.List;

public class BatchLoader {

    public static void load(Context context, List<Uri> uris, int outputSize, MultiBitmapLoader.Callback callback){
        MultiBitmapLoader loader = new MultiBitmapLoader(context, uris, outputSize);
        loader.setCallback(callback);
        loader.start();
    }
}
