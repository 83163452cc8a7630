/*
 * Shows a per-conference options list in a text view: a title row that expands or collapses
 * everything below it, then group rows, each followed by member rows that switch on or off. A show
 * method fills the shared static items vector. refreshItems then marks the rows saved for the
 * conference through Modes.getSaved and derives each group's state from its members. rebuildView
 * turns the vector into text lines. Commands from the view reach dispatchCommand, which toggles
 * the selected row or leaves the screen. The code 16 row opens textBox instead, and its result
 * comes back through setOption.
 */
package unnamed;

import java.util.Vector;

public final class ConferenceSettings extends PageController implements Session {
    /**
     * Per-instance sheet; tiles 3 and 2 become the second icon drawn beside the type 4 and type 5
     * group rows.
     */
    private final SpriteSheet msgsSheet = SpriteSheet.load("/msgs.png");
    private final Drawable msgIcon = msgsSheet.getTile(3);
    private final Drawable chatIcon = msgsSheet.getTile(2);

    private static final SpriteSheet formSheet = SpriteSheet.load("/form.png");
    private static final SpriteSheet statusSheet = SpriteSheet.load("/form.png");
    /**
     * Icons handed out by getIcon: tile 0 for state 0, tile 1 for state 1, tile 2 for state 2.
     * Static fields initialise in textual order, so formSheet is loaded before these tiles are
     * taken.
     */
    private static Drawable normalIcon = formSheet.getTile(0);
    private static Drawable selectedIcon = formSheet.getTile(1);
    private static final Drawable lockedIcon = formSheet.getTile(2);

    /**
     * Static, so every instance shares one list, and each show method empties and refills it.
     * rebuildView creates each line with the item's index, and toggleItem and setOption use the
     * view's selected index as a position in this vector.
     */
    private static Vector items = new Vector();
    private String conference;
    private TextViewScreen session;
    private TextContent mainMenu;
    /**
     * Shared text entry used to edit the code 16 row; it is created in the static block and
     * reports back through setOption.
     */
    private static Option textBox;

    public ConferenceSettings(String conference) {
        // The results of these loads and of the tile read are dropped; only the view set up below
        // is kept in fields.
        SpriteSheet.load("/icq-status.png");
        SpriteSheet.load("/mrim-status.png");
        SpriteSheet.load("/jabber-status.png");
        statusSheet.getTile(0);
        session = new TextViewScreen(Strings.get("l3"));
        this.mainMenu = new TextContent();
        this.conference = conference;
        this.session.setContent(this.mainMenu);
        // This object is the view's controller from here on, and becomes its listener too once a
        // show method runs.
        this.session.setController(this);
        // the empty content left no row selected; the title row is the first to act on
        this.session.setSelectedIndex(0);
    }

    /**
     * The show methods always put this at index 0, and rebuildView and toggleItem read the title
     * from index 0.
     */
    private static MenuItem createTitleItem(Drawable icon, String label) {
        MenuItem item = new MenuItem();
        item.type = 0;
        item.code = 0;
        item.state = 0;
        item.icon = icon;
        item.altIcon = null;
        item.text = label;
        item.isTitle = true;
        item.isGroup = false;
        return item;
    }

    /**
     * A row with group set heads the member rows that follow it, up to the next group;
     * computeGroupState, toggleItem and setOption all depend on that order in the vector.
     */
    private static MenuItem createItem(int type, int code, Drawable icon, Drawable altIcon, String label,
            boolean group) {
        MenuItem item = new MenuItem();
        item.type = type;
        item.code = code;
        item.state = 0;
        item.icon = icon;
        item.altIcon = altIcon;
        item.text = label;
        item.isTitle = false;
        item.isGroup = group;
        return item;
    }

    /**
     * Callers mostly pass the object already stored at index, so the call stores the same
     * reference again after its fields were changed in place.
     */
    private static void setItem(MenuItem item, int index) {
        items.setElementAt(item, index);
    }

    private static MenuItem getItem(int index) {
        return (MenuItem) items.elementAt(index);
    }

