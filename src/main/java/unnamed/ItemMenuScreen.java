/*
 * Shows a scrollable list of rows built from the sections in an ItemList, listing only the active
 * section, and routes key presses, commands and horizontal swipes to switch section, toggle nodes
 * or open rows through the handler Session. Changes only mark the screen dirty;
 * processPendingUpdates later re-sorts queued categories, rebuilds the row list into one of two
 * alternating vectors, puts the selection back on the same row object and recomputes row height
 * and mark size. paintItem draws each row by its type: ItemEntry rows with a progress bar,
 * selectable nodes with a state mark, and Choice rows as one line or, with showHeader, as a name
 * line over a label line. The static flags from loadFlags choose between the category-grouped
 * legacy layout and a flat list of choices.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemMenuScreen extends Screen {


    /**
     * Extra indent for choice rows in legacy mode: a quarter of the current font height, at least
     * 2 pixels; set by updateRowMetrics.
     */
    private int scrollStep;
    /**
     * Side of the selection mark: half the row height, at least 7, forced odd; also part of the
     * text indent when no icon set exists.
     */
    private int markSize;

    /**
     * Rows now shown; processPendingUpdates replaces the whole vector with one of the snapshot
     * buffers, and the screen's item indices point into it.
     */
    private Vector visibleItems = new Vector();
    /**
     * Row to reselect after the next rebuild; it wins over the row at the old selected index and
     * is cleared once read.
     */
    private Session pendingSelection = null;
    /**
     * Set by any change; processPendingUpdates does nothing until it is true and clears it before
     * rebuilding.
     */
    public boolean dirty = false;

    private ItemList sections;
    /**
     * Index of the one section whose rows are listed; section switching wraps it between 0 and
     * sections.count - 1.
     */
    private int activeSection = 0;

    /**
     * Categories waiting to be re-sorted, each at most once; drained at the next rebuild.
     */
    private Vector pendingUpdates = new Vector();
    /**
     * Two row vectors used in turn: a rebuild fills one while visibleItems still refers to the
     * other, then empties the old one.
     */
    private Vector[] snapshotBuffers = new Vector[]{new Vector(), new Vector()};
    private int bufferIndex = 0;

    /**
     * Choice kept in the list even when it is disabled and the option filter would hide it.
     */
    private Session focusedItem = null;
    private Session handler;

    private static boolean legacyMode;
    private static boolean altSort;
    private static boolean showHeader;

    /**
     * Height returned for every row; zero until the first rebuild computes it.
     */
    private int contentHeight = 0;
    /**
     * Reused for every row: cleared, then filled by the row's fillSlots and fillAltSlots, five
     * left icon slots and one right.
     */
    private Drawable[] leftIcons = new Drawable[5];
    private Drawable[] rightIcons = new Drawable[1];

    public final ItemList getSections() {
        return sections;
    }

    /**
     * All rows share one height, so the viewport height is not used.
     */
    protected final int getItemHeight(int viewportH) {
        return contentHeight;
    }

    protected final int getItemCount() {
        return visibleItems.size();
    }
    public final void setHandler(Session handler) {
        this.handler = handler;
    }

    public ItemMenuScreen() {
        super("");
        sections = new ItemList();
        // Sets scrollStep before the first rebuild.
        updateRowMetrics();
    }

    protected final void initMenu() {
        setTitle("55", "r2", "r2", false);
        fonts = Painter.fonts;
        // Forces a full rebuild at the next processPendingUpdates.
        dirty = true;
    }

    public final void markDirty() {
        dirty = true;
    }

    public final void invalidate() {
        dirty = true;
    }

    /**
     * Marks the screen dirty, then calls update so the change is shown.
     */
    private void requestRedraw() {
        markDirty();
        update();
    }

    protected final void refreshIfDirty() {
        if (dirty) {
            update();
        }
    }

    public final void addPendingUpdate(Category category) {
        // Lists.indexOf finds the category by linear search, which keeps duplicates out of the
        // queue.
        if (-1 == Lists.indexOf(pendingUpdates, category)) {
            pendingUpdates.addElement(category);
        }
    }

    protected final void processPendingUpdates() {
        int i;
        // While the screen is clean, queued sorts wait as well.
        if(dirty) {
            while (!pendingUpdates.isEmpty()) {
                Category cat = (Category) pendingUpdates.firstElement();
                pendingUpdates.removeElementAt(0);

            	// In legacy mode the category sorts and refreshes its own children; otherwise the
            	// flat choice list of the first section whose categories hold it is sorted
            	// instead.
            	if (legacyMode) {
                cat.sortChildren();
                cat.refresh();
            	} else {
                	i = 0;
            		while (true) {
                	    if (i < this.sections.count) {
                	        ChannelList list = this.sections.items[i];
                	        if (-1 == Lists.indexOf(list.categories, cat)) {
                	            i++;
                	        } else {
                	            Lists.sort(list.choices);
                	            break;
                	        }
                	    } else {
                	        // A category found in no section falls back to sorting section 0's
                	        // choices.
                	        Lists.sort(this.sections.items[0].choices);
                	        break;
                	    }
                	}
            	}
            }

        	// Cleared before the rebuild, so a change made while it runs sets dirty again and
        	// brings another rebuild.
        	this.dirty = false;

            try {
                updateRowMetrics();

                // An explicit pending selection wins; without one, the row at the current index is
                // remembered so it can be found again after rows move.
                Session selectedItem = pendingSelection;
                pendingSelection = null;
                int oldIndex = selectedIndex;
                if (selectedItem != null) {
                    // In legacy mode the node holding the pending choice is enabled, which is what
                    // lets its choices be added as rows; the section root is used when
                    // findSelectable returns null.
                    if (selectedItem instanceof Choice && legacyMode) {
                        Choice pendingChoice = (Choice) selectedItem;
                        ChannelList owner;
                        if ((owner = findSectionOf(pendingChoice)) != null) {
                            SelectableNode node;
                            if ((node = owner.findSelectable(pendingChoice.getItemIndex())) == null) {
                                node = owner.root;
                            }
                            node.setEnabled(true);
                        }
                    }
                } else {
                    selectedItem = getItemAtIndex(oldIndex);
                }

                // Fill the other buffer so the current list stays intact while rebuilding
                bufferIndex ^= 1;
                Vector rows = snapshotBuffers[bufferIndex];
                rows.removeAllElements();

                int count = sections.count;
                for (int sectionIndex = 0; sectionIndex < count; sectionIndex++) {
                    ChannelList sec = sections.items[sectionIndex];
                    SelectableNode root = sec.getRoot();

                    // Only the active section adds rows: its root first, then its content if that
                    // root is enabled.
                    if (sectionIndex == activeSection) {
                        rows.addElement(root);
                    }

                    if (root.enabled && sectionIndex == activeSection) {
                        // The section's vectors are read under its lock so they stay fixed while
                        // rows are copied.
                        synchronized (sec.lock) {
                            if (legacyMode) {
                                // hideEmpty and showAll come from the same option 130 with
                                // opposite sense: when it is set, disabled choices are filtered
                                // out and categories left with no passing choice lose their
                                // header.
                                boolean hideEmpty = altSort;
                                boolean showAll = !Features.getBooleanOption(130);

                                Vector categories = sec.categories;
                                for (int k = 0; k < categories.size(); k++) {
                                    Category category = (Category) categories.elementAt(k);
                                    // j counts choices that pass the filter even when the category
                                    // is disabled, so a disabled category with eligible choices
                                    // keeps its header row.
                                    int j = 0;
                                    rows.addElement(category);

                                    Vector catChoices = category.children;
                                    for (i = 0; i < catChoices.size(); i++) {
                                        Choice choice = (Choice) catChoices.elementAt(i);
                                        if (showAll || choice.isEnabled() || choice == focusedItem) {
                                            if (category.enabled) {
                                                rows.addElement(choice);
                                            }
                                            j++;
                                        }
                                    }

                                    // With j zero no choice row followed, so the last row is this
                                    // category's header and is removed. For example, a category
                                    // whose three choices are all disabled vanishes when option
                                    // 130 is set.
                                    if (hideEmpty && 0 == j) {
                                        rows.removeElementAt(rows.size() - 1);
                                    }
                                }

                                // The section's root category is listed after the named ones and
                                // is removed when no choice passes the filter, whatever hideEmpty
                                // says.
                                Category rootCat = sec.root;
                                rows.addElement(rootCat);
                                Vector catChoices = rootCat.children;
                                int j = 0;

                                for (int k = 0; k < catChoices.size(); k++) {
                                    Choice choice = (Choice) catChoices.elementAt(k);
                                    if (showAll || choice.isEnabled() || choice == focusedItem) {
                                        if (rootCat.enabled) {
                                            rows.addElement(choice);
                                        }
                                        j++;
                                    }
                                }

                                if (0 == j) {
                                    rows.removeElementAt(rows.size() - 1);
                                }
                            } else {
                                // Flat mode lists the section's choices directly, with the same
                                // filter and no category headers.
                                boolean showAll = !Features.getBooleanOption(130);

                                Vector selectables = sec.choices;

                                for (int i3 = 0; i3 < selectables.size(); i3++) {
                                    Choice choice = (Choice) selectables.elementAt(i3);
                                    if (showAll || choice.isEnabled() || choice == focusedItem) {
                                        rows.addElement(choice);
                                    }
                                }
                            }
                        }
                    }
                }

                // Swapping the reference makes the whole new list visible in one step.
                visibleItems = rows;

                // Moves the selection to the remembered row's new position if it is still listed;
                // for example, a row at index 3 that is now at 5 makes the selection 5. If it is
                // gone, the index stays as it was.
                if (selectedItem != null) {
                    int newIndex = Lists.indexOf(visibleItems, selectedItem);
                    if (oldIndex != newIndex && -1 != newIndex) {
                        setSelectedIndex(newIndex);
                    }
                }

                // An index past the end of the new list goes back to the first row; this also
                // happens for an empty list.
                if (visibleItems.size() <= selectedIndex) {
                    setSelectedIndex(0);
                }

                // The previous list is emptied only after visibleItems points to the new one.
                snapshotBuffers[bufferIndex ^ 1].removeAllElements();
                resetHeaderOffset();

                int itemHeight = 0;

                // Row height is the largest of: the section 0 image at string slot 1 plus 2, the
                // font height (plus a second font height when showHeader is on), and
                // Panel.minHeight. Example: image 12 gives 14, font 16 with header gives 32,
                // minHeight 20, so rows are 32.
                if (0 < sections.count) {
                    Drawable drawable = sections.items[0].strings.get((byte) 1);
                    itemHeight = (drawable == null) ? 0 : (drawable.height + 2);
                }

                int fontHeight = 0;
                if (Painter.customFont != null) {
                    fontHeight = Painter.customFont.getHeight();
                } else {
                    fontHeight = fonts[0].getHeight();
                }

                if (showHeader) {
                    if (Painter.customFont != null) {
                        fontHeight += Painter.customFont.getHeight();
                    } else {
                        fontHeight += Painter.defaultFont.getHeight();
                    }
                }

                contentHeight = Math.max(Math.max(itemHeight, fontHeight), Panel.minHeight);
                // Example: contentHeight 20 gives 10, made odd as 9; contentHeight 10 gives 5,
                // raised to 7.
                markSize = Math.max(contentHeight / 2, 7);

                // keep the size odd
                if (0 == (markSize & 1)) {
                    markSize--;
                }
            } catch(Exception ine) {
                // rebuild errors are ignored
            }
        }
    }

    private Session getItemAt(int index) {
        return (Session) visibleItems.elementAt(index);
    }

    private Session getCurrentItem() {
        return getItemAtIndex(selectedIndex);
    }

    private Session getItemAtIndex(int index) {
        // Returns null for any index outside the list, including -1.
        return (index < visibleItems.size() && index >= 0) ? getItemAt(index) : null;
    }

    public static void loadFlags() {
        // The flags are static and shared by every instance; the new values are used by the next
        // rebuild and paint.
        legacyMode = (Features.getBooleanOption(136));
        showHeader = (Features.getBooleanOption(177));
        altSort = (Features.getBooleanOption(130));
    }

    private void updateRowMetrics() {
        boolean oldMode = legacyMode;
        if (Painter.customFont != null) {
            // Example: a 16-pixel font gives 4; any font under 12 pixels gives the minimum 2.
            scrollStep = Math.max(Painter.customFont.getHeight() / 4, 2);
        } else {
            scrollStep = Math.max(fonts[0].getHeight() / 4, 2);
        }

        if (oldMode && !legacyMode) {
            for (int i = 0; i < sections.count; i++) {
                Lists.sort(sections.items[i].choices);
            }
        }

    }

    /**
     * Returns the first section, by index, whose contains accepts the choice, or null when none
     * does.
     */
    private ChannelList findSectionOf(Choice choice) {
        for (int i = 0; i < sections.count; i++) {
            if (sections.items[i].contains(choice)) {
                return sections.items[i];
            }
        }
        return null;
    }

    private void setPendingSelection(Session node) {
        // A null node leaves any earlier pending selection in place.
        if (null != node) {
            pendingSelection = node;
        }
    }

    public final void setFocusedItem(Session node) {
        this.focusedItem = node;
    }

    /**
     * Remembers the current row before toggling, so the selection stays on it after the rebuild.
     */
    private void setItemSelected(SelectableNode node, boolean selected) {
        setPendingSelection(getCurrentItem());
        node.setEnabled(selected);
        requestRedraw();
    }

    /**
     * The leaf becomes selected after the rebuild only if it is listed then.
     */
    public final void selectLeaf(Choice leaf) {
        setPendingSelection(leaf);
        requestRedraw();
    }

    protected final void onDismiss() {
        AppHolder.navigator.back();
    }

    /**
     * Sets headerHeight from the same section 0 image used for the row height; with no sections
     * headerHeight keeps its old value. The header text is always empty.
     */
    public final void resetHeaderOffset() {
        String title = "";

        if (0 < sections.count) {
            Drawable drawable = sections.items[0].strings.get((byte) 1);
            headerHeight = (drawable == null) ? 0 : (drawable.height + 2);
        }

        setHeader(title);
    }

    protected final void handleCommand(int keyCode) {
        switch (keyCode) {
            // Opens the current row through the handler, with its owning section, and shows the
            // returned screen.
            case 1048592:
                Session currentItem = getCurrentItem();
                ChannelList channel = findSectionForItem(currentItem);
                if (null != currentItem && !channel.isHidden() || currentItem instanceof ItemEntry) {
                    show(handler.open(channel, currentItem));
                }

                return;

            case 1048593:
                handler.tick();
                return;

            // Acts on the current row by type: a Choice is given the section holding it, while a
            // Category or other SelectableNode has enabled flipped and the list rebuilt.
            case 1048594:
                Session active_item;
                if (null == (active_item = getCurrentItem())) {
                    return;
                }

                if (active_item instanceof Choice) {
                    ((Choice) active_item).setChannel(findSectionOf((Choice) active_item));
                    return;
                }

                if (active_item instanceof Category) {
                    Category category = (Category) active_item;
                    setItemSelected(category, !category.enabled);
                    return;
                }

                if (active_item instanceof SelectableNode) {
                    SelectableNode item = (SelectableNode) active_item;
                    setItemSelected(item, !item.enabled);
                    return;

                }
                return;

            default:
                return;
        }
    }

    protected final void handleKey(int keyCode, int action, int type) {

        Session handlerItem;
        Choice currentChoice = (handlerItem = getCurrentItem()) instanceof Choice ? (Choice) handlerItem : null;

        // Section switching and the single-press shortcuts run only for a press (type 1); repeats
        // and releases go straight to the clipboard and the default handling.
        if (1 == type) {
            // Every press notifies the handler, passing null when the current row is not a Choice.
            handler.handleMessage(currentChoice);
            switch (keyCode) {
                case 1048578:
                    // Only a checked Choice opens on this key; the key is used up either way.
                    if (handlerItem instanceof Choice && ((Choice) handlerItem).isChecked()) {
                        AppHolder.navigator.open((Choice) handlerItem).show();
                    }
                    return;
            }

            // The clipboard is asked first; section switching runs only if it does not handle the
            // key.
            if (Clipboard.handle(findSectionForItem(handlerItem), currentChoice, keyCode, type)) {
                return;
            }

            int section = activeSection;
            int maxSections = sections.count;

            switch (action) {
                // Next section with wrap-around: with 3 sections, 2 becomes 3 and then 0.
                case 1048585:
                    if (section < maxSections) {
                        section++;
                    }

                    if (section == maxSections) {
                        section = 0;
                    }
                    activeSection = section;
                    requestRedraw();
                    return;

                // Previous section with wrap-around: with 3 sections, 0 becomes 3 and then 2,
                // while 1 becomes 0.
                case 1048586:
                    if (section == 0) {
                        section = maxSections;
                    }

                    if (section > 0) {
                        section--;
                    }

                    activeSection = section;
                    requestRedraw();
                    return;
            }
        }

        if (Clipboard.handle(findSectionForItem(handlerItem), currentChoice, keyCode, type)) {
            return;
        }

        // Keys nobody handled go to the inherited screen handling.
        super.handleKey(keyCode, action, type);
    }

    protected final int getMaxWidth() {
        if (softKeysShown) {
            // With soft keys shown, a strip is taken off: the larger of the menu font height plus
            // 8 and Panel.minHeight.
            return (MainCanvas.getWidth() - MainCanvas.getBarHeight() - Math.max(AppHolder.menuFont.getHeight() + 8, Panel.minHeight));
        }
        return MainCanvas.getWidth() - MainCanvas.getBarHeight();
    }

    protected final void handleSwipe(int x, int y, int startX, int startY) {
        int section = activeSection;
        int maxSections = sections.count;

        // A horizontal move of more than 5 pixels switches section, leftward to the next and
        // rightward to the previous, wrapping like the key actions; smaller moves and the vertical
        // coordinates change nothing.
        if (x - startX < -5) {
            if (section < maxSections) {
                section++;
            }

            if (section == maxSections) {
                section = 0;
            }

            activeSection = section;
            requestRedraw();
        } else if (x - startX > 5) {
            if (section == 0) {
                section = maxSections;
            }

            if (section > 0) {
                section--;
            }

            activeSection = section;
            requestRedraw();
        }
    }

    /**
     * Draws the glyph of each section from left to right along the caption, starting at
     * Painter.cursorX and skipping sections without a glyph; the active one gets a filled and
     * outlined box.
     */
    protected final void paintSections() {
        int count;
        if ((count = sections.count) < 0) {
            return;
        }

        int x = Painter.cursorX;
        int baseColor;
        // The fill colour is colour slot 3 blended by -32; the outline uses the same slot blended
        // by 128.
        Painter.setColor(Painter.blend(baseColor = Painter.getColorSlot((byte) 3), -32));

        for (int i = 0; i < count; i++) {
            ChannelList item = sections.items[i];
            Drawable glyph;
            if ((glyph = item.getGlyph()) != null) {
                int width = glyph.width;
                int height = glyph.height;

                // centerX is the glyph's left edge, half a width past x, and x then moves to its
                // right edge. Example: x 0, width 10 gives left edge 5 and next x 15.
                int centerX = x + width / 2;
                // Centres the glyph vertically in the caption: captionHeight 20 and height 12 give
                // 4.
                int centerY = (Painter.captionHeight - height) / 2;

                if (i == activeSection) {
                    Painter.fillRect(centerX - 3, centerY - 3, 4 + width, 4 + height);
                    Painter.setColor(Painter.blend(baseColor, 128));
                    Painter.drawRect(centerX - 2, centerY - 2, 4 + width, 4 + height);
                }

                Painter.drawImage(glyph, centerX, centerY);
                x = width + centerX;
            }
        }
    }

    /**
     * An ItemEntry names its section directly; any other row gets the section of the nearest
     * ItemEntry above it in visibleItems. The result is null when the row comes before every
     * ItemEntry, and section 0 when the row is not listed.
     */
    private ChannelList findSectionForItem(Session item) {
        if (item instanceof ItemEntry) {
            return ((ItemEntry) item).item;
        }

        ChannelList result = null;

        int index;
        for (index = 0; index < visibleItems.size(); index++) {
            if (visibleItems.elementAt(index) instanceof ItemEntry) {
                result = ((ItemEntry) visibleItems.elementAt(index)).item;
            } else if (visibleItems.elementAt(index) == item) {
                return result;
            }
        }

        return sections.items[0];
    }

    public final ChannelList getCurrentSection() {
        ChannelList result;
        if (null == (result = findSectionForItem(getCurrentItem()))) {
            return null;
        }

        // A section with null categories is replaced by section 0.
        if (null == result.categories) {
            // Returns the current row's section, or null when it has none.
            result = sections.items[0];
        }

        return result;
    }

    protected final void onScrolled(int prevOffset) {}

    private void paintSelectionMark(SelectableNode node, int y, int bottom) {
        // With no icon set there is no mark; the callers indent the text by its space instead.
        if (null == AppHolder.iconSet) {
            return;
        }
        // The mark always sits 2 pixels from the left edge.
        int x = 2;
        // Centres the icon in the row between y and bottom (y + height at the callers). The
        // +1 is a one-pixel nudge downward.
        int yPos = ((y + bottom - markSize) >> 1) + (markSize >> 1) - (AppHolder.iconSet.getTileHeight() >> 1) + 1;

        // Tile 2 for an empty node, tile 1 when it is enabled, tile 0 when it is disabled.
        if (node.isEmpty()) {
            Painter.drawImage(AppHolder.iconSet.getTile(2), x, yPos);
        } else {
            if (node.enabled) {
                Painter.drawImage(AppHolder.iconSet.getTile(1), x, yPos);
            } else {
                Painter.drawImage(AppHolder.iconSet.getTile(0), x, yPos);
            }
        }
    }

    protected final void paintItem(int index, int x, int y, int width, int height, int viewWidth, int viewHeight) {
        Session item = getItemAt(index);

        // Icon arrays are cleared first, so slots this row leaves unset show no icons from the row
        // drawn before.
        for (int i=0; i<leftIcons.length; i++){
            leftIcons[i] = null;
        }
        rightIcons[0] = null;

        item.fillSlots(leftIcons);
        item.fillAltSlots(rightIcons);

        int textX = 2;

        if (item instanceof ItemEntry) {
            Painter.setSlot((byte) 44);
            byte percent = ((ItemEntry) item).item.progressPercent;
            // The full bar is width + 4; it shrinks in proportion to progressPercent when that is
            // below 100. For example, width 100 at 50 % gives 52.
            int rectWidth = (2 + width - 2 + 4);
            if (percent < 100) {
                rectWidth = rectWidth * percent / 100;
            }

            // The bar is filled in the colour of slot 44, starting at the left edge; the row text
            // is then drawn over it.
            int bodyColor = Painter.getColorSlot((byte) 44);
            Painter.fillRegion(bodyColor, 0, y, rectWidth, height + y);

            Painter.setColor(Painter.blend(bodyColor, -32));
            Painter.setSlot((byte) 43);
            if (null == Painter.customFont) {
                Painter.setFont(fonts[0]);
            }

            // An ItemEntry gets the same state mark as a selectable node.
            paintSelectionMark((SelectableNode) item, y, y + height);


            if (null == AppHolder.iconSet) {
                // With no icon set, text is indented by the marker space markSize plus 2.
                textX += (2 + markSize);
            } else {
                // With an icon set, the text begins one tile height further in, past the mark
                // drawn at x 2.
                textX += AppHolder.iconSet.getTileHeight();
            }

            Painter.drawRow(leftIcons, item.getName(), rightIcons, textX, y, 2 + width - textX, height);
            return;
        }

        // In legacy mode category and root rows (SelectableNode) are drawn with a mark; choice
        // rows fall through with an extra scrollStep indent.
        if (legacyMode) {
            if (item instanceof SelectableNode) {
                Painter.setSlot((byte) 39);
                if (null == Painter.customFont) {
                    Painter.setFont(fonts[0]);
                }

                paintSelectionMark((SelectableNode) item, y, y + height);

                if (null == AppHolder.iconSet) {
                    textX += (2 + markSize);
                } else {
                    textX += AppHolder.iconSet.getTileHeight();
                }

                Painter.drawRow(leftIcons, item.getName(), rightIcons, textX, y, 2 + width - textX, height);
                return;
            }
            textX += scrollStep;
        }

        // Every row that reaches here is treated as a Choice.
        Choice choice = (Choice) item;
        Painter.setSlot(choice.getColorSlot());
        if (null == Painter.customFont) {
            // Checked choices use the second font, others the first.
            Painter.setFont(fonts[choice.isChecked() ? 1 : 0]);
        }


        // One-line form: the name, followed by " (suffix)" when there is a suffix, drawn between
        // the icons by drawRow.
        if (!showHeader) {
            if (choice.hasSuffix()) {
                Painter.drawRow(leftIcons, new StringBuffer().append(item.getName()).append(" (").append(choice.getSuffix()).append(")").toString(), rightIcons, textX, y, 2 + width - textX, height);

            } else {
                Painter.drawRow(leftIcons, item.getName(), rightIcons, textX, y, 2 + width - textX, height);
            }

        } else {

            // Two-line form lays the row out by hand: left icons at textX and right icons against
            // the right end, each set's width plus a 1-pixel gap when it is not zero, and the name
            // clipped to the space between them.
            int areaWidth = width + 2 - textX;

            int iconW;
            if ((iconW = Painter.drawIconsAt(leftIcons, textX, y, height)) > 0) {
                iconW++;
            }

            int rightIconW;
            if ((rightIconW = Painter.iconWidth(rightIcons)) > 0) {
                rightIconW++;
            }

            Painter.drawIconsAt(rightIcons, textX + areaWidth - rightIconW, y, height);

            int labelX = textX + iconW;
            Painter.clipArea(labelX, y, areaWidth - (iconW + rightIconW), height);

            if (choice.hasSuffix()) {
                Painter.drawString(new StringBuffer().append(choice.getName()).append(" (").append(choice.getSuffix()).append(")").toString(), labelX, y, Graphics.TOP | Graphics.LEFT);

            } else {
                Painter.drawString(choice.getName(), labelX, y, Graphics.TOP | Graphics.LEFT);
            }

            // The second line uses the default font (unless a custom font is set) and colour slot
            // 42, one font height below y.
            Font font = null;
            if (null == Painter.customFont) {
                Painter.setFont(font = Painter.defaultFont);
            }

            Painter.setSlot((byte) 42);

            int labelY;
            if (null != Painter.customFont) {
                labelY = Painter.customFont.getHeight();
            } else {
                labelY = font.getHeight();
            }

            ChannelList section = findSectionForItem(choice);
            String labelText;

            // Label order: the choice's own label, then the section's label table entry, both
            // tried only when the label index is not -1 and skipped when blank; after that, the
            // alt label, and if that is blank too, the section string for the text id.
            if (-1 != choice.getLabelIndex()) {
                if (!StringUtil.isBlank(labelText = choice.getLabel())) {
                    Painter.drawString(labelText, labelX, y + labelY, Graphics.TOP | Graphics.LEFT);
                    return;
                }

                if (!StringUtil.isBlank(labelText = section.labels.lookup(choice.getLabelIndex()))) {
                    Painter.drawString(labelText, labelX, y + labelY, Graphics.TOP | Graphics.LEFT);
                    return;
                }
            }

            if (StringUtil.isBlank(labelText = choice.getAltLabel())) {
                labelText = section.strings.lookup(choice.getTextId());
            }

            Painter.drawString(labelText, labelX, y + labelY, Graphics.TOP | Graphics.LEFT);

        }
    }
}
