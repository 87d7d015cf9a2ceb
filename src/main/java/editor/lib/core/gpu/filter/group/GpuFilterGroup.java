package editor.lib.core.gpu.filter.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies its filters one after another, in the order they were added. An empty group leaves the
 * pixels unchanged.
 */
public class GpuFilterGroup extends GpuFilter {
    private final List<GpuFilter> filters = new ArrayList<GpuFilter>();

    public GpuFilterGroup() {
        super(1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }

    public List<GpuFilter> getFilters() {
        return filters;
    }

    public void addFilter(GpuFilter filter) {
        filters.add(filter);
    }

    @Override
    public void apply(int[] pixels) {
        for (GpuFilter filter : filters) {
            filter.apply(pixels);
        }
    }
}
