package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrolling list of rows under a caption bar. Subclasses give the row count and heights and
 * paint each row; the list moves the selection with the keys and the pointer.
 */
public abstract class Screen extends Panel {
    protected Font[] fonts = Painter.fonts;
    /** Row and header images for a phone without fonts. */
    protected Image[] icons = new Image[2];
    protected int selectedIndex = 0;
    /** Set while the rows are rebuilt: nothing is painted until updateView. */
    protected boolean rebuilding;
    private int scrollOffset;
    private int pressedRow = -1;
    private int pressOffset;

    public Screen(String caption) {
        this.header = caption;
        this.setTitle("55", null, "T1", false);
    }

    protected abstract int getItemCount();

    protected abstract int getItemHeight(int index);

    /**
     * Paints a row: its index, 0, its top, the row width and height, the left margin and 1 when
     * it is the selected row.
     */
    protected abstract void paintItem(int index, int x, int y, int width, int height, int left, int selected);

    /** Opens a popup menu for the list, if there is one. */
    public static void show(EntryList list) {
        if (list != null) {
            new OptionList(list).show();
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.scrollToSelection();
        this.repaint();
    }

    public final void clearSelection() {
        // With -1 no row is highlighted, and the keys move on from row 0.
        this.selectedIndex = -1;
        this.repaint();
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final void setScrollOffset(int offset) {
        int prev = this.scrollOffset;
        // The max with 0 comes last, so content shorter than the view pins the offset at 0. For
        // example, content 300 and view 200 allow 0 to 100, while content 150 always gives 0.
        this.scrollOffset = Math.max(0, Math.min(offset, this.contentHeight() - this.viewHeight()));
        if (prev != this.scrollOffset) {
            this.onScrolled(prev);
        }
    }

    public final void beginUpdate() {
        this.rebuilding = true;
    }

    /** Ends a rebuild: keeps the selection in range and on screen and repaints. */
    public final void updateView() {
        this.rebuilding = false;
        // An empty list leaves the selection at 0, not -1, and a cleared selection (-1) stays
        // cleared.
        if (this.selectedIndex >= this.getItemCount()) {
            this.selectedIndex = Math.max(0, this.getItemCount() - 1);
        }
        // Re-clamps the kept offset, since the rebuild may have made the content shorter.
        this.setScrollOffset(this.scrollOffset);
        // This runs after the clamp so the selected row is brought into the final range.
        this.scrollToSelection();
        this.repaint();
    }

    /** Rebuilds pending changes, then the view. */
    public final void update() {
        this.processPendingUpdates();
        this.updateView();
    }

    public final void pause() {
        this.beginUpdate();
    }

    public final void resume() {
        this.updateView();
        this.show();
    }

    protected void processPendingUpdates() {
    }

    protected void onScrolled(int prevOffset) {
    }

    /** A horizontal or vertical swipe: the current point, then the start point. */
    protected void handleSwipe(int x, int y, int startX, int startY) {
    }

    /** Paints the caption bar's own icons, from Painter.cursorX in a bar Painter.captionHeight high. */
    protected void paintSections() {
    }

    protected int getMaxWidth() {
        return MainCanvas.getWidth();
    }

    final void swipe(int x, int y, int startX, int startY) {
        this.handleSwipe(x, y, startX, startY);
    }

    private int barHeight() {
        // With no header the bar is 0 high, else the font height plus 2, but never less than
        // headerHeight.
        int h = StringUtil.isEmpty(this.header) ? 0 : Painter.font.getHeight() + 2;
        return Math.max(this.headerHeight, h);
    }

    private int viewHeight() {
        // The rows get the screen less the caption bar, and less the soft-key bar while it is
        // shown.
        return MainCanvas.getHeight() - this.barHeight() - (this.softKeysShown ? MainCanvas.getBarHeight() : 0);
    }

    private int contentHeight() {
        int h = 0;
        // Sums every row height on each call, so its cost grows with the row count.
        for (int i = this.getItemCount() - 1; i >= 0; --i) {
            h += this.getItemHeight(i);
        }
        return h;
    }

    private int rowTop(int index) {
        int y = 0;
        for (int i = 0; i < index; ++i) {
            y += this.getItemHeight(i);
        }
        return y;
    }

    private int rowAt(int y) {
        // y is a screen coordinate. Rows are laid from the bar's bottom, moved up by the scroll
        // offset, and -1 means no row spans y.
        int top = this.barHeight() - this.scrollOffset;
        int count = this.getItemCount();
        for (int i = 0; i < count; ++i) {
            int h = this.getItemHeight(i);
            if (y >= top && y < top + h) {
                return i;
            }
            top += h;
        }
        return -1;
    }

    private void scrollToSelection() {
        // Nothing scrolls while the selection is cleared or beyond the rows.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.getItemCount()) {
            return;
        }
        int top = this.rowTop(this.selectedIndex);
        int h = this.getItemHeight(this.selectedIndex);
        // A row above the view is brought to its top, and one below is brought to its bottom. For
        // example, with view 100, a row at 180 of height 20 gives offset 100.
        if (top < this.scrollOffset) {
            this.setScrollOffset(top);
        } else if (top + h > this.scrollOffset + this.viewHeight()) {
            this.setScrollOffset(top + h - this.viewHeight());
        }
    }

    /** Up and down move the selection, wrapping at the ends; fire selects. */
    protected void handleKey(int keyCode, int action, int type) {
        int count = this.getItemCount();
        if (3 == type) {
            return;
        }
        if ((1048587 == action || 1048588 == action) && count > 0) {
            // A step of count - 1 is one row back modulo count. For example, with 5 rows, up from
            // row 0 gives (0 + 4) % 5 = 4. A cleared selection counts as row 0, so down gives row
            // 1.
            int step = 1048588 == action ? 1 : count - 1;
            this.setSelectedIndex((Math.max(this.selectedIndex, 0) + step) % count);
        } else if (1048589 == action && 1 == type) {
            this.sendCommand(1048594);
        }
    }

    protected void pointerPressed(int x, int y) {
        this.pressedRow = this.rowAt(y);
        // The offset at the press is kept so a drag scrolls relative to it.
        this.pressOffset = this.scrollOffset;
        if (this.pressedRow != -1) {
            this.setSelectedIndex(this.pressedRow);
        }
    }

    protected void pointerDragged(int x, int y, int startY) {
        // Dragging up scrolls down. For example, press offset 40, start 100 and now 70 give offset
        // 70.
        this.setScrollOffset(this.pressOffset + startY - y);
        this.repaint();
    }

    /** A tap on a row selects it; a tap on the selected row once more acts on it. */
    protected void pointerReleased(int x, int y, boolean moved) {
        // The press has already selected the row. The command is sent only when the pointer did
        // not move and is released over that same row.
        if (!moved && this.pressedRow != -1 && this.rowAt(y) == this.pressedRow) {
            this.sendCommand(1048594);
        }
        this.pressedRow = -1;
    }

    protected void paintList(Painter painter) {
        // During a rebuild the row count and heights may not agree, so nothing is drawn.
        if (this.rebuilding) {
            return;
        }
        int w = MainCanvas.getWidth();
        int bar = this.barHeight();
        int view = this.viewHeight();
        Painter.resetClip();
        Painter.fillRectColor(0, 0, w, MainCanvas.getHeight(), (byte) 2);
        if (bar > 0) {
            Painter.fillRectColor(0, 0, w, bar, (byte) 3);
            Painter.setSlot((byte) 9);
            Painter.setFont(Painter.font);
            Painter.drawString(this.header, 2, 1, Graphics.TOP | Graphics.LEFT);
            Painter.captionHeight = bar;
            // Section icons start 6 px past the caption text, or at 2 when there is none.
            Painter.cursorX = StringUtil.isEmpty(this.header) ? 2 : Painter.font.stringWidth(this.header) + 6;
            this.paintSections();
        }
        // Rows stop short of the scroll bar, leaving 1 px more.
        int rowWidth = Math.min(this.getMaxWidth(), w - scrollWidth - 1);
        int y = bar - this.scrollOffset;
        int count = this.getItemCount();
        // The loop stops once a row's top reaches the bottom of the view.
        for (int i = 0; i < count && y < bar + view; ++i) {
            int h = this.getItemHeight(i);
            // Rows wholly above the bar only move y on.
            if (y + h > bar) {
                // The clip keeps a partly shown row off the caption bar.
                Painter.setClip(0, Math.max(y, bar), w, Math.min(h, bar + view - y));
                if (i == this.selectedIndex) {
                    Painter.fillRectColor(0, y, rowWidth, h, (byte) 6);
                }
                Painter.setSlot((byte) 1);
                Painter.setFont(Painter.font);
                this.paintItem(i, 0, y, rowWidth, h, 2, i == this.selectedIndex ? 1 : 0);
            }
            y += h;
        }
        Painter.resetClip();
        int total = this.contentHeight();
        // The scroll bar is drawn only when the rows are taller than the view.
        if (total > view) {
            int[] b = Painter.scrollBounds(w - scrollWidth, bar, scrollWidth, view, view, total);
            b[6] = this.scrollOffset;
            Painter.drawScrollBar(b, (byte) 7, (byte) 30);
        }
    }
}
