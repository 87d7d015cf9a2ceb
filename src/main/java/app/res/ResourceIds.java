/*
 * Holds two fixed tables of integer IDs as public static arrays, with no logic of its own; callers
 * pick entries by position.
 */
package app.res;

public final class ResourceIds {
    /**
     * Fourteen frame IDs. The final modifier fixes only the array reference, so elements can still
     * be reassigned.
     */
    public static final int[] frameIds = {
            2130903274,
            2130903547,
            2130903548,
            2130903549,
            2130903550,
            2130903551,
            2130903552,
            2130903553,
            2130903554,
            2130903555,
            2130903556,
            2130903557,
            2130903558,
            2130903559,
    };

    /**
     * Nineteen sticker IDs, indexed in the order listed.
     */
    public static final int[] stickerIds = {
            2130903574,
            2130903575,
            2130903576,
            2130903577,
            2130903578,
            2130903579,
            2130903580,
            2130903581,
            2130903582,
            2130903583,
            2130903584,
            2130903585,
            2130903586,
            2130903587,
            2130903588,
            2130903589,
            2130903590,
            2130903591,
            2130903592,
    };
}
