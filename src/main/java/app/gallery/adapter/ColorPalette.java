/*
 * Holds a fixed list of opaque ARGB swatch colours that are read by position, with count giving
 * the number of entries.
 */
package app.gallery.adapter;

/**
 * The fixed table of swatch colours; a position indexes one colour.
 */
public class ColorPalette {
    private static final int[] colors = {
            0xFFFFFFFF, 0xFFE0E0E0, 0xFFBDBDBD, 0xFF9E9E9E, 0xFF757575, 0xFF616161,
            0xFF424242, 0xFF212121, 0xFF000000, 0xFFFFEBEE, 0xFFF8BBD0, 0xFFF48FB1,
            0xFFE91E63, 0xFFF44336, 0xFFB71C1C, 0xFFFF5722, 0xFFFF9800, 0xFFFFC107,
            0xFFFFEB3B, 0xFFFFF59D, 0xFFCDDC39, 0xFF8BC34A, 0xFF4CAF50, 0xFF1B5E20,
            0xFF009688, 0xFF00BCD4, 0xFF80DEEA, 0xFF03A9F4, 0xFF2196F3, 0xFF0D47A1,
            0xFF3F51B5, 0xFF673AB7, 0xFF9C27B0, 0xFFE040FB, 0xFF795548, 0xFF607D8B
    };

    /**
     * Set once from the array's length, 36 here, so valid indices run from 0 to count - 1.
     */
    public static int count = colors.length;

    public static int getColor(int index) {
        return colors[index];
    }
}
