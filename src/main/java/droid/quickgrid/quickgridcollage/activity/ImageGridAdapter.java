/*
 * Feeds a grid with one square thumbnail per image file path. The adapter works on the caller's
 * list itself, so removeItem changes that list and then asks the grid to redraw. getView reuses a
 * recycled cell when one is passed in, and it decodes the file at reduced size on every bind, with
 * no caching.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.graphics.bitmap.BitmapLoader;
import droid.quickgrid.quickgridcollage.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<String> paths = new ArrayList<>();

	public ImageGridAdapter(Context context, ArrayList<String> data) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Plain reference assignment, so the list passed in is the one read and modified here.
		this.paths = data;
	}

	@Override
	public String getItem(int position) {
		return paths.get(position);
	}

	/**
	 * Remove an item from the dataset
	 */
	public void removeItem(int position) {
		// Shifts later items down one index; a position out of range throws from ArrayList.
		paths.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a removal every later item takes a new id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View currentView;
		if (view == null) {
			ViewHolder holder = new ViewHolder();
			currentView = inflater.inflate(R.layout.custom_gallery_grid, null);
			TextView text = (TextView) currentView.findViewById(R.id.title);
			holder.image = (ImageView) currentView.findViewById(R.id.grid_item);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			currentView.setTag(holder);
		} else {
			currentView = view;
		}
		ViewHolder holder = (ViewHolder) currentView.getTag();
		String imgPath = paths.get(position);
		int dimension = 128;
		// Decoded downsampled by a power of two, no smaller than the thumbnail on either side.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills the size fields that the sample-size
		// calculation reads.
		BitmapFactory.decodeFile(imgPath, op);
		op.inSampleSize = BitmapLoader.calculateInSampleSize(op, dimension, dimension);
		op.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(imgPath, op);
		try {

			// Crops and scales to 128 by 128. If this or setImageBitmap throws, the trace is
			// printed and a recycled cell keeps its previous image.
			bm = ThumbnailUtils.extractThumbnail(bm, dimension, dimension);
			holder.image.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return currentView;
	}

	class ViewHolder {
		ImageView image;
	}

}
