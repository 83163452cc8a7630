/*
 * Turns settings text into values: parseInt gives the default for null, blank or non-numeric text,
 * and split cuts at every separator.
 */
package unnamed;

import java.util.Vector;

/**
 * Parses settings values.
 */
public final class ConfigParser {

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Empty fields are kept: "a||b" on '|' gives "a", "", "b", and "" gives one empty field.
     */
    public static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(sep, start)) != -1) {
            parts.addElement(s.substring(start, pos));
            start = pos + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
