/*
 * Shows a fixed list of ten smiley texts as Screen rows, each one font height plus six pixels
 * high. The select command hands this list and the selected row to the keyboard, then goes back;
 * the other handled command only goes back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The smiley chooser: a list of smiley texts. Choosing one hands it to the keyboard
 * (VirtualKeyboard.apply reads getText) and returns to the chat.
 */
public final class SmileyList extends Screen {
    private static final String[] smileys = {":)", ":(", ";)", ":D", ":P", ":O", ":-*", "8-)", ":'(", ":-/"};
    private final VirtualKeyboard keyboard;

    public SmileyList(VirtualKeyboard keyboard) {
        super(":)");
        this.keyboard = keyboard;
        // Sets the title again over the one the Screen constructor set, with an empty first part.
        this.setTitle(null, null, "T1", false);
    }

    protected int getItemCount() {
        return smileys.length;
    }

    protected int getItemHeight(int index) {
        // The six extra pixels give three above and three below the text, which paintItem draws at
        // y + 3.
        return Painter.font.getHeight() + 6;
    }

    protected void paintItem(int index, int x, int y, int width, int height, int left, int selected) {
        Painter.drawString(smileys[index], x + left, y + 3, Graphics.TOP | Graphics.LEFT);
    }

    protected void handleCommand(int command) {
        if (1048594 == command) {
            // The keyboard gets this list, so it can read the chosen text through getText, which
            // uses the same selectedIndex.
            this.keyboard.apply(this, this.selectedIndex);
            this.back();
        } else if (1048592 == command) {
            this.back();
        }
    }

    /**
     * Indexes smileys by the selection, so it needs selectedIndex in 0..9; clearSelection's -1 is
     * outside that range.
     */
    public final String getText() {
        return smileys[this.selectedIndex];
    }
}
