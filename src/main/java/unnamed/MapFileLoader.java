/*
 * Reads a class-path resource to its end, decodes the bytes as UTF-8 and splits the normalized
 * text into lines. Each line with an '=' after its first character becomes one key and one value,
 * in file order.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a key map resource of "key=value" lines (UTF-8) into parallel keys and values.
 */
public final class MapFileLoader {
    public String[] keys;
    public String[] values;

    public final void load(String path) throws Exception {
        InputStream in = this.getClass().getResourceAsStream(path);
        byte[] buf = new byte[4096];
        StringBuffer sb = new StringBuffer();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int n;
        // Stops at the end of the stream (-1) or on a read of zero bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        sb.append(new String(out.toByteArray(), "UTF-8"));
        String[] lines = ConfigParser.split(StringUtil.normalize(sb.toString()), '\n');
        Vector k = new Vector();
        Vector v = new Vector();
        for (int i = 0; i < lines.length; ++i) {
            // The search starts at index 1, so a leading '=' belongs to the key: "=a=b" gives key
            // "=a" and value "b". A line without such an '=' gives -1 and is skipped.
            int eq = lines[i].indexOf('=', 1);
            if (eq > 0) {
                k.addElement(lines[i].substring(0, eq));
                v.addElement(lines[i].substring(eq + 1));
            }
        }
        // Both arrays have the same length, and index i of each comes from the same line.
        this.keys = new String[k.size()];
        k.copyInto(this.keys);
        this.values = new String[v.size()];
        v.copyInto(this.values);
    }
}
