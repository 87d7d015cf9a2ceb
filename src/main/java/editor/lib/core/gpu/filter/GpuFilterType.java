package editor.lib.core.gpu.filter;

/**
 * The colour filters offered by the filter bars. NOFILTER leaves a picture unchanged.
 */
public enum GpuFilterType {
    NOFILTER,
    TONE_YOUNG,
    TONE_WARM,
    TONE_NATURAL,
    TONE_ROMANCE,
    TONE_PURE,
    TONE_TIME,
    TONE_MORNING,
    TONE_ONCE,
    TONE_CUPCAKE,
    TONE_FROYO,
    TONE_ECLAIR,
    TONE_APPLE,
    TONE_CHERRY,
    TONE_COCONUT,
    TONE_PINK,
    TONE_YELLOW,
    TONE_HULK,
    TONE_BLUE
}
