/*
 * Shows a centered pop-up list of menu entries from an EntryList, with optional icons, separator
 * rows (entries whose label is null) and a scroll bar when there are more entries than visible
 * rows. layout() measures fonts and icons to fix row height, widths, visible row count and origin,
 * then passes the current index through selectIndex so topIndex fits the new sizes; paintList and
 * every hit test read those fields, so layout must run before painting or handling pointers. Keys,
 * commands and pointer events change selectedIndex through selectIndex and setSelected, and
 * choosing a row hands the entry id to the list's selectEntry. Dragging reuses the canvas-wide
 * ScrollState offset recorded on press to move topIndex.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionList extends Panel {

    // Navigation state
    private EntryList items;
    /**
     * Index of the first drawn entry; clampTopIndex keeps it within 0..size-visibleRows, and
     * selectIndex sets it so the cursor stays in view.
     */
    private int topIndex;
    /**
     * A position in items.entries, not an entry id; setSelected maps ids back to positions through
     * indexOfId.
     */
    private int selectedIndex;

    // Layout fields (computed by layout())
    private int originX;
    private int originY;
    /**
     * Outer box width, which includes the scroll bar column when one is shown; width below covers
     * only the row area.
     */
    private int boxWidth;
    /**
     * Pixel height of the row area, capped at the available height minus 10.
     */
    private int height;
    private int rowHeight;
    private int width;
    private int labelWidth;
    /**
     * Number of rows drawn at once, never more than the entry count.
     */
    private int visibleRows;

    /**
     * Places the scroll bar just right of the row area, as tall as the visible rows plus a border
     * pixel, and writes topIndex into slot 6 of the returned array; a null result is returned
     * unchanged.
     */
    protected final int[] getScrollBounds() {
        int n = this.visibleRows;
        int[] bounds = Painter.scrollBounds(
                this.originX + this.width, this.originY,
                scrollWidth + 1, this.rowHeight * n + 1,
                n, this.items.entries.size());
        if (bounds != null) {
            bounds[6] = this.topIndex;
        }
        return bounds;
    }

    /**
     * Walks down from topIndex subtracting one row per entry; e.g. rowHeight 20, topIndex 3, relY
     * 45 goes 45→25→5 and returns 5. It returns -1 only when relY lies below the last entry.
     */
    private int rowAt(int relY) {
        int count = this.items.entries.size();
        for (int i = this.topIndex; i < count; ++i) {
            if (relY < this.rowHeight) {
                return i;
            }
            relY -= this.rowHeight;
        }
        return -1;
    }

    /**
     * Horizontally covers the scroll bar column too when it is shown; vertically covers only the
     * visible rows.
     */
    private boolean isInside(int px, int py) {
        int lx = px - this.originX;
        int ly = py - this.originY;
        int totalH = this.visibleRows * this.rowHeight;
        return lx >= 0 && lx < this.getScrollAdjustedWidth() && ly >= 0 && ly < totalH;
    }

    /**
     * Only tests the right edge, because callers check isInside first; true means the point is
     * left of the scroll bar column.
     */
    private boolean isInColumn(int px) {
        return px - this.originX < this.width;
    }

    protected final void pointerPressed(int px, int py) {
        if (!this.isInside(px, py)) {
            return;
        }
        int relY = py - this.originY;
        ScrollState scroll = MainCanvas.getInstance().scrollState;
        if (this.isInColumn(px)) {
            // Stores the current scroll position in pixels so pointerDragged measures the drag
            // from this base.
            scroll.offset = this.topIndex * this.rowHeight;
            int idx = this.rowAt(relY);
            if (-1 != idx) {
                // Pressing only moves the highlight; the entry is reported on release.
                this.setSelected(this.items.getEntryId(this.clampIndex(idx, 0)));
            }
        }
    }

    /**
     * When all entries fit, size-visibleRows is zero or negative, so the result is 0. Repaints
     * only if topIndex actually changed.
     */
    private void clampTopIndex(int index) {
        int prev = this.topIndex;
        this.topIndex = Math.max(0, Math.min(index, this.items.entries.size() - this.visibleRows));
        if (this.topIndex != prev) {
            this.repaint();
        }
    }

    protected final void setTopIndex(int index) {
        this.clampTopIndex(index);
    }

    protected final int getTopIndex() {
        return this.topIndex;
    }

    protected final void pointerDragged(int px, int py, int prevY) {
        if (!this.isInside(px, py) || !this.isInColumn(px)) {
            return;
        }
        ScrollState scroll = MainCanvas.getInstance().scrollState;
        // Converts the pixel base plus the distance moved from prevY to py into a row index,
        // rounding to the nearest row by adding half a row; e.g. offset 40, prevY 100, py 85,
        // rowHeight 20: (40+15+10)/20 = 3.
        int target = (scroll.offset + prevY - py + this.rowHeight / 2) / this.rowHeight;
        this.clampTopIndex(target);
    }

    protected final void pointerReleased(int px, int py, boolean isSwipe) {
        // Releasing outside the box dismisses the list.
        if (!this.isInside(px, py)) {
            this.back();
            return;
        }
        if (this.isInColumn(px)) {
            int idx = this.rowAt(py - this.originY);
            if (-1 != idx) {
                this.setSelected(this.items.getEntryId(this.clampIndex(idx, 0)));
                // Reports the released row's id to the list, unlike a press, which only
                // highlights.
                this.fireSelect(this.items.getEntry(idx).id);
            }
        }
    }

    // ----------------------------------------------------------------
    //  Construction
    // ----------------------------------------------------------------

    public OptionList(EntryList source) {
        this.items = source;
        this.setTitle("q6", "q6", "T1", false);
    }

    private int getScrollAdjustedWidth() {
        // Same condition paintList uses to decide whether to draw the scroll bar.
        return this.items.entries.size() > this.visibleRows
                ? this.width + scrollWidth
                : this.width;
    }

    /**
     * Resets the cursor to the list's default position; layout later passes it through
     * selectIndex, which clamps it and scrolls it into view.
     */
    protected final void syncSelection() {
        this.selectedIndex = this.items.defaultIndex;
    }

    /**
     * Math.max runs last, so lo wins if hi is below lo.
     */
    private static int clamp(int value, int lo, int hi) {
        return Math.max(lo, Math.min(value, hi));
    }

    // ----------------------------------------------------------------
    //  Layout computation
    // ----------------------------------------------------------------

    protected final void layout() {
        // Height left after the bar, used for vertical fit and placement.
        int availH = MainCanvas.getHeight() - MainCanvas.getBarHeight();
        int screenW = MainCanvas.getWidth();
        // Row height starts from the active font, preferring the custom one, and grows for taller
        // icons below.
        if (Painter.customFont != null) {
            this.rowHeight = Painter.customFont.getHeight();
        } else {
            this.rowHeight = Painter.font.getHeight();
        }
        this.labelWidth = 0;
        int maxTextW = 0;
        int count = this.items.entries.size();
        for (int i = 0; i < count; ++i) {
            MenuEntry entry = this.items.getEntry(i);
            // Separator entries count toward neither icon size nor text width.
            if (entry.label != null) {
                Drawable icon = entry.icon;
                if (icon != null) {
                    this.rowHeight = Math.max(this.rowHeight, icon.height);
                    this.labelWidth = Math.max(this.labelWidth, icon.width);
                }
                if (Painter.customFont != null) {
                    maxTextW = Math.max(maxTextW, Painter.customFont.stringWidth(entry.label));
                } else {
                    maxTextW = Math.max(maxTextW, Painter.font.stringWidth(entry.label));
                }
            }
        }
        // Text area is at least two fifths of the screen width; e.g. a 240-pixel screen gives at
        // least 96.
        int contentW = Math.max(MainCanvas.getWidth() * 2 / 5, maxTextW);
        // One pixel of spacing is added, then minRowHeight is enforced.
        this.rowHeight = Math.max(this.rowHeight + 1, minRowHeight);
        if (this.labelWidth > 0) {
            // When any icon exists, the icon column is at least one row height wide.
            this.labelWidth = Math.max(this.labelWidth, this.rowHeight);
        }
        // Text width plus icon column plus a 2-pixel gap and 4 pixels of padding, bounded by
        // minWidth and by the screen width less margins and the scroll bar column.
        this.width = clamp(contentW + this.labelWidth + 2 + 4,
                minWidth, MainCanvas.getWidth() - (6 + scrollWidth + 4));
        this.height = Math.min(availH - 10, this.rowHeight * this.items.entries.size());
        // E.g. availH 300, rowHeight 20, 30 entries: height = min(290, 600) = 290 and visibleRows
        // = min(14, 30) = 14.
        this.visibleRows = Math.min(this.height / this.rowHeight, this.items.entries.size());
        this.boxWidth = clamp(this.getScrollAdjustedWidth(),
                screenW / 3, screenW - 4 - 10);
        // Centered horizontally; placed one third of the way down the free vertical space.
        this.originX = (screenW - this.boxWidth) / 2;
        this.originY = (availH - this.height) / 3;
        // Re-applies the selection so topIndex is valid for the new visibleRows.
        this.selectIndex(this.selectedIndex);
    }

    // ----------------------------------------------------------------
    //  Public API
    // ----------------------------------------------------------------

    public final void refresh() {
        this.layout();
        this.repaint();
    }

    /**
     * Swaps the model without recomputing sizes or topIndex; refresh() does both.
     */
    public final void setModel(EntryList model) {
        this.items = model;
    }

    private int getSelectedValue() {
        return this.items.getEntryId(this.selectedIndex);
    }

    /**
     * Compares ids, so selecting the id already selected changes nothing and does not repaint.
     */
    private void setSelected(int id) {
        if (this.getSelectedValue() != id) {
            this.selectedIndex = this.items.indexOfId(id);
            this.repaint();
        }
    }

    protected final void paintList(Painter painter) {
        boolean hasScrollbar = this.items.entries.size() > this.visibleRows;
        // Extra pixel leaves room for the bottom border line.
        int totalListH = this.rowHeight * this.visibleRows + 1;
        int selected = this.selectedIndex;
        int baseY = this.originY;
        int baseX = this.originX;

        this.paintBackground(painter);

        // Background box
        if (Painter.colorDisplay) {
            // Color screens get a gradient from a lighter to a darker shade of slot 29; others get
            // a solid fill.
            int bg = Painter.getColorSlot((byte) 29);
            Painter.fillGradient(Painter.blend(bg, 48), Painter.blend(bg, -32),
                    baseX, baseY, this.boxWidth, totalListH);
        } else {
            Painter.fillRectColor(baseX, baseY, this.boxWidth, totalListH, (byte) 29);
        }
        Painter.drawRectColor(baseX, baseY, this.boxWidth, totalListH, (byte) 30);
        Painter.setClip(baseX, baseY, this.boxWidth + 1, totalListH + 1);

        if (hasScrollbar) {
            Painter.drawScrollBar(this.getScrollBounds(), (byte) 29, (byte) 30);
        }

        // Center the icon in the label column
        int iconCenterX = baseX + 2 + this.labelWidth / 2;
        int iconCenterY = baseY + 1 + (this.rowHeight - 1) / 2;
        int textX = baseX + 2 + this.labelWidth + 2;
        int textCenterY;
        if (Painter.customFont != null) {
            textCenterY = baseY + 1 + (this.rowHeight - 1) / 2 - Painter.customFont.getHeight() / 2;
        } else {
            textCenterY = baseY + 1 + (this.rowHeight - 1) / 2 - Painter.font.getHeight() / 2;
            Painter.setFont(Painter.font);
        }
        int remaining = visibleRows;
        // Matches the icon column, gap and padding added to the text width in layout.
        int textWidth = this.width - (this.labelWidth + 2 + 4);
        int rowY = baseY;
        int row = this.topIndex;
        // Draws exactly visibleRows rows, starting at topIndex.
        while (remaining > 0) {
            // Clip to the row
            Painter.setClip(baseX, rowY, this.width + 1, this.rowHeight + 1);

            // Highlight selected row
            if (selected == row) {
                Painter.setSlot((byte) 32);
                int hl = Painter.getColorSlot((byte) 32);
                Painter.fillGradient(hl, Painter.blend(hl, -32),
                        baseX, rowY, this.width - 1, this.rowHeight);
                Painter.setSlot((byte) 33);
                Painter.drawRect(baseX, rowY, this.width - 1, this.rowHeight);
            }

            MenuEntry entry = this.items.getEntry(row);
            Painter.drawImage(entry.icon, iconCenterX, iconCenterY);
            // Clips the label to the text column so long labels are cut off before the row edge.
            Painter.setClip(textX, rowY + 1 - 1, textWidth, this.rowHeight - 1 + 2);

            // A null label draws a two-line separator instead of text.
            if (entry.label == null) {
                // Separator
                int lineY = rowY + this.rowHeight / 2;
                Painter.setSlot((byte) 30);
                Painter.drawLine(baseX + 2, lineY, baseX + this.width - 4, lineY);
                Painter.drawLine(baseX + 3, lineY + 1, baseX + this.width - 3, lineY + 1);
            } else if (selected == row) {
                Painter.setSlot((byte) 34);
                Painter.drawString(entry.label, textX, textCenterY, Graphics.TOP | Graphics.LEFT);
            } else {
                Painter.setSlot((byte) 31);
                Painter.drawString(entry.label, textX, textCenterY, Graphics.TOP | Graphics.LEFT);
            }

            rowY += this.rowHeight;
            iconCenterY += this.rowHeight;
            textCenterY += this.rowHeight;
            ++row;
            --remaining;
        }
    }

    /**
     * Adds offset and bounds the result to 0..size-1; with an empty list min gives -1 and max
     * lifts it to 0.
     */
    private int clampIndex(int index, int offset) {
        return Math.max(
                Math.min(index + offset, this.items.entries.size() - 1), 0);
    }

    /**
     * Keeps one row visible above and one below the cursor when scrolling. E.g. 30 entries, 10
     * visible, topIndex 0, select 15: desired = max(0, 15-8) = 7, the last-page limit is 20, the
     * cursor limit is 14, so topIndex = 7 and rows 7..16 show. Moving to 6 from there gives min(7,
     * 20, 5) = 5.
     */
    private void selectIndex(int index) {
        this.setSelected(this.items.getEntryId(this.clampIndex(index, 0)));
        int count = this.items.entries.size();
        boolean needsScroll = count > this.visibleRows;
        if (needsScroll) {
            int desired = Math.max(this.topIndex, this.clampIndex(this.selectedIndex, 2 - this.visibleRows));
            this.topIndex = Math.min(
                    Math.min(desired, this.clampIndex(count, -this.visibleRows)),
                    this.clampIndex(this.selectedIndex, -1));
        } else {
            this.topIndex = 0;
        }
        this.repaint();
    }

    protected final void handleCommand(int command) {
        switch (command) {
            // Closes the list without reporting an entry.
            case 1048592:
                this.back();
                return;
            case 1048594:
                // Reports the highlighted entry's id to the list.
                this.fireSelect(this.getSelectedValue());
                return;
            default:
        }
    }

    protected final boolean isRepeatable() {
        return false;
    }

    protected final void handleKey(int keyCode, int action, int keyType) {
        // Events of key type 3 are ignored.
        if (3 == keyType) {
            return;
        }
        int count = this.items.entries.size();
        switch (action) {
            case 1048587:
            case 1048588: {
                boolean forward = 1048588 == action;
                // Wraps around: backward adds count-1 before the modulo, so with 5 entries
                // position 0 goes to 4.
                this.selectIndex((this.selectedIndex + (forward ? 1 : count - 1)) % this.items.entries.size());
                return;
            }
            default:
                // The number keys and the action keys below act only on key type 1.
                if (1 != keyType) {
                    return;
                }
                switch (keyCode) {
                    case Canvas.KEY_NUM1:
                        this.selectIndex(0);
                        return;
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM9: {
                        // KEY_NUM3 pages up and KEY_NUM9 pages down by one screen; selectIndex
                        // clamps the result to the list ends.
                        int step = this.visibleRows;
                        if (Canvas.KEY_NUM3 == keyCode) {
                            step = -step;
                        }
                        this.selectIndex(this.selectedIndex + step);
                        return;
                    }
                    case Canvas.KEY_NUM7:
                        this.selectIndex(count - 1);
                        return;
                    case 1048578:
                        this.back();
                        return;
                    default:
                }
                // Action keys
                switch (action) {
                    // Action keys become commands through sendCommand, so they reach handleCommand
                    // like any other command.
                    case 1048585:
                    case 1048589:
                        this.sendCommand(1048594);
                        return;
                    case 1048586:
                        this.sendCommand(1048592);
                        return;
                    default:
                }
        }
    }

    private void fireSelect(int entryId) {
        // Passes this list as the source of the selection.
        this.items.selectEntry(this, entryId);
    }
}