    /**
     * Runs after every row change made through toggleItem and setOption.
     */
    private void updateLabels() {
        this.session.setTitle("m6", "q6", "T1");
    }

    /**
     * Any state other than 0, 1 or 2 falls back to normalIcon. Example: state 2 for a partly-on
     * group gives lockedIcon.
     */
    private static Drawable getIcon(int state) {
        Drawable icon = normalIcon;
        switch (state) {
        case 2:
            icon = lockedIcon;
            break;
        case 0:
            icon = normalIcon;
            break;
        case 1:
            icon = selectedIcon;
            break;
        }
        return icon;
    }

    /**
     * Returns the live static vector itself, so a caller sees and can change the rows of whichever
     * menu was shown last.
     */
    public static Vector getItems() {
        return items;
    }

    /**
     * Resets every row to off, marks the rows saved for this conference, then recomputes the group
     * rows from their members.
     */
    private void refreshItems() {
        // Every row, including the title and the groups, goes back to state 0. The code 16 row
        // keeps its icon, which the show methods set to null, so computeGroupState goes on
        // skipping it.
        for (int index = 0; index < items.size(); index++) {
            MenuItem menuItem = getItem(index);
            menuItem.state = 0;
            if (menuItem.code != 16) {
                menuItem.icon = getIcon(menuItem.state);
            }
            setItem(menuItem, index);
        }

        Vector savedItems = Modes.getSaved(this.conference);
        // With nothing saved the method stops here; the groups need no recomputation because every
        // row was just set to 0.
        if (savedItems == null) {
            return;
        }
        if (savedItems.size() <= 0) {
            return;
        }

        for (int i = 0; i < savedItems.size(); i++) {
            StoredItem storedItem = (StoredItem) savedItems.elementAt(i);
            int type = storedItem.kind;
            int code = storedItem.code;
            MenuItem updated = null;
            // The last row with the same type and code is kept. Each type and code pair appears
            // once in both show methods, so at most one row matches.
            for (int j = 0; j < items.size(); j++) {
                MenuItem menuItem = getItem(j);
                if (menuItem.type == type && menuItem.code == code) {
                    updated = menuItem;
                }
            }
            if (updated != null) {
                // code 16 carries free text instead of an on/off state
                if (storedItem.code == 16) {
                    updated.text = storedItem.text;
                    // Saved empty text leaves the row off; the label is replaced by the saved text
                    // either way.
                    if (updated.text.length() > 0) {
                        updated.state = 1;
                    } else {
                        updated.state = 0;
                    }
                } else {
                    updated.state = 1;
                    updated.icon = getIcon(updated.state);
                }
                type = updated.type;
                code = updated.code;
                // Stores the matched object back at the first index with the same type and code.
                for (int j = 0; j < items.size(); j++) {
                    MenuItem menuItem = getItem(j);
                    if (menuItem.type == type && menuItem.code == code) {
                        setItem(updated, j);
                        break;
                    }
                }
            }
        }

        // Groups are recomputed last, after all saved rows are applied, so a saved entry for a
        // group row is overridden by its members. Example: the type 4 group with member 12 saved
        // and member 14 not ends in state 2 with lockedIcon.
        for (int index = 0; index < items.size(); index++) {
            MenuItem menuItem = getItem(index);
            if (menuItem.isGroup) {
                menuItem.state = computeGroupState(index);
                menuItem.icon = getIcon(menuItem.state);
                setItem(menuItem, index);
            }
        }
    }

