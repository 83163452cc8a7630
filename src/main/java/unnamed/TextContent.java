/*
 * Collects wrapped text lines for a text view: each add method builds a TextWrapper as wide as the
 * canvas content width less the scroll bar, fills it with styled text or drawables, and stores its
 * compiled Line. A pending title is written once, as a bold line, before the first key-value pair
 * or labeled item that is actually added, and then cleared. getText and getLineText read the lines
 * back for copying.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextContent {
    public final Vector lines = new Vector();
    Font[] fonts = Painter.fonts;
    public String title = null;

    public final void addLine(TextWrapper line) {
        // Only the compiled line is kept; later changes to the wrapper are not stored.
        this.lines.addElement(line.getCompiled());
    }

    protected final Line getLine(int idx) {
        return (Line) this.lines.elementAt(idx);
    }

    public final TextWrapper createLine(int cfgId) {
        // Leaves 3 pixels of padding beside the scroll bar.
        int maxWidth = MainCanvas.getInstance().getContentWidth() - Panel.scrollWidth - 3;
        return new TextWrapper(cfgId, this.fonts, maxWidth);
    }

    /**
     * Returns -1 for any index outside the stored lines, so callers can use it as a bounds check.
     */
    public final int getLineId(int idx) {
        if (this.lines.size() <= idx || idx < 0) {
            return -1;
        }
        return this.getLine(idx).id;
    }

    /**
     * Joins the non-null line texts with newlines and trims the result; returns null when nothing
     * but whitespace is left.
     */
    protected final String getText() {
        StringBuffer sb = new StringBuffer();
        int n = this.lines.size();
        for (int i = 0; i < n; ++i) {
            String text;
            if ((text = this.getLine(i).getText()) != null) {
                sb.append(text).append("\n");
            }
        }
        String assembled;
        if (0 == (assembled = sb.toString().trim()).length()) {
            return null;
        }
        return assembled;
    }

    public final String getLineText(int idx) {
        if (-1 == this.getLineId(idx)) {
            return null;
        }
        return this.getLine(idx).getText();
    }

    public final void clear() {
        this.lines.removeAllElements();
        this.title = null;
    }

    public final void addTextLine(int cfgId, String text, boolean bold) {
        // Style byte 1 is bold, 0 is plain.
        int fontStyle = bold ? 1 : 0;
        TextWrapper line;
        (line = this.createLine(cfgId)).syncMinHeight();
        line.addText(text, (byte) 1, (byte) fontStyle);
        this.addLine(line);
    }

    public final void addText(String text) {
        TextWrapper line;
        (line = this.createLine(-1)).addText(text, (byte) 1, (byte) 0);
        this.addLine(line);
    }

    public final void addKeyValue(String key, String value) {
        // Empty values add nothing, and the pending title also stays unwritten until some pair is
        // added.
        if (!StringUtil.isEmpty(value)) {
            this.addTitleLine();
            TextWrapper line;
            (line = this.createLine(1)).addText(new StringBuffer().append(Strings.get(key)).append(": ").toString(), (byte) 1, (byte) 0);
            line.addText(value, (byte) 4, (byte) 0);
            this.addLine(line);
        }
    }

    public final void addLabeledItem(String label, Drawable item) {
        if (item != null) {
            this.addTitleLine();
            TextWrapper line = this.createLine(1);
            if (!StringUtil.isEmpty(label)) {
                line.addText(new StringBuffer().append(Strings.get(label)).append(": ").toString(), (byte) 1, (byte) 0);
            }
            line.addItem(item);
            this.addLine(line);
        }
    }

    private void addTitleLine() {
        if (this.title != null) {
            TextWrapper line;
            (line = this.createLine(-1)).addText(Strings.get(this.title), (byte) 1, (byte) 1);
            this.addLine(line);
            this.title = null;
        }
    }
}
