/*
 * Builds, once per process, a fixed list of border choices, each an asset-backed BorderItem with
 * its own color. It serves them by position through ImageProvider. The first call to getInstance
 * builds the list, and later calls return the same list.
 */
package app.background;

import android.content.Context;
import android.graphics.Color;

import app.model.image.ImageItem;
import app.model.provider.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class BorderRepository implements ImageProvider {
	
	private static BorderRepository instance;
	private List<BorderItem> items = new ArrayList<BorderItem>();

	/**
	 * Order fixes each entry's position. For example, getItem(2) returns the "02" entry with color
	 * #000000, and getCount() is 9.
	 */
	private BorderRepository(Context context) {
		// Position 0 is the "none" entry, fully transparent. The others pair an asset
		// with an opaque color.
		items.add(createItem(context, "none", "border/img_00.png", Color.TRANSPARENT));
		items.add(createItem(context, "01", "border/img_01.png", Color.parseColor("#ffffff")));
		items.add(createItem(context, "02", "border/img_02.png", Color.parseColor("#000000")));
		items.add(createItem(context, "03", "border/img_03.png", Color.parseColor("#e5c9ea")));
		items.add(createItem(context, "04", "border/img_04.png", Color.parseColor("#fafa68")));
		items.add(createItem(context, "05", "border/img_05.png", Color.parseColor("#ff9574")));
		items.add(createItem(context, "06", "border/img_06.png", Color.parseColor("#81d0ab")));
		items.add(createItem(context, "07", "border/img_07.png", Color.parseColor("#a090c9")));
		items.add(createItem(context, "08", "border/img_08.png", Color.parseColor("#005e2d")));
	}

	public static BorderRepository getInstance(Context context) {
		if (instance == null) {
			// The context passed on the first call is stored in every item; later calls ignore
			// their argument.
			instance = new BorderRepository(context);
		}
		return instance;
	}
	
	private BorderItem createItem(Context context,String tag, String filePath, int color) {
		BorderItem thumb = new BorderItem();
		thumb.setContext(context);
		thumb.setTag(tag);
		// Marks the item as an asset source, so the image is read from filePath among the assets.
		thumb.setSource(ImageItem.ImageSource.ASSERT);
		thumb.setAssetName(filePath);
		thumb.setColor(color);
		return thumb;

	}

	@Override
	public ImageItem getItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
