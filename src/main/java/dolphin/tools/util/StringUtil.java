package dolphin.tools.util;

/**
 * String checks and cuts.
 */
public class StringUtil {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        // trim removes only characters up to the space character, so text made of other whitespace
        // is not blank.
        return s == null || s.trim().length() == 0;
    }

    /** The part of s that begins at start and is at most length characters long. */
    public static String subString(String s, int start, int length) {
        // Clamping the end lets length run past the text; a start beyond the text still throws.
        return s.substring(start, Math.min(s.length(), start + length));
    }
}
