package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Typeface;

import libs.app.base.text.font.res.FontCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up of the text tool for a screen that hosts it.
 */
public class InstaTextViewSetup {

    /**
     * Fills InstaTextView's typeface list from FontCatalog when the Application has not.
     */
    public static void init(Context context) {
        if (!InstaTextView.getTfList().isEmpty()) {
            return;
        }
        List<Typeface> typefaces = new ArrayList<Typeface>();
        FontCatalog catalog = new FontCatalog();
        for (int i = 0; i < catalog.count(); i++) {
            typefaces.add(catalog.get(i).toTypeface(context.getApplicationContext()));
        }
        InstaTextView.setTfList(typefaces);
    }
}
