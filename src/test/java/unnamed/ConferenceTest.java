/*
 * Exercises multi-user rooms in two ways. Against the local server, alice's app joins a room named
 * with a letter and the current time, so each run gets a new room, and raw streams join it as bob.
 * On rooms built in memory, only the menus and settings screens are checked. The static alice is
 * set by join or by the test itself and is used by the helpers. The server tests take their room
 * out of alice's roster again with done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class ConferenceTest {
    private static ChatSession alice;

    /** alice, connected, with a new room of her roster joined (she owns it when she is first). */
    private static Channel join(String room) throws Exception {
        Emulator.start();
        alice = (ChatSession) AppHolder.get().serverOf(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(alice.isConnected());
            }
        });
        final String jid = room + "@conference.localhost";
        // The session is expected to list a channel for the address once this roster item arrives,
        // which the next wait checks.
        alice.send("<iq type='set' id='r'><query xmlns='jabber:iq:roster'><item jid='" + jid + "'/></query></iq>");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(alice.findChannel(jid) != null);
            }
        });
        final Channel channel = alice.findChannel(jid);
        // This action joins the room; the wait lasts until the channel reports it open.
        channel.apply(null, 1041);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(channel.isOpen());
            }
        });
        return channel;
    }

    /** Takes the room out of alice's roster again. */
    private static void done(Channel room) {
        // Sent without waiting for the server's answer.
        alice.send("<iq type='set' id='r'><query xmlns='jabber:iq:roster'><item jid='" + room.name + "' subscription='remove'/></query></iq>");
    }

    private static XmppStream login(String user, String room) throws Exception {
        XmppStream s = new XmppStream("localhost", 5222);
        s.login(user + "@localhost", "secret", "conf");
        // A presence to room/nick with the muc x child asks to join under the user's own name;
        // login does not wait for the room's reply.
        s.send("<presence to='" + room + "@conference.localhost/" + user + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        return s;
    }

    /** Reads until a presence from the room about the nick carries the status code; gives its x. */
    private static XmlNode presence(XmppStream s, String nick, String code) throws Exception {
        for (XmlNode n = s.read(); n != null; n = s.read()) {
            // A presence whose from ends in /nick yields its x child, and any other stanza yields
            // null and is skipped. The status codes are matched on the code attribute of x's
            // children.
            XmlNode x = "presence".equals(n.name) && n.getAttr("from").endsWith("/" + nick) ? n.getChild("x") : null;
            for (int i = 0; x != null && i < x.children.size(); ++i) {
                if (code.equals(((XmlNode) x.children.elementAt(i)).getAttr("code"))) {
                    return x;
                }
            }
        }
        // Reached only when the stream ends without a match, which fails the test.
        throw new AssertionError(nick + " " + code);
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        assertTrue(Emulator.waitFor(c, 10000));
    }

    private static Callable<Boolean> hasMember(final Channel c, final String nick, final boolean present) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf((c.memberNamed(nick) != null) == present);
            }
        };
    }

    private static Callable<Boolean> chatHas(final Channel c, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                TextContent h = alice.chatFor(c).history;
                return Boolean.valueOf(h.getText() != null && h.getText().indexOf(text) != -1);
            }
        };
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not inherited.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The ids of the popup menu on screen. */
    private static String menu() throws Exception {
        Vector entries = ((EntryList) field(MainCanvas.getInstance().getCurrent(), "items")).entries;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.size(); ++i) {
            sb.append(((MenuEntry) entries.elementAt(i)).id).append(' ');
        }
        // Closes the popup after reading it, so the screen beneath is current again.
        MainCanvas.getInstance().getCurrent().back();
        return sb.toString().trim();
    }

    /** A tap on the first row of the panel on screen: it selects the row and acts on it. */
    private static void tapFirstRow() {
        Panel p = MainCanvas.getInstance().getCurrent();
        // A press and release at the same point, a little more than one text line below the top of
        // the panel.
        p.pointerPressed(10, Painter.font.getHeight() + 4);
        p.pointerReleased(10, Painter.font.getHeight() + 4, false);
    }

    private static Member member(Channel room, String nick, int rank, int level) {
        Member m = new Member();
        m.nick = nick;
        m.rank = rank;
        m.level = (byte) level;
        // Members go straight into the list, with no presence from a server.
        m.mode = 1;
        room.members.addElement(m);
        return m;
    }

    @Test(timeout = 60000)
    public void occupantsFollowTheRoomAndAKickReachesBoth() throws Exception {
        String room = "k" + System.currentTimeMillis();
        final Channel channel = join(room);
        // As the first occupant of a new room, alice is expected to have rank 1 and level 3; bob
        // later gets rank 0.
        assertEquals("alice", channel.getDisplayName());
        assertEquals(1, channel.rank);
        assertEquals(3, channel.memberNamed("alice").level);
        XmppStream bob = login("bob", room);
        waitFor(hasMember(channel, "bob", true));
        assertEquals(0, channel.memberNamed("bob").rank);
        assertEquals("bob@localhost", channel.memberNamed("bob").realJid);

        // A presence to a new nick renames bob, so the channel must drop bob and list bobby.
        bob.send("<presence to='" + room + "@conference.localhost/bobby'/>");
        waitFor(hasMember(channel, "bobby", true));
        assertTrue(channel.memberNamed("bob") == null);

        // the occupant list: bobby's row, kick (5); Cancel in the reason box sends nothing,
        // OK sends the kick with the typed reason
        AffiliationListView list = new AffiliationListView(alice, channel);
        list.show();
        list.setSelectedIndex(3);
        list.apply(null, 5);
        // The box is read from the list's private field after each apply, so the second read gets
        // the box that the second apply opened.
        Option box = (Option) field(list, "clearInput");
        box.setText("no");
        box.commandAction((Command) field(box, "cancel"), null);
        list.apply(null, 5);
        box = (Option) field(list, "clearInput");
        box.setText("go");
        list.setOption(box, true);
        // The reason bob receives is prefixed with alice's nick: the typed "go" arrives as "alice:
        // go".
        assertEquals("alice: go", presence(bob, "bobby", "307").getChild("item").getChildText("reason"));
        waitFor(hasMember(channel, "bobby", false));
        waitFor(chatHas(channel, "bobby 68 (alice)"));
        list.back();
        done(channel);
        bob.close();
    }

    @Test(timeout = 60000)
    public void ownKickAndBanCloseTheRoom() throws Exception {
        String room = "b" + System.currentTimeMillis();
        XmppStream bob = login("bob", room);
        // Waiting for bob's own presence ensures the room exists with bob in it before alice
        // joins, so bob is the one who owns it.
        presence(bob, "bob", "110");
        final Channel channel = join(room);
        String to = "' to='" + room + "@conference.localhost'><query xmlns='http://jabber.org/protocol/muc#admin'>";
        bob.send("<iq type='set' id='k" + to + "<item nick='alice' role='none'/></query></iq>");
        // After the kick, the chat shows the notice, and the channel is closed with an empty
        // member list. Applying 1041 again then reopens it.
        waitFor(chatHas(channel, "c8 (bob)."));
        assertFalse(channel.isOpen());
        assertTrue(channel.members.isEmpty());

        channel.apply(null, 1041);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(channel.isOpen());
            }
        });
        bob.send("<iq type='set' id='b" + to + "<item jid='alice@localhost' affiliation='outcast'/></query></iq>");
        waitFor(chatHas(channel, "b8 (bob)."));
        assertFalse(channel.isOpen());

        // joining again is refused: the error is posted and the room stays closed
        channel.apply(null, 1041);
        waitFor(chatHas(channel, "forbidden"));
        assertFalse(channel.isOpen());
        // A refused join leaves alice's rank in the room at 0.
        assertEquals(0, channel.rank);
        done(channel);
        bob.close();
    }

    @Test(timeout = 60000)
    public void aMemberAddedThroughTheFormIsListed() throws Exception {
        final Channel channel = join("a" + System.currentTimeMillis());
        // Action 11 shows the room's affiliation list as a text view whose controller is the
        // panel.
        channel.apply(null, 11);
        final TextViewScreen view = (TextViewScreen) MainCanvas.getInstance().getCurrent();
        RoomAffiliationPanel panel = (RoomAffiliationPanel) view.getController();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(view.getContent().getText().indexOf("alice@localhost") != -1);
            }
        });
        Thread.sleep(300);             // the list's loader repaints last
        view.setSelectedIndex(0);      // the room row is no entry: no form
        // Row 0 is the room itself, so place must leave no pending form.
        panel.place(null, null, 1);
        assertTrue(field(panel, "pendingRequest") == null);
        view.setSelectedIndex(1);
        panel.place(null, null, 0);
        // The form's fields are keyed by Integer position: 0 is a text field set to bob's address,
        // 1 a choice set to index 2, and 2 a text field set to welcome. bind with true submits the
        // form, and the sleep gives the request time before the list closes.
        FormScreen form = (FormScreen) field(panel, "pendingRequest");
        ((javax.microedition.lcdui.TextField) ((java.util.Hashtable) field(form, "fields")).get(new Integer(0))).setString("bob@localhost");
        ((javax.microedition.lcdui.ChoiceGroup) ((java.util.Hashtable) field(form, "fields")).get(new Integer(1))).setSelectedIndex(2, true);
        ((javax.microedition.lcdui.TextField) ((java.util.Hashtable) field(form, "fields")).get(new Integer(2))).setString("welcome");
        panel.bind(form, true);
        Thread.sleep(500);
        view.back();

        // Reopening loads the list again, which must now include bob.
        channel.apply(null, 11);
        final TextViewScreen again = (TextViewScreen) MainCanvas.getInstance().getCurrent();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String text = again.getContent().getText();
                return Boolean.valueOf(text != null && text.indexOf("bob@localhost") != -1);
            }
        });
        again.back();
        done(channel);
    }

    @Test(timeout = 60000)
    public void settingsAreKeptAndDecideTheNotices() throws Exception {
        Channel channel = join("s" + System.currentTimeMillis());
        // A new room starts with canSpeak false, and turning on R7 for this room alone leaves it
        // false.
        assertFalse(channel.canSpeak());
        channel.apply(null, 1045);
        tapFirstRow();                 // the title: expanded, on
        Emulator.press('8', 1048588);
        Emulator.press('8', 1048588);
        Emulator.press(-5, 1048589);   // R7 (19) on, its group partly
        Emulator.press(MainCanvas.LEFT_SOFT, 0);
        assertTrue(Modes.has(channel.name, 0));
        assertTrue(Modes.has(channel.name, 19));
        assertFalse(Modes.has(channel.name, 1));
        assertFalse(channel.canSpeak());

        // These are the settings for the whole conference domain; turning on G7 there makes
        // canSpeak true for this room as well.
        new ConferenceSettings("conference.localhost").showShortMenu();
        tapFirstRow();
        Emulator.press('8', 1048588);
        Emulator.press('8', 1048588);
        Emulator.press('8', 1048588);
        Emulator.press(-5, 1048589);   // G7 (20)
        Emulator.press(MainCanvas.LEFT_SOFT, 0);
        assertTrue(channel.canSpeak());

        channel.apply(null, 1045);
        // Reopening shows the kept states: 1 and 2 for the first two items and 1 for the third,
        // where 2 marks a partly-on group as in the groups test.
        Vector items = ConferenceSettings.getItems();
        assertEquals(1, ((MenuItem) items.elementAt(0)).state);
        assertEquals(2, ((MenuItem) items.elementAt(1)).state);
        assertEquals(1, ((MenuItem) items.elementAt(2)).state);
        Emulator.press(MainCanvas.RIGHT_SOFT, 0);
        done(channel);
    }

    @Test(timeout = 30000)
    public void theMenusFollowTheOwnRoleAndAffiliation() throws Exception {
        Emulator.start();
        alice = (ChatSession) AppHolder.get().serverOf(null);
        Channel room = new Channel("m@conference.localhost", "m@conference.localhost");
        room.setDisplayName("me");
        // Four members across three ranks give 7 rows, each rank being a header with its member
        // count followed by its members. R4(1) holds me, S4(1) holds p at row 3, and T4(2) holds v
        // and w at rows 5 and 6.
        Member me = member(room, "me", 1, 2);
        member(room, "p", 0, 1);
        member(room, "v", -1, 0);
        member(room, "w", -1, 0);
        room.status = 1;

        AffiliationListView list = new AffiliationListView(alice, room);
        list.show();
        Vector rows = (Vector) field(list, "rows");
        assertEquals(7, rows.size());
        assertEquals("R4(1)", rows.elementAt(0));
        assertEquals("S4(1)", rows.elementAt(2));
        assertEquals("T4(2)", rows.elementAt(4));
        // an admin moderator on a member participant: kick, ban, visitor, moderator, none
        list.setSelectedIndex(3);
        // This command opens the popup for the selected row; menu reads its ids and closes it.
        list.sendCommand(1048593);
        assertEquals("0 1 2 3 4 -1 30 5 6 7 11 14 16 17 19", menu());
        // on a visitor without affiliation: voice, member
        list.setSelectedIndex(5);
        list.sendCommand(1048593);
        assertEquals("0 1 2 3 4 -1 30 5 6 8 11 10 16 17 19", menu());

        list.back();
        // Demoted to rank 0 and level 0, alice's own member gets only the leading ids that both
        // lists above share.
        me.rank = 0;
        me.level = 0;
        list = new AffiliationListView(alice, room);
        list.setSelectedIndex(2);
        list.sendCommand(1048593);
        assertEquals("0 1 2 3 4 -1 30 16 17 19", menu());

        // writeMembers offers no id 11 at level 0. At level 3 it offers 9 and 11 and makes 1040
        // the default entry.
        MenuWriter m = new MenuWriter();
        room.writeMembers(alice, m);
        assertEquals(-1, m.indexOfId(11));
        me.level = 3;
        m = new MenuWriter();
        room.writeMembers(alice, m);
        assertTrue(m.indexOfId(9) != -1 && m.indexOfId(11) != -1 && m.indexOfId(1040) == m.defaultIndex);
    }

    @Test(timeout = 30000)
    public void theGroupsFollowTheirMembers() throws Exception {
        Emulator.start();
        new ConferenceSettings("groups@conference.localhost").showMainMenu();
        Vector items = ConferenceSettings.getItems();
        tapFirstRow();
        Emulator.press('8', 1048588);
        Emulator.press(-5, 1048589);   // the group o3: all its members on
        assertEquals(1, ((MenuItem) items.elementAt(5)).state);
        Emulator.press('8', 1048588);
        Emulator.press(-5, 1048589);   // one member off: the group partly on
        assertEquals(2, ((MenuItem) items.elementAt(1)).state);
        Emulator.press('2', 1048587);
        Emulator.press(-5, 1048589);   // the group on again
        Emulator.press(-5, 1048589);   // and off
        assertEquals(0, ((MenuItem) items.elementAt(2)).state);
        Emulator.press(MainCanvas.RIGHT_SOFT, 0);
        // After leaving with the right soft key, no settings are stored for this room.
        assertEquals(null, Modes.getSaved("groups@conference.localhost"));
    }

    @Test(timeout = 60000)
    public void aTakenNickRollsBack() throws Exception {
        String room = "n" + System.currentTimeMillis();
        Channel channel = join(room);
        XmppStream bob = login("bob", room);
        waitFor(hasMember(channel, "bob", true));
        // a subject that comes while a new nick waits for the room's answer is still shown
        channel.setDisplayName("carl");
        alice.send("<message to='" + channel.name + "' type='groupchat'><subject>news</subject></message>");
        waitFor(chatHas(channel, "news"));
        // The subject becomes the channel's alternate label while the room stays open.
        assertEquals("news", channel.getAltLabel());
        assertTrue(channel.isOpen());
        channel.setDisplayName("alice");
        // The dialog asks for bob's nick, which is taken. The display name switches at once, and
        // the room's conflict error restores alice while the channel stays open.
        ChangeDialog dialog = new ChangeDialog(alice, channel);
        dialog.targetNick = "bob";
        dialog.open();
        dialog.setOption(null, true);
        assertEquals("bob", channel.getDisplayName());
        waitFor(chatHas(channel, "conflict"));
        assertEquals("alice", channel.getDisplayName());
        assertTrue(channel.isOpen());
        done(channel);
        bob.close();
    }
}
