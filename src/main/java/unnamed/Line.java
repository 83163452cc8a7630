package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A laid-out paragraph. id holds the id it was created with; metrics[0] is its pixel height
 * and metrics[1] its width. data holds records one after another:
 * a row {1, y, height, ends with a line break}, a text run {0, string id, start, length, colour
 * slot, font style, x} and an item {2, item index, x}.
 */
public final class Line {
    public int id;
    public int[] metrics = new int[2];
    public int[] data = new int[0];
    Vector strings = new Vector();
    Vector items = new Vector();

    public Line(int id) {
        this.id = id;
    }

    static int recordLength(int type) {
        // Lengths: row 4, run 7, anything else 3. An unknown type is walked as an item.
        return 1 == type ? 4 : 0 == type ? 7 : 3;
    }

    public final String getString(int id) {
        return (String) this.strings.elementAt(id);
    }

    /** The number of rows. */
    public final int size() {
        int n = 0;
        // The walk steps by record length, so data must be an unbroken run of whole records.
        for (int i = 0; i < this.data.length; i += recordLength(this.data[i])) {
            if (1 == this.data[i]) {
                ++n;
            }
        }
        return n;
    }

    /** The position of the last value of the n-th record of the type, or data.length. */
    public final int findItem(int n, int type) {
        for (int i = 0; i < this.data.length; i += recordLength(this.data[i])) {
            if (type == this.data[i] && 0 == n--) {
                // Example: for a row at i this is i + 3, its line-break flag, which hasLineBreak
                // reads.
                return i + recordLength(type) - 1;
            }
        }
        return this.data.length;
    }

    public final boolean hasLineBreak(int row) {
        int end = this.findItem(row, 1);
        // A missing row gives data.length, so it reads as no break.
        return end < this.data.length && 1 == this.data[end];
    }

    /** The text of all runs, rows joined as laid out, or null when there is none. */
    public final String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.data.length; i += recordLength(this.data[i])) {
            if (0 == this.data[i]) {
                sb.append(this.getString(this.data[i + 1]).substring(this.data[i + 2], this.data[i + 2] + this.data[i + 3]));
            } else if (1 == this.data[i] && 1 == this.data[i + 3]) {
                sb.append('\n');
            }
        }
        // Null rather than "" when there is no text.
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Paints the rows with their top at y and left at x. */
    public final void draw(Font[] fonts, int slot, int y, int x, int selected) {
        Graphics g = Painter.g;
        // Runs before any row record are drawn at y with a row height of 0.
        int rowY = y;
        int rowH = 0;
        for (int i = 0; i < this.data.length; i += recordLength(this.data[i])) {
            switch (this.data[i]) {
                case 1:
                    rowY = y + this.data[i + 1];
                    rowH = this.data[i + 2];
                    break;
                case 0: {
                    Font f = fonts[this.data[i + 5]];
                    g.setFont(f);
                    // Slot 1 uses each run's own colour slot. Any other slot colours every run.
                    Painter.setSlot((byte) (1 == slot ? this.data[i + 4] : slot));
                    int start = this.data[i + 2];
                    // Centred in the row. Example: row 20 high, font 14 high gives an offset of 3.
                    g.drawSubstring(this.getString(this.data[i + 1]), start, this.data[i + 3], x + this.data[i + 6], rowY + (rowH - f.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                default: {
                    Drawable d = (Drawable) this.items.elementAt(this.data[i + 1]);
                    // Items are centred the same way, by their own height.
                    d.paint(g, x + this.data[i + 2], rowY + (rowH - d.height) / 2);
                }
            }
        }
    }
}
