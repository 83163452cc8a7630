package unnamed;

/**
 * Small string helpers.
 */
public final class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, text of only whitespace also counts as blank.
        return s == null || s.trim().length() == 0;
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null becomes empty and carriage returns are dropped, so text keeps only '\n' breaks.
     */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            // Only '\r' is dropped, so "a\r\nb" becomes "a\nb" and a lone '\r' disappears rather
            // than breaking the line.
            if (s.charAt(i) != '\r') {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    public static char toUpperCase(char c) {
        return Character.toUpperCase(c);
    }
}
