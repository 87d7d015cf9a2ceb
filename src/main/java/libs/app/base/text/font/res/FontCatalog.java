package libs.app.base.text.font.res;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The fonts offered by the text tool, in list order: the bundled Gotham faces, then the system
 * families. A font that cannot be built falls back to Typeface.DEFAULT.
 */
public class FontCatalog {
    private final Font[] fonts = {
            new Font("fonts/Gotham.otf", null, Typeface.NORMAL),
            new Font("fonts/Gotham-Medium.otf", null, Typeface.NORMAL),
            new Font(null, Typeface.SANS_SERIF, Typeface.NORMAL),
            new Font(null, Typeface.SANS_SERIF, Typeface.BOLD),
            new Font(null, Typeface.SERIF, Typeface.NORMAL),
            new Font(null, Typeface.SERIF, Typeface.ITALIC),
            new Font(null, Typeface.MONOSPACE, Typeface.NORMAL)
    };

    public int count() {
        return fonts.length;
    }

    public Font get(int index) {
        return fonts[index];
    }

    /**
     * One font: an asset path, or a system family with a style.
     */
    public static class Font {
        private final String assetPath;
        private final Typeface family;
        private final int style;

        Font(String assetPath, Typeface family, int style) {
            this.assetPath = assetPath;
            this.family = family;
            this.style = style;
        }

        public Typeface toTypeface(Context context) {
            try {
                if (assetPath != null) {
                    return Typeface.createFromAsset(context.getAssets(), assetPath);
                }
                return Typeface.create(family, style);
            } catch (Exception e) {
                return Typeface.DEFAULT;
            }
        }
    }
}
