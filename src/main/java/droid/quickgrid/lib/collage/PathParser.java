package droid.quickgrid.lib.collage;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Turns SVG path data (the d attribute: M, L, H, V, C, S, Q, T, A and Z, absolute or relative)
 * into a Path.
 */
public class PathParser {

    private static final String COMMANDS = "MmLlHhVvCcSsQqTtAaZz";

    /**
     * Throws ParseException for an unknown command letter or a malformed number; the offset is
     * the position of an unknown letter, 0 otherwise.
     */
    public Path parse(String svgPathData) throws ParseException {
        for (int i = 0; i < svgPathData.length(); i++) {
            char c = svgPathData.charAt(i);
            if (Character.isLetter(c) && c != 'e' && c != 'E' && COMMANDS.indexOf(c) == -1) {
                throw new ParseException("unknown path command '" + c + "'", i);
            }
        }
        try {
            return androidx.core.graphics.PathParser.createPathFromPathData(svgPathData);
        } catch (RuntimeException e) {
            throw new ParseException(String.valueOf(e.getMessage()), 0);
        }
    }
}
