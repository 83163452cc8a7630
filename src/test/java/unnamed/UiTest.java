/*
 * Exercises the popup menu, text wrapping, the form and the text view on the running emulator. The
 * emulator starts once for the class. menu() shows an OptionList whose listener closes it and
 * stores the chosen id in the static field, which is reset to -1 first, so a menu that closes
 * without a choice leaves -1. Key tests go through Emulator.press on the UI thread, while pointer
 * tests call the popup directly and read its private layout fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The popup menu, text layout and the form, through the canvas.
 */
public class UiTest {
    private static int chosen;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * Entries k0, k1 and so on get ids 10, 11 and up, followed by a cancel entry, so menu(3) holds
     * ids 10 to 12.
     */
    private static OptionList menu(int entries) {
        EntryList list = new EntryList();
        for (int i = 0; i < entries; ++i) {
            list.addTranslatedEntryNoTarget("k" + i, 10 + i);
        }
        list.addCancelEntry();
        list.listener = new Session() {
            public void place(OptionList view, EntryList model, int id) {
                view.back();
                chosen = id;
            }
        };
        chosen = -1;
        OptionList popup = new OptionList(list);
        popup.show();
        return popup;
    }

    @Test
    public void popupMovesWrapsAndSelects() {
        Panel under = MainCanvas.getInstance().getCurrent();
        OptionList popup = menu(3);
        assertSame(popup, MainCanvas.getInstance().getCurrent());
        Emulator.press('2', 1048587); // up from the first entry wraps to the separator
        Emulator.press('2', 1048587);
        Emulator.press('8', 1048589);
        // The second up moves from the separator to k2, so selecting reports id 12 and the menu's
        // panel gives way to the one beneath.
        assertEquals(12, chosen);
        assertSame(under, MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void popupPageKeysAndSeparator() {
        menu(40);
        Emulator.press('7', 0); // the last entry: a separator is not chosen
        Emulator.press('5', 1048589);
        // The selection rests on the separator, so nothing is reported and the value stays -1.
        assertEquals(-1, chosen);
        Emulator.press('1', 0);
        Emulator.press('9', 0);
        Emulator.press('5', 1048589);
        // menu(40) holds ids 10 to 49; after keys '1' and '9', the choice must be an entry other
        // than the first or the last.
        assertTrue(chosen > 10 && chosen < 49);
    }

    private static int field(OptionList popup, String name) throws Exception {
        java.lang.reflect.Field f = OptionList.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(popup);
    }

    @Test
    public void popupPointerReleaseInsideSelectsOutsideCloses() throws Exception {
        Panel under = MainCanvas.getInstance().getCurrent();
        OptionList popup = menu(2);
        int x = field(popup, "originX") + 5;
        // One and a half rows below the origin is the middle of the second row, k1, whose id is
        // 11.
        int y = field(popup, "originY") + field(popup, "rowHeight") * 3 / 2;
        popup.pointerPressed(x, y);
        popup.pointerReleased(x, y, false);
        assertEquals(11, chosen);
        popup = menu(2);
        // A press at the corner and a release near the bottom edge both fall outside the popup, so
        // it closes without a choice and the earlier panel returns.
        popup.pointerPressed(0, 0);
        popup.pointerReleased(1, MainCanvas.getHeight() - 1, false);
        assertEquals(-1, chosen);
        assertSame(under, MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void popupDraggedUpShowsLaterEntries() throws Exception {
        OptionList popup = menu(40);
        int x = field(popup, "originX") + 5;
        int y = field(popup, "originY") + field(popup, "rowHeight") * 5;
        popup.pointerPressed(x, y);
        // Dragging up by three rows from the sixth row scrolls the list so that entry 3 is on top.
        popup.pointerDragged(x, y - 3 * field(popup, "rowHeight"), y);
        assertEquals(3, field(popup, "topIndex"));
        popup.back();
    }

    @Test
    public void longLineWrapsWithinTheWidth() {
        TextContent content = new TextContent();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; ++i) {
            text.append("word").append(i).append(' ');
        }
        content.addTextLine(7, text.toString().trim(), false);
        content.addText("second");
        Line line = content.getLine(0);
        // A wrapped row may use the content width less the scrollbar and 3 px, plus at most one
        // trailing space.
        int max = MainCanvas.getInstance().getContentWidth() - Panel.scrollWidth - 3;
        Font f = Painter.fonts[0];
        assertTrue(line.size() > 2);
        for (int row = 0; row < line.size(); ++row) {
            // The row's item is found first; its next slots hold the string index, then the offset
            // and length passed to substringWidth.
            int start = line.findItem(row, 1) + 1;
            assertTrue(f.substringWidth(line.getString(line.data[start + 1]), line.data[start + 2], line.data[start + 3]) <= max + f.charWidth(' '));
        }
        // Only the line added with an id keeps it; text added without one gives -1, and so does
        // index 2, which is past the two lines, where the text is null.
        assertEquals(7, content.getLineId(0));
        assertEquals(-1, content.getLineId(1));
        assertEquals(-1, content.getLineId(2));
        assertEquals(text.toString().trim(), content.getLineText(0));
        assertEquals(text.toString().trim() + "\nsecond", content.getText());
        assertNull(content.getLineText(2));
    }

    @Test
    public void formGivesItsValuesAndReportsTheButton() {
        final boolean[] bound = new boolean[2];
        FormScreen form = new FormScreen("p6", "s5", "T1", new Session() {
            public void bind(FormScreen f, boolean ok) {
                bound[0] = true;
                bound[1] = ok;
            }
        });
        form.addTextField(1, "n5", "bob", 64);
        // The options come from a '|'-separated string, with index 2 selected at the start.
        form.addChoiceFromString(6, "64", "S3|R3|Z4", 2);
        form.addCheckBox(7, "v5", true);
        assertEquals("bob", form.getItemString(1));
        assertEquals("", form.getItemString(99));
        assertEquals(2, form.getSelectedIndex(6));
        assertEquals("Z4", form.getSelectedOption(6));
        assertTrue(form.isChecked(7));
        // A null command is reported to bind as not OK.
        form.commandAction(null, null);
        assertTrue(bound[0] && !bound[1]);
    }

    @Test
    public void textViewMovesAndCopiesTheLineOrAll() {
        // The main screen's first section is used as the chat session, and opening dave's contact
        // shows a text view.
        ChatSession session = (ChatSession) AppHolder.getMainScreen().getSections().items[0];
        session.showContact(session.getOrCreate("dave@localhost"));
        TextViewScreen view = (TextViewScreen) MainCanvas.getInstance().getCurrent();
        Emulator.press('8', 1048588);
        Emulator.press('5', 1048589);
        assertEquals(view.getContent().getLineText(1), Clipboard.text);
        // After the left soft key, the same two keys copy the whole text, which holds the jid and
        // more than one line.
        Emulator.press(MainCanvas.LEFT_SOFT, 0);
        Emulator.press('8', 1048588);
        Emulator.press('5', 1048589);
        assertEquals(view.getContent().getText(), Clipboard.text);
        assertTrue(Clipboard.text.indexOf("dave@localhost") != -1 && Clipboard.text.indexOf('\n') != -1);
        view.back();
    }
}