    /**
     * Rebuilds every line from the items vector between beginUpdate and updateView; synchronized
     * so two rebuilds never interleave on mainMenu.
     */
    private synchronized void rebuildView() {
        this.mainMenu.clear();
        this.session.beginUpdate();

        TextWrapper titleLine = this.mainMenu.createLine(0);
        titleLine.syncMinHeight();
        MenuItem titleItem = getItem(0);
        // Only a title in state 1 gets the leading empty run and lets the rows below be drawn; in
        // state 0 or 2 the view holds the title line alone.
        if (titleItem.state == 1) {
            titleLine.addText("", (byte) 1, (byte) 0);
        }
        if (titleItem.icon != null) {
            titleLine.addItem(titleItem.icon);
        }
        if (titleItem.altIcon != null) {
            titleLine.addItem(titleItem.altIcon);
        }
        titleLine.addText(titleItem.text, (byte) 1, (byte) 0);
        titleLine.newLine();
        this.mainMenu.addLine(titleLine);

        if (titleItem.state == 1) {
            for (int i = 1; i < items.size(); i++) {
                TextWrapper row = this.mainMenu.createLine(i);
                row.syncMinHeight();
                MenuItem menuItem = getItem(i);
                // Groups are indented one space and members three, so nesting shows as
                // indentation.
                if (menuItem.isGroup) {
                    row.addText(" ", (byte) 1, (byte) 0);
                }
                if (!menuItem.isGroup && !menuItem.isTitle) {
                    row.addText("   ", (byte) 1, (byte) 0);
                }
                if (menuItem.icon != null) {
                    row.addItem(menuItem.icon);
                }
                if (menuItem.altIcon != null) {
                    row.addItem(menuItem.altIcon);
                }
                row.addText(menuItem.text, (byte) 1, (byte) 0);
                this.mainMenu.addLine(row);
            }
        }
        this.session.updateView();
    }

    /**
     * Rows must keep this order, each group directly before its members. refreshItems runs before
     * rebuildView so the first drawing already shows saved state. The code 16 row has no icon, so
     * computeGroupState ignores it and a group toggle leaves it alone; it sits right after the
     * code 15 row that setOption switches from the entered text.
     */
    public final void showMainMenu() {
        items.removeAllElements();
        items.addElement(createTitleItem(normalIcon, Strings.get("l3")));
        items.addElement(createItem(1, 1, normalIcon, null, Strings.get("o3"), true));
        items.addElement(createItem(1, 19, normalIcon, null, Strings.get("R7"), false));
        items.addElement(createItem(1, 10, normalIcon, null, Strings.get("u3"), false));
        items.addElement(createItem(1, 11, normalIcon, null, Strings.get("v3"), false));
        items.addElement(createItem(1, 17, normalIcon, null, Strings.get("w3"), false));
        items.addElement(createItem(1, 18, normalIcon, null, Strings.get("z3"), false));
        items.addElement(createItem(1, 13, normalIcon, null, Strings.get("A3"), false));
        items.addElement(createItem(1, 12, normalIcon, null, Strings.get("x3"), false));
        items.addElement(createItem(1, 14, normalIcon, null, Strings.get("B3"), false));
        items.addElement(createItem(1, 15, normalIcon, null, Strings.get("y3"), false));
        items.addElement(createItem(1, 16, null, null, Strings.get("65"), false));
        items.addElement(createItem(2, 2, normalIcon, null, Strings.get("p3"), true));
        items.addElement(createItem(2, 11, normalIcon, null, Strings.get("v3"), false));
        items.addElement(createItem(2, 17, normalIcon, null, Strings.get("w3"), false));
        items.addElement(createItem(2, 18, normalIcon, null, Strings.get("z3"), false));
        items.addElement(createItem(2, 13, normalIcon, null, Strings.get("A3"), false));
        items.addElement(createItem(2, 12, normalIcon, null, Strings.get("x3"), false));
        items.addElement(createItem(2, 14, normalIcon, null, Strings.get("B3"), false));
        items.addElement(createItem(4, 4, normalIcon, msgIcon, Strings.get("r3"), true));
        items.addElement(createItem(4, 12, normalIcon, null, Strings.get("x3"), false));
        items.addElement(createItem(4, 14, normalIcon, null, Strings.get("B3"), false));
        items.addElement(createItem(5, 5, normalIcon, chatIcon, Strings.get("s3"), true));
        items.addElement(createItem(5, 12, normalIcon, null, Strings.get("x3"), false));
        items.addElement(createItem(5, 14, normalIcon, null, Strings.get("B3"), false));
        this.refreshItems();
        this.session.setListener(this);
        this.session.show();
        this.rebuildView();
    }

