/*
 * Maps a filter type to a new filter group for FilterProcessor. createFilter always returns a
 * group, and adds to it the single GpuFilter that createTone builds for that type, or nothing when
 * createTone gives null. Each call builds fresh objects, so setting the mix on one result does not
 * change another.
 */
package editor.lib.core.gpu.filter;

import android.content.Context;

import editor.lib.core.gpu.filter.group.GpuFilter;
import editor.lib.core.gpu.filter.group.GpuFilterGroup;

/**
 * Builds the filter group of a type: one colour transform per TONE_* type, an empty group for
 * NOFILTER. Every call returns new objects at full mix.
 */
public class GpuFilterFactory {

    /**
     * A null type throws a NullPointerException from the switch in createTone.
     */
    public static GpuFilterGroup createFilter(Context context, GpuFilterType type) {
        GpuFilterGroup group = new GpuFilterGroup();
        GpuFilter filter = createTone(type);
        // NOFILTER gives null, so its group stays empty and GpuFilterGroup.apply leaves the pixels
        // untouched.
        if (filter != null) {
            group.addFilter(filter);
        }
        return group;
    }

    // Parameters: gain red, green, blue, lift, gamma, saturation, contrast.
    private static GpuFilter createTone(GpuFilterType type) {
        // The values are baked into GpuFilter's per-channel lookup tables. For example, TONE_WARM
        // has lift 0 and gamma 1, so it maps a red of 200 to 200 × 1.12 = 224 and a blue of 200 to
        // 200 × 0.88 = 176, before saturation and contrast are applied.
        switch (type) {
            case TONE_YOUNG: return new GpuFilter(1.04f, 1.00f, 1.06f, 0.04f, 0.95f, 0.90f, 0.95f);
            case TONE_WARM: return new GpuFilter(1.12f, 1.04f, 0.88f, 0.00f, 1.00f, 1.05f, 1.00f);
            case TONE_NATURAL: return new GpuFilter(1.00f, 1.02f, 1.00f, 0.00f, 1.00f, 1.15f, 1.10f);
            case TONE_ROMANCE: return new GpuFilter(1.10f, 0.96f, 1.04f, 0.03f, 0.95f, 0.95f, 1.00f);
            case TONE_PURE: return new GpuFilter(1.02f, 1.02f, 1.04f, 0.02f, 0.85f, 0.85f, 1.00f);
            case TONE_TIME: return new GpuFilter(1.08f, 1.00f, 0.82f, 0.08f, 1.00f, 0.55f, 0.95f);
            case TONE_MORNING: return new GpuFilter(1.05f, 1.05f, 0.95f, 0.00f, 0.90f, 1.00f, 1.00f);
            case TONE_ONCE: return new GpuFilter(1.06f, 1.02f, 0.94f, 0.05f, 1.00f, 0.50f, 1.05f);
            case TONE_CUPCAKE: return new GpuFilter(1.05f, 1.00f, 1.05f, 0.10f, 1.00f, 0.80f, 0.90f);
            case TONE_FROYO: return new GpuFilter(0.90f, 1.02f, 1.10f, 0.00f, 1.00f, 1.00f, 1.05f);
            case TONE_ECLAIR: return new GpuFilter(1.04f, 1.00f, 0.96f, 0.00f, 1.00f, 1.10f, 1.25f);
            case TONE_APPLE: return new GpuFilter(1.02f, 1.10f, 0.90f, 0.00f, 1.00f, 1.05f, 1.00f);
            case TONE_CHERRY: return new GpuFilter(1.20f, 0.95f, 0.95f, 0.00f, 1.00f, 1.10f, 1.05f);
            case TONE_COCONUT: return new GpuFilter(1.00f, 1.00f, 1.00f, 0.06f, 0.90f, 0.70f, 0.95f);
            case TONE_PINK: return new GpuFilter(1.15f, 0.92f, 1.08f, 0.02f, 1.00f, 1.00f, 1.00f);
            case TONE_YELLOW: return new GpuFilter(1.10f, 1.10f, 0.80f, 0.00f, 1.00f, 1.00f, 1.00f);
            case TONE_HULK: return new GpuFilter(0.85f, 1.20f, 0.85f, 0.00f, 1.00f, 1.10f, 1.00f);
            case TONE_BLUE: return new GpuFilter(0.85f, 0.95f, 1.20f, 0.00f, 1.00f, 1.00f, 1.00f);
            // Only NOFILTER reaches this line, since every TONE_* constant has its own case.
            default: return null;
        }
    }
}
