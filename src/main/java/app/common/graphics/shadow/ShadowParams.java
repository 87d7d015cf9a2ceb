package app.common.graphics.shadow;

import android.content.Context;

/**
 * Offsets and blurs, in px, of the two layers of a soft shadow: a wide faint top layer and a
 * tighter bottom layer.
 */
public class ShadowParams {
    // dp per depth: top offset, top blur, bottom offset, bottom blur
    private static final float[][] DEPTHS = {
            {1f, 3f, 1f, 2f},
            {3f, 6f, 3f, 6f},
            {10f, 20f, 6f, 6f},
            {14f, 28f, 10f, 10f},
            {19f, 38f, 15f, 12f},
    };

    public float topShadowOffset;
    public float topShadowBlur;
    public float bottomShadowOffset;
    public float bottomShadowBlur;

    public void applyDepth(Context context, ShadowDepth depth) {
        float density = context.getResources().getDisplayMetrics().density;
        float[] values = DEPTHS[depth.ordinal()];
        topShadowOffset = values[0] * density;
        topShadowBlur = values[1] * density;
        bottomShadowOffset = values[2] * density;
        bottomShadowBlur = values[3] * density;
    }
}
