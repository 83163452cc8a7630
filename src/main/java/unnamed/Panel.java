package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the canvas: soft key labels, commands, keys and pointer events, and the chain back
 * to the screen it was opened from. Commands: 1048592 back (right soft key), 1048593 menu (left
 * soft key), 1048594 select (fire).
 */
public abstract class Panel {
    public static int scrollWidth = 4;
    public static int minItemHeight = 0;
    public static int minHeight = 0;
    public static int minRowHeight = 0;
    public static int minWidth = 40;

    protected String header = "";
    protected int headerHeight;
    protected boolean softKeysShown = true;
    private String leftLabel;
    private String middleLabel;
    private String rightLabel;
    private Panel previous;

    /** The labels of the left soft key, fire and the right soft key. */
    public void setTitle(String left, String middle, String right, boolean unused) {
        this.leftLabel = left;
        this.middleLabel = middle;
        this.rightLabel = right;
        this.repaint();
    }

    public final void setHeader(String caption) {
        this.header = caption;
        this.repaint();
    }

    /**
     * Shows this panel. A panel already in the chain behind the current one is returned to, any
     * other opens on top of the current one.
     */
    public void show() {
        MainCanvas canvas = MainCanvas.getInstance();
        boolean behind = false;
        // Walks the whole chain back from the current panel to see whether this one is already in
        // it.
        for (Panel p = canvas.getCurrent(); p != null; p = p.previous) {
            behind |= p == this;
        }
        if (!behind) {
            // Only a panel not in the chain is linked, so returning to one never makes a loop.
            this.previous = canvas.getCurrent();
        }
        canvas.setCurrent(this);
        // The selection is synced before layout, so layout works from it.
        this.syncSelection();
        this.layout();
    }

    /** Returns to the panel this one was opened from. */
    public void back() {
        Panel p = this.previous;
        // Unlinked first, so the panel can later be opened on top of any other.
        this.previous = null;
        // Only the current panel switches the screen back; onDismiss runs either way.
        if (p != null && MainCanvas.getInstance().getCurrent() == this) {
            MainCanvas.getInstance().setCurrent(p);
            // what changed under this panel is laid out again
            p.layout();
        }
        this.onDismiss();
    }

    public void refresh() {
        this.layout();
        this.repaint();
    }

    public final void repaint() {
        if (MainCanvas.getInstance() != null) {
            MainCanvas.getInstance().repaint();
        }
    }

    public final void sendCommand(int command) {
        this.handleCommand(command);
    }

    /** A popup entry chosen through a CommandListener runs as a command. */
    public void apply(Panel panel, int id) {
        this.sendCommand(id);
    }

    final void keyEvent(int keyCode, int action, int type) {
        if (keyCode == MainCanvas.LEFT_SOFT || keyCode == MainCanvas.RIGHT_SOFT) {
            // Soft keys act only on type 1: left sends menu (1048593), right sends back (1048592).
            if (1 == type) {
                this.sendCommand(keyCode == MainCanvas.LEFT_SOFT ? 1048593 : 1048592);
            }
            return;
        }
        // Type 2 events reach handleKey only when the panel accepts them.
        if (2 == type && !this.isRepeatable()) {
            return;
        }
        this.handleKey(keyCode, action, type);
    }

    final void paint() {
        this.paintList(new Painter());
        // Only the current panel draws the soft key bar.
        if (this.softKeysShown && MainCanvas.getInstance().getCurrent() == this) {
            int h = MainCanvas.getBarHeight();
            int top = MainCanvas.getHeight() - h;
            int w = MainCanvas.getWidth();
            Painter.resetClip();
            Painter.fillRectColor(0, top, w, h, (byte) 7);
            Painter.setFont(Painter.font);
            Painter.setSlot((byte) 1);
            Painter.drawString(label(this.leftLabel), 2, top + 2, Graphics.TOP | Graphics.LEFT);
            Painter.drawString(label(this.middleLabel), w / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
            Painter.drawString(label(this.rightLabel), w - 2, top + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private static String label(String key) {
        // A null key stays null, and drawString then leaves that place empty.
        return key == null ? null : Strings.get(key);
    }

    /** Paints what lies under a popup: the panel it was opened from. */
    protected final void paintBackground(Painter painter) {
        if (this.previous != null) {
            this.previous.paintList(painter);
            // The clip left by the panel underneath is cleared before the popup draws.
            Painter.resetClip();
        }
    }

    protected abstract void paintList(Painter painter);

    protected void handleCommand(int command) {
    }

    protected void handleKey(int keyCode, int action, int type) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y, int startY) {
    }

    protected void pointerReleased(int x, int y, boolean moved) {
    }

    /** A pointer move across the panel: the current point first, then the start point. */
    void swipe(int x, int y, int startX, int startY) {
    }

    protected void layout() {
    }

    protected void syncSelection() {
    }

    protected void onDismiss() {
    }

    protected boolean isRepeatable() {
        return true;
    }

    protected int[] getScrollBounds() {
        return null;
    }
}