    /**
     * Same flow as showMainMenu with a shorter list that has no code 16 row, so textBox is never
     * opened from this menu.
     */
    public final void showShortMenu() {
        items.removeAllElements();
        items.addElement(createTitleItem(normalIcon, Strings.get("l3")));
        items.addElement(createItem(1, 1, normalIcon, null, Strings.get("o3"), true));
        items.addElement(createItem(1, 19, normalIcon, null, Strings.get("R7"), false));
        items.addElement(createItem(1, 20, normalIcon, null, Strings.get("G7"), false));
        items.addElement(createItem(1, 7, normalIcon, null, Strings.get("w0"), false));
        items.addElement(createItem(4, 4, normalIcon, msgIcon, Strings.get("r3"), true));
        items.addElement(createItem(4, 12, normalIcon, null, Strings.get("x3"), false));
        items.addElement(createItem(4, 21, normalIcon, null, Strings.get("x0"), false));
        items.addElement(createItem(4, 14, normalIcon, null, Strings.get("B3"), false));
        this.refreshItems();
        this.session.setListener(this);
        this.session.show();
        this.rebuildView();
    }

    /**
     * Clearing and committing the conference's modes must happen before removeFor in the 1048593
     * case.
     */
    protected final void dispatchCommand(int command) {
        // The selected line index is read before the switch and used by toggleItem as a position
        // in items.
        int savedIndex = this.session.getSelectedIndex();
        switch (command) {
        // Commands 8, 1048589 and 1048594 all toggle the selected row; 1048579 and 1048592 only
        // close.
        case 8:
        case 1048589:
            this.toggleItem(savedIndex);
            break;
        case 1048579:
        case 1048592:
            this.close();
            break;
        case 1048593:
            Modes.clearFor(this.conference);
            Modes.commit();
            this.close();
            break;
        case 1048594:
            this.toggleItem(savedIndex);
            break;
        }
    }

    /**
     * Calls Modes.removeFor for this conference, then shows the main screen; every closing command
     * goes through here.
     */
    private void close() {
        Modes.removeFor(this.conference);
        AppHolder.getMainScreen().show();
    }

    private void toggleItem(int index) {
        MenuItem menuItem = getItem(index);
        // The code 16 row is never toggled; it opens textBox with empty text, and setOption
        // handles the result.
        if (menuItem.code == 16) {
            textBox.setListener(this);
            textBox.setTitle(Strings.get("mass"));
            textBox.setText("");
            textBox.show();
        } else if (!menuItem.isTitle) {
            if (menuItem.isGroup) {
                // Off (0) and partial (2) both turn the group fully on; on (1) turns it off.
                if (menuItem.state != 0 && menuItem.state != 2) {
                    menuItem.state = 0;
                } else {
                    menuItem.state = 1;
                }
                setItem(menuItem, index);
                // apply the group's state to its members up to the next group
                for (int j = index; j < items.size(); j++) {
                    MenuItem row = getItem(j);
                    // Reaching the next group redraws and returns early; after the last group the
                    // loop runs to the end of the vector and the shared redraw below runs.
                    // Example: in showMainMenu, toggling the type 4 group at index 19 sets rows 19
                    // to 21 and stops at index 22.
                    if (j != index && row.isGroup && !row.isTitle) {
                        this.rebuildView();
                        this.updateLabels();
                        return;
                    }
                    // The loop starts at the group itself, so the group's own icon is refreshed
                    // here too; rows without an icon, such as code 16, are skipped.
                    if (row.icon != null) {
                        row.state = menuItem.state;
                        row.icon = getIcon(row.state);
                        setItem(row, j);
                    }
                }
            } else {
                // Members only ever get 0 or 1 from the shown code, so any non-zero state turns
                // off.
                if (menuItem.state == 0) {
                    menuItem.state = 1;
                } else {
                    menuItem.state = 0;
                }
                menuItem.icon = getIcon(menuItem.state);
                setItem(menuItem, index);

                int groupIndex = index;
                // Walks up to the nearest group row; in both shown lists every member has one
                // above it.
                for (int j = index; j >= 0; j--) {
                    if (getItem(j).isGroup) {
                        groupIndex = j;
                        break;
                    }
                }
                MenuItem groupItem = getItem(groupIndex);
                groupItem.state = computeGroupState(groupIndex);
                groupItem.icon = getIcon(groupItem.state);
                setItem(groupItem, groupIndex);
            }
        } else {
            // The title toggles like a group, and state 1 expands the list in rebuildView.
            if (menuItem.state != 0 && menuItem.state != 2) {
                menuItem.state = 0;
            } else {
                menuItem.state = 1;
            }
            setItem(menuItem, 0);
            menuItem.icon = getIcon(menuItem.state);
            setItem(menuItem, 0);
        }
        this.rebuildView();
        this.updateLabels();
    }

