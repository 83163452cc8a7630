/*
 * Runs against an XMPP server on localhost:5222, where alice, bob and carol share the password
 * secret, and against the app started in the emulator as alice. setUp builds the roster over raw
 * streams, starts the app and waits until its session shows both contacts. The tests then share
 * that session and bob's contact. Raw streams log in as bob or alice again to change presence or
 * the roster while the app watches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The account against the server: alice's roster (bob in Friends, carol in Work, subscribed both
 * ways), presence and messages from bob, and the contact list's rows.
 */
public class AccountTest {
    private static ChatSession session;
    private static Contact bob;

    static XmppStream login(String user) throws Exception {
        XmppStream s = new XmppStream("localhost", 5222);
        s.login(user + "@localhost", "secret", "test");
        return s;
    }

    /** Sends the stanzas, then waits until the server has answered an iq sent after them. */
    static void send(XmppStream s, String xml) throws Exception {
        // The server answers one stream's stanzas in order. So once the reply to this extra roster
        // get with id sync arrives, everything sent before it has been handled; replies read
        // meanwhile are discarded.
        s.send(xml + "<iq type='get' id='sync'><query xmlns='jabber:iq:roster'/></iq>");
        for (XmlNode n = s.read(); !"sync".equals(n.getAttr("id")); n = s.read()) {
        }
    }

    static void roster(XmppStream s, String jid, String name, String group) throws Exception {
        // A null name removes the item; otherwise the item is set with that name and one group.
        send(s, "<iq type='set' id='r'><query xmlns='jabber:iq:roster'><item jid='" + jid + "'"
                + (name == null ? " subscription='remove'/>" : " name='" + name + "'><group>" + group + "</group></item>")
                + "</query></iq>");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        XmppStream alice = login("alice");
        roster(alice, "bob@localhost", "bob", "Friends");
        roster(alice, "carol@localhost", "carol", "Work");
        // Builds subscriptions in both directions: alice asks, each contact approves and asks back
        // in its own session, then alice approves both.
        send(alice, "<presence to='bob@localhost' type='subscribe'/><presence to='carol@localhost' type='subscribe'/>");
        for (int i = 0; i < 2; ++i) {
            XmppStream other = login(i == 0 ? "bob" : "carol");
            send(other, "<presence to='alice@localhost' type='subscribed'/><presence to='alice@localhost' type='subscribe'/>");
            other.close();
        }
        send(alice, "<presence to='bob@localhost' type='subscribed'/><presence to='carol@localhost' type='subscribed'/>");
        alice.close();
        Emulator.start();
        // The first section of the main screen is used as alice's chat session. The wait lasts
        // until the roster has fully loaded, with progressPercent at 100.
        session = (ChatSession) AppHolder.getMainScreen().getSections().items[0];
        assertTrue(Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Contact c = session.findContact("bob@localhost");
                return c != null && c.category != null && c.category.name.equals("Friends")
                        && session.findContact("carol@localhost") != null && session.progressPercent == 100;
            }
        }, 10000));
        bob = session.findContact("bob@localhost");
    }

    /**
     * Polls a group's label for up to five seconds. The tests expect its count to go from 1/1 to
     * 0/1 when bob leaves, and to 0/2 once an offline contact joins his group.
     */
    private static boolean waitLabel(final Category c, final String label) throws Exception {
        return Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.getName().equals(label);
            }
        }, 5000);
    }

    private static void backToList() {
        // Pops screens with back until the contact list is on top.
        while (MainCanvas.getInstance().getCurrent() != AppHolder.getMainScreen()) {
            MainCanvas.getInstance().getCurrent().back();
        }
    }

    @Test
    public void rosterFillsTheListAndItsMenusOpen() throws Exception {
        backToList();
        ItemMenuScreen list = AppHolder.getMainScreen();
        assertEquals("Work", ((Contact) session.findContact("carol@localhost")).category.name);
        assertTrue(session.isConnected());
        list.selectLeaf(bob);
        Emulator.press(MainCanvas.RIGHT_SOFT, 0);
        OptionList menu = (OptionList) MainCanvas.getInstance().getCurrent();
        // This press opens the chat for the selected contact, as the next line checks.
        Emulator.press(0, 1048589);
        assertSame(bob, ((ChatScreen) MainCanvas.getInstance().getCurrent()).getContact());
        backToList();
        Emulator.press(MainCanvas.LEFT_SOFT, 0);
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof OptionList);
        // The left soft key opens a different option list from the one the right soft key opened.
        assertTrue(menu != MainCanvas.getInstance().getCurrent());
        backToList();
    }

    @Test
    public void presenceAndMessageFromBob() throws Exception {
        XmppStream other = login("bob");
        try {
            send(other, "<presence><show>away</show></presence>");
            assertTrue(waitLabel(bob.category, "Friends (1/1)"));
            // bob's away show is expected to map to status 3.
            assertEquals(3, bob.status);
            other.send("<message to='alice@localhost' type='chat'><body>hi alice</body></message>");
            assertTrue(Emulator.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    String text = session.chatFor(bob).history.getText();
                    return text != null && text.indexOf("bob: hi alice") != -1;
                }
            }, 5000));
            assertTrue(bob.isChecked());
        } finally {
            other.close();
        }
        // Closing bob's stream takes him offline, so the label's first count drops back.
        assertTrue(waitLabel(bob.category, "Friends (0/1)"));
    }

    @Test
    public void selectionStaysOnItsContactWhenRowsShift() throws Exception {
        backToList();
        assertTrue(waitLabel(bob.category, "Friends (0/1)"));
        AppHolder.getMainScreen().selectLeaf(bob);
        int row = AppHolder.getMainScreen().getSelectedIndex();
        XmppStream alice = login("alice");
        try {
            // "Aaa" sorts before bob in his group and pushes his row down
            roster(alice, "zed@localhost", "Aaa", "Friends");
            assertTrue(waitLabel(bob.category, "Friends (0/2)"));
            assertEquals(row + 1, AppHolder.getMainScreen().getSelectedIndex());
            Emulator.press(0, 1048589);
            assertSame(bob, ((ChatScreen) MainCanvas.getInstance().getCurrent()).getContact());
            backToList();
        } finally {
            roster(alice, "zed@localhost", null, null);
            alice.close();
        }
        assertTrue(waitLabel(bob.category, "Friends (0/1)"));
    }

    @Test
    public void sectionsWrapBothWays() throws Exception {
        backToList();
        ItemMenuScreen list = AppHolder.getMainScreen();
        int rows = list.getItemCount();
        // Adds a ChannelList as a second section. The presses move between the two sections
        // forward, then backward; the list shows one row for the added section and the original
        // row count for the session.
        list.getSections().add(new ChannelList());
        try {
            Emulator.press(0, 1048585);
            assertEquals(1, list.getItemCount());
            Emulator.press(0, 1048585);
            assertEquals(rows, list.getItemCount());
            Emulator.press(0, 1048586);
            assertEquals(1, list.getItemCount());
            Emulator.press(0, 1048586);
            assertEquals(rows, list.getItemCount());
        } finally {
            // Resetting the count removes the added section again.
            list.getSections().count = 1;
        }
    }
}
