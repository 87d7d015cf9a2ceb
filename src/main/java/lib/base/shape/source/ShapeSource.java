/*
 * Builds a fixed list of asset-backed shape images once, in the private constructor, and serves it
 * through the ImageProvider calls. getInstance creates the single instance on first use, and later
 * calls return that same instance.
 */
package lib.base.shape.source;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.image.ImageItem;
import app.model.image.ResourceImage;
import app.model.provider.ImageProvider;

/**
 * The cutout shapes in index order. Item p shows the asset "shape/res/NN.png" (NN = p+1, two
 * digits) as its thumbnail and as its mask; its outline is "shape/path/(p+1).xml".
 */
public class ShapeSource implements ImageProvider {
    private static final int SHAPE_COUNT = 2;
    private static ShapeSource instance;
    private List<ResourceImage> shapes = new ArrayList<ResourceImage>();

    private ShapeSource(Context context) {
        // The loop starts at 1, so the first shape gets "shape/res/01.png" from the %02d format.
        for (int i = 1; i <= SHAPE_COUNT; i++) {
            String mask = String.format(Locale.US, "shape/res/%02d.png", i);
            ResourceImage shape = new ResourceImage();
            shape.setContext(context);
            shape.setSource(ImageItem.ImageSource.ASSERT);
            shape.setAssetName(mask);
            // The same source kind and mask path are set through both setter pairs.
            shape.setSourceType(ImageItem.ImageSource.ASSERT);
            shape.setAssetName2(mask);
            shapes.add(shape);
        }
    }

    public static ShapeSource getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new ShapeSource(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public ImageItem getItem(int position) {
        // An index outside 0 to getCount()-1 makes List.get throw IndexOutOfBoundsException.
        return shapes.get(position);
    }

    @Override
    public int getCount() {
        return shapes.size();
    }
}
