/*
 * Drives one chat end to end. The app connects as alice, and a raw stream logs in as bob. alice's
 * chat with bob sends text typed through the on-screen keyboard and then through QWERTY key
 * presses, each checked by the body bob receives. bob's reply must then appear as the chat's last
 * line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ChatTest {

    private static String lastLine(ChatScreen chat) {
        int n = chat.history.lines.size();
        // An empty history gives "", so the endsWith checks fail rather than throw.
        return n == 0 ? "" : chat.history.getLineText(n - 1);
    }

    private static void tap(ChatScreen chat, int x, int y) {
        chat.pointerPressed(x, y);
        chat.pointerReleased(x, y, false);
    }

    private static String nextBody(XmppStream stream) throws Exception {
        // Skips stanzas that are not messages or carry no body, such as presences. Returns null if
        // the stream ends first.
        for (XmlNode n = stream.read(); n != null; n = stream.read()) {
            if ("message".equals(n.name) && n.getChildText("body") != null) {
                return n.getChildText("body");
            }
        }
        return null;
    }

    @Test(timeout = 30000)
    public void typedMessageGoesToBobAndBobsReplyAppears() throws Exception {
        Emulator.start();
        final ChatSession alice = (ChatSession) AppHolder.get().serverOf(null);
        assertTrue(Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(alice.isConnected());
            }
        }, 10000));
        XmppStream bob = new XmppStream("localhost", 5222);
        bob.login("bob@localhost", "secret", "chat-test");
        // Initial presence makes bob's resource available, so messages alice sends to his bare
        // address can reach it.
        bob.send("<presence/>");
        final ChatScreen chat = AppHolder.navigator.open(alice.getOrCreate("bob@localhost"));
        chat.show();

        // fire opens the keyboard; the pointer types "H", 4 4 4 is "i" by multi-tap, "r6" sends
        Emulator.press(-5, 1048589);
        int h = MainCanvas.getHeight() - MainCanvas.getBarHeight();
        // Keys are an eleventh of the usable height and of the width, and the eleven columns are
        // centered. With width 240, kw = 21 and left = 120 - 115 = 5, so column 6's center is at x
        // = 5 + 126 + 10 = 141.
        int kh = h / 11;
        int kw = MainCanvas.getWidth() / 11;
        int left = MainCanvas.getWidth() / 2 - 11 * kw / 2;
        tap(chat, left + 6 * kw + kw / 2, h - 2 * kh - h / 12 + kh / 2);
        Emulator.press('4', 0);
        Emulator.press('4', 0);
        Emulator.press('4', 0);
        tap(chat, MainCanvas.getWidth() - 10, h - 2 * (h / 12) - 3 * kh + 2);
        assertTrue(lastLine(chat).endsWith(": Hi"));
        assertEquals("Hi", nextBody(bob));

        // with a QWERTY keyboard (option 109) the chars go through processKey; fire sends
        Features.setIntOption(109, 1);
        try {
            Emulator.press(-5, 1048589);
            Emulator.press('o', 0);
            Emulator.press('K', 0);
            Emulator.press(-5, 1048589);
        } finally {
            // Restored in finally so the option does not carry over into other tests.
            Features.setIntOption(109, 0);
        }
        assertEquals("oK", nextBody(bob));

        bob.send("<message to='alice@localhost' type='chat'><body>hello alice</body></message>");
        assertTrue(Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(lastLine(chat).endsWith(": hello alice"));
            }
        }, 5000));
        bob.close();
    }
}
