/*
 * Keeps one process-wide list of GPU filter choices, served by position through ImageProvider. It
 * also maps a GpuFilterType back to its position and resets every filter. Position 0 holds
 * NOFILTER, which indexOf also returns as its fallback.
 */
package app.background;

import android.content.Context;

import editor.lib.core.gpu.filter.GpuFilterType;
import app.model.image.ImageItem;
import app.model.provider.ImageProvider;
import editor.lib.filter.res.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterRepository implements ImageProvider {
	private static FilterRepository instance;
	private List<FilterItem> filters = new ArrayList<FilterItem>();
	private Context context;

	/**
	 * The context must be assigned before the createFilter calls, because each item copies the
	 * field. Otherwise every item would get a null context.
	 */
	private FilterRepository(Context context) {
		this.context = context;
		// The list has 19 entries. Each label "fN" matches its position N, so getItem(3) is
		// TONE_NATURAL with tag "A3".
		filters.add(createFilter("f0", GpuFilterType.NOFILTER, "-"));
		filters.add(createFilter("f1", GpuFilterType.TONE_YOUNG, "A1"));
		filters.add(createFilter("f2", GpuFilterType.TONE_WARM, "A2"));
		filters.add(createFilter("f3", GpuFilterType.TONE_NATURAL, "A3"));
		filters.add(createFilter("f4", GpuFilterType.TONE_ROMANCE, "A4"));
		filters.add(createFilter("f5", GpuFilterType.TONE_PURE, "A5"));
		filters.add(createFilter("f6", GpuFilterType.TONE_TIME, "A6"));
		filters.add(createFilter("f7", GpuFilterType.TONE_MORNING, "A7"));
		filters.add(createFilter("f8", GpuFilterType.TONE_ONCE, "A8"));
		filters.add(createFilter("f9", GpuFilterType.TONE_CUPCAKE, "A9"));
		filters.add(createFilter("f10", GpuFilterType.TONE_FROYO, "A10"));
		filters.add(createFilter("f11", GpuFilterType.TONE_ECLAIR, "A11"));
		filters.add(createFilter("f12", GpuFilterType.TONE_APPLE, "A12"));
		filters.add(createFilter("f13", GpuFilterType.TONE_CHERRY, "A13"));
		filters.add(createFilter("f14", GpuFilterType.TONE_COCONUT, "A14"));
		filters.add(createFilter("f15", GpuFilterType.TONE_PINK, "A15"));
		filters.add(createFilter("f16", GpuFilterType.TONE_YELLOW, "A16"));
		filters.add(createFilter("f17", GpuFilterType.TONE_HULK, "A17"));
		filters.add(createFilter("f18", GpuFilterType.TONE_BLUE, "A18"));
	}

	public static FilterRepository getInstance(Context context) {
		// Only the first caller's context is kept; later arguments are ignored.
		if (instance == null) {
			instance = new FilterRepository(context);
		}
		return instance;
	}

	@Override
	public ImageItem getItem(int position) {
		return filters.get(position);
	}


	@Override
	public int getCount() {
		return filters.size();
	}
	
	/**
	 * Calls reset on every filter item in place. The items themselves stay in the list.
	 */
	public void resetAll() {
		if (filters != null) {
			for (FilterItem item : filters) {
				item.reset();
			}			
		}
	}
	
	/**
	 * Linear search that returns the first match. An unknown type returns 0, the NOFILTER
	 * position, not -1. For example, indexOf(TONE_PINK) returns 15.
	 */
	public int indexOf(GpuFilterType filterType) {
		for (int i = 0; i < filters.size(); i++) {
			if (filters.get(i).getFilterType() == filterType) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Every filter starts selected, with resId -1 and a FILTERED source. The thumbnail name goes
	 * into the tag, not the label.
	 */
	protected FilterItem createFilter(String label, GpuFilterType filterType,
			String thumbName) {
		FilterItem filterItem = new FilterItem();
		filterItem.setContext(context);
		filterItem.setLabel(label);
		filterItem.setSource(ImageItem.ImageSource.FILTERED);
		filterItem.setFilterType(filterType);
		filterItem.setSelected(true);
		filterItem.setResId(-1);
		filterItem.setTag(thumbName);
		return filterItem;
	}
}
