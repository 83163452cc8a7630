/*
 * Lays text runs and icons out row by row as packed int records in one growing array. Each row
 * opens with a kind 1 record (top, height, ended-by-'\n' flag), followed by kind 2 records for
 * icons (item index, x) and kind 0 records for text runs (string index, start, length, color,
 * style, x). getCompiled closes any open row and copies the records into the Line, with the total
 * height in metrics[0] and the widest row in metrics[1].
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Lays out text runs and icons into rows no wider than the given width, breaking at spaces (a
 * row keeps its trailing spaces) and at '\n', and compiles them into a Line.
 */
public final class TextWrapper {
    private final Line line;
    private final Font[] fonts;
    private final int maxWidth;
    /**
     * Holds the records back to back; size is how many ints are used.
     */
    private int[] data = new int[64];
    private int size;
    /**
     * Offset of the open row's header record in data, or -1 when no row is open.
     */
    private int rowStart = -1;
    private int x;
    private int rowHeight;
    private int y;
    private int minHeight;

    public TextWrapper(int id, Font[] fonts, int maxWidth) {
        this.line = new Line(id);
        this.fonts = fonts;
        this.maxWidth = Math.max(maxWidth, 10);
    }

    /** Rows are made at least as high as a touch row. */
    public final void syncMinHeight() {
        // Until this is called minHeight is 0, so rows are only as high as their tallest run or
        // icon.
        this.minHeight = Math.max(Panel.minItemHeight, this.fonts[0].getHeight() + 2);
    }

    private void put(int[] record) {
        if (this.size + record.length > this.data.length) {
            // Doubling plus the record's length means one growth always fits the record: 62 of 64
            // used plus a 7-int run gives a 135-int array.
            int[] bigger = new int[this.data.length * 2 + record.length];
            System.arraycopy(this.data, 0, bigger, 0, this.size);
            this.data = bigger;
        }
        System.arraycopy(record, 0, this.data, this.size, record.length);
        this.size += record.length;
    }

    private void startRow() {
        if (this.rowStart == -1) {
            this.rowStart = this.size;
            this.x = 0;
            this.rowHeight = this.minHeight;
            // The height and break flag are placeholders that endRow fills in when the row closes.
            this.put(new int[] {1, this.y, 0, 0});
        }
    }

    private void endRow(boolean lineBreak) {
        // Opening a row first lets newLine on an empty row still make a row of minHeight.
        this.startRow();
        this.data[this.rowStart + 2] = this.rowHeight;
        this.data[this.rowStart + 3] = lineBreak ? 1 : 0;
        this.y += this.rowHeight;
        this.line.metrics[1] = Math.max(this.line.metrics[1], this.x);
        this.rowStart = -1;
    }

    public final void newLine() {
        this.endRow(true);
    }

    public final void addItem(Drawable item) {
        this.startRow();
        // An icon wraps only when the row already holds something, so an icon wider than maxWidth
        // gets a row of its own.
        if (this.x > 0 && this.x + item.width > this.maxWidth) {
            this.endRow(false);
            this.startRow();
        }
        this.line.items.addElement(item);
        this.put(new int[] {2, this.line.items.size() - 1, this.x});
        this.x += item.width + 1;
        this.rowHeight = Math.max(this.rowHeight, item.height);
    }

    public final void addText(String text, byte color, byte style) {
        if (text == null) {
            return;
        }
        Font f = this.fonts[style];
        int id = this.line.strings.size();
        this.line.strings.addElement(text);
        int start = 0;
        int len = text.length();
        // The second case lets an empty string pass once, adding a zero-length run that gives the
        // row its font height.
        while (start < len || (0 == len && start == 0)) {
            this.startRow();
            this.rowHeight = Math.max(this.rowHeight, f.getHeight());
            int end = start;
            int fit = start;
            int w = this.x;
            while (end < len && text.charAt(end) != '\n') {
                w += f.charWidth(text.charAt(end));
                // Stopping only when end > start keeps at least one character per row, so a
                // character wider than maxWidth cannot stall the loop.
                if (w > this.maxWidth && end > start) {
                    break;
                }
                ++end;
                // fit marks the position just after the last space, so a break there keeps the
                // space on this row.
                if (text.charAt(end - 1) == ' ') {
                    fit = end;
                }
            }
            boolean atBreak = end < len && text.charAt(end) == '\n';
            // With maxWidth 50 and characters 10 wide, "ab cdef" passes 50 at 'e', so end falls
            // back to fit 3: the row gets "ab " and "cdef" starts the next row.
            if (end < len && !atBreak && fit > start) {
                end = fit;
            } else if (end < len && !atBreak && this.x > 0) {
                // the word does not fit after what the row holds: it starts the next row
                this.endRow(false);
                // On the new row x is 0, so a word still too wide is cut where the characters stop
                // fitting.
                continue;
            }
            if (end > start || 0 == len) {
                this.put(new int[] {0, id, start, end - start, color, style, this.x});
                this.x += f.substringWidth(text, start, end - start);
            }
            if (atBreak) {
                this.endRow(true);
                // Skips the '\n' itself, which no run includes.
                start = end + 1;
            } else if (end < len) {
                this.endRow(false);
                start = end;
            } else {
                break;
            }
        }
    }

    public final Line getCompiled() {
        if (this.rowStart != -1) {
            this.endRow(false);
        }
        // Copies only the used ints, not the spare capacity of data.
        this.line.data = new int[this.size];
        System.arraycopy(this.data, 0, this.line.data, 0, this.size);
        this.line.metrics[0] = this.y;
        return this.line;
    }
}
