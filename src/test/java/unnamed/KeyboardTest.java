package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives VirtualKeyboard directly and reads its private fields by reflection.
 */
public class KeyboardTest {
    private final VirtualKeyboard kb = new VirtualKeyboard();
    private ChatScreen chat;

    @Before
    public void setUp() throws Exception {
        Emulator.start();
        chat = new ChatScreen(new Contact("nobody@localhost", null));
        kb.enable(true);
        // Height first: the canvas height less the bar; then the width.
        kb.setSize(MainCanvas.getHeight() - MainCanvas.getBarHeight(), MainCanvas.getWidth());
        // Every test starts from empty text, where the first char typed is a capital.
        kb.setText("");
    }

    @After
    public void tearDown() {
        // enabled is shared by every keyboard: the chats must not see this one as open
        kb.enable(false);
    }

    private int get(String name) throws Exception {
        Field f = VirtualKeyboard.class.getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(kb);
        // Fields that are not numbers read as -1.
        return v instanceof Number ? ((Number) v).intValue() : -1;
    }

    private String text() throws Exception {
        Field f = VirtualKeyboard.class.getDeclaredField("text");
        f.setAccessible(true);
        // toString, so the text compares as a String whatever type holds it.
        return f.get(kb).toString();
    }

    private void key(int code, int action) {
        // The same 1-then-3 press and release pair as Emulator.press.
        kb.keyPressed(chat, code, action, 1);
        kb.keyPressed(chat, code, action, 3);
    }

    @Test
    public void multiTapCyclesWithinSixHundredMilliseconds() throws Exception {
        for (int i = 0; i < 5; ++i) {
            key('2', 0);
        }
        // A, B, C, 2, A: the first char of empty text is a capital
        assertEquals("A", text());
        // 650 ms is past the 600 ms multi-tap window, so the next '3' starts a new char instead of
        // cycling the 'A'.
        Thread.sleep(650);
        key('3', 0);
        key('3', 0);
        key('2', 0);
        // a new key inside the window starts a new char; the auto capital lasts one char
        assertEquals("Aea", text());
    }

    @Test
    public void cursorMovesWrapAndFollowTheWrappedLines() throws Exception {
        kb.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen");
        int lines = get("cursorLine");
        // The long text wraps to at least two lines, the cursor ends on the last line, and the
        // view scrolls so that line is shown.
        assertEquals(true, lines >= 2);
        assertEquals(lines - 1, get("scrollOffset"));
        key(-4, 1048585);
        assertEquals(0, get("cursor"));
        assertEquals(0, get("cursorLine"));
        assertEquals(0, get("scrollOffset"));
        key(-3, 1048586);
        assertEquals(text().length(), get("cursor"));
        kb.setText("ab\ncd");
        assertEquals(1, get("cursorLine"));
        assertEquals(2, get("cursorCol"));
        key(-3, 1048586);
        key(-3, 1048586);
        key(-3, 1048586);
        assertEquals(0, get("cursorLine"));
        assertEquals(2, get("cursorCol"));
        key('7', 0);
        // The typed char goes in at the cursor, before the newline.
        assertEquals("abP\ncd", text());
    }

    @Test
    public void tapsActOnTheButtonsAsDrawn() throws Exception {
        // A width of 240 makes the 123 bar keys below 240 / 10 = 24 pixels wide.
        kb.setSize(get("height"), 240);
        int fkw = get("funcKeyWidth");
        kb.setText("ab");
        // the right part of the menu button opens the menu and does not also send
        kb.pointerPressed(chat, 5 * fkw - 2, kb.getKeypadTop() + 1);
        assertEquals("ab", text());
        assertEquals(true, VirtualKeyboard.isEnabled());
        // Closes the menu the tap opened, so the next taps reach the keyboard.
        MainCanvas.getInstance().getCurrent().back();
        // each tap on the mode button flips the mode, with text entered
        for (int i = 0; i < 2; ++i) {
            int mode = get("inputMode");
            // The bottom pixel row, one pixel into the second function key.
            kb.pointerPressed(chat, fkw + 1, get("height") - 1);
            assertEquals(1 - mode, get("inputMode"));
        }
        // the 123 bar: both edges of the "2" key type 2
        Features.setBooleanOption(146, true);
        try {
            // Both x = 25 and x = 47 lie in [24, 48), the second key.
            int kw = 240 / 10;
            // Two pixels below the top of the row that sits four key heights plus the row margin
            // above the bottom.
            int y = get("height") - 4 * get("keyHeight") - get("rowMargin") + 2;
            kb.setText("");
            kb.pointerPressed(chat, kw + 1, y);
            kb.pointerPressed(chat, 2 * kw - 1, y);
            assertEquals("22", text());
        } finally {
            // Reset in finally, so the other tests run with the option off.
            Features.setBooleanOption(146, false);
        }
    }

    @Test
    public void modeKeyCyclesTheTwoLabels() throws Exception {
        // paint draws through Painter.g, so an off-screen 240x320 image supplies the Graphics.
        Painter.g = Image.createImage(240, 320).getGraphics();
        assertEquals(1, get("inputMode"));
        for (int i = 0; i < 4; ++i) {
            key('#', 0);
            // The mode starts at 1, and each '#' flips it: 0, 1, 0, 1.
            assertEquals(i % 2, get("inputMode"));
            kb.paint();
        }
    }
}
