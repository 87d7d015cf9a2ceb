package editor.lib.core.gpu.filter.group;

/**
 * One colour transform applied per pixel on the CPU: per-channel gain, lift and gamma, then
 * saturation about the luma and contrast about mid grey. The mix blends the result with the
 * input (0 = input, 1 = full effect); alpha is kept.
 */
public class GpuFilter {
    private final int[][] toneTables = new int[3][256];
    private final float saturation;
    private final float contrast;
    private float mix = 1.0f;

    public GpuFilter(float gainR, float gainG, float gainB, float lift, float gamma,
                     float saturation, float contrast) {
        float[] gains = {gainR, gainG, gainB};
        for (int channel = 0; channel < 3; channel++) {
            for (int v = 0; v < 256; v++) {
                double c = lift + (1 - lift) * Math.pow(v / 255.0, gamma);
                toneTables[channel][v] = clamp(gains[channel] * c * 255.0);
            }
        }
        this.saturation = saturation;
        this.contrast = contrast;
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    /**
     * Filters the ARGB pixels in place.
     */
    public void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            float fr = toneTables[0][r];
            float fg = toneTables[1][g];
            float fb = toneTables[2][b];
            float y = 0.299f * fr + 0.587f * fg + 0.114f * fb;
            fr = 127.5f + (y + (fr - y) * saturation - 127.5f) * contrast;
            fg = 127.5f + (y + (fg - y) * saturation - 127.5f) * contrast;
            fb = 127.5f + (y + (fb - y) * saturation - 127.5f) * contrast;
            int outR = clamp(r + (clamp(fr) - r) * mix);
            int outG = clamp(g + (clamp(fg) - g) * mix);
            int outB = clamp(b + (clamp(fb) - b) * mix);
            pixels[i] = (color & 0xff000000) | (outR << 16) | (outG << 8) | outB;
        }
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : (v > 255 ? 255 : (int) Math.round(v));
    }
}