    // 0: no member of the group is on, 1: all members are on, 2: some are on
    private static int computeGroupState(int index) {
        // activeCount only takes 0 or 1 because it is ORed with 0 or 1. Example: for the type 2
        // group with members 11 and 17 on and the other four off, both flags end at 1 and the
        // result is 2.
        int result = 0;
        int activeCount = 0;
        int inactiveFlag = 0;
        for (int j = index + 1; j < items.size(); j++) {
            MenuItem menuItem = getItem(j);
            // Rows without an icon are skipped before the group test, so they never end the scan
            // or count as off.
            if (menuItem.icon == null) {
                continue;
            }
            if (menuItem.isGroup) {
                break;
            }
            int active = 0;
            if (menuItem.state == 1 || menuItem.state == 2) {
                active = 1;
            }
            activeCount |= active;
            if (active == 0) {
                inactiveFlag = 1;
            }
        }
        if (activeCount == 0) {
            result = 0;
        }
        if (activeCount != 0 && inactiveFlag == 0) {
            result = 1;
        }
        if (activeCount != 0 && inactiveFlag != 0) {
            result = 2;
        }
        return result;
    }

    public final void setOption(Option option, boolean positive) {
        // Only a positive close of textBox is handled; other options and cancels are ignored.
        if (option == textBox && positive) {
            String text = textBox.getText();
            int index = this.session.getSelectedIndex();
            MenuItem menuItem = getItem(index);
            if (menuItem.code == 16) {
                menuItem.text = text;
                setItem(menuItem, index);
                // The row above the code 16 row, code 15 at index 10 in showMainMenu, follows the
                // text: any non-empty text switches both rows on, and empty text switches both
                // off.
                MenuItem rowAbove = getItem(index - 1);
                if (text.length() > 0) {
                    rowAbove.state = 1;
                    menuItem.state = 1;
                } else {
                    rowAbove.state = 0;
                    menuItem.state = 0;
                }
                rowAbove.icon = getIcon(rowAbove.state);
                setItem(rowAbove, index - 1);
                // the group of the row above follows it, as in toggleItem
                int groupIndex = index - 1;
                // Stops at the first group row above; in showMainMenu that is index 1.
                while (!getItem(groupIndex).isGroup) {
                    groupIndex--;
                }
                MenuItem groupItem = getItem(groupIndex);
                groupItem.state = computeGroupState(groupIndex);
                groupItem.icon = getIcon(groupItem.state);
                setItem(groupItem, groupIndex);
                this.rebuildView();
                this.updateLabels();
            }
            // Pause and resume run after any positive close, even when the selected row is not
            // code 16.
            this.session.pause();
            this.session.resume();
        }
    }

    static {
        // These tile reads have their results dropped; textBox is labelled with the same key as
        // the code 16 row.
        statusSheet.getTile(1);
        statusSheet.getTile(2);
        statusSheet.getTile(3);
        statusSheet.getTile(4);
        textBox = new Option().configure("65", 5000);
    }
}
