/*
 * Tests the user search and the add-contact form against a live XMPP server on localhost, with the
 * port taken from im.port (default 5222). Before any test, raw streams for bob and carol store
 * their vCards, then the emulator starts and setup waits for the app's session to connect. Each
 * test drives a new ContactForm through its inner FormScreen, reached by reflection. It then
 * checks the current screen's header, the private result list, the session's contacts, or alice's
 * roster as read by a second login. Contacts that the tests add are removed again, from the server
 * roster or from the session's lists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user search and the add contact form (ContactForm) against the server's directory,
 * where bob and carol have vCards.
 */
public class SearchTest {
    private static ChatSession session;

    /**
     * Opens a separate stream beside the emulator's own session, with the same password the
     * emulator uses by default and the resource "search-test".
     */
    private static XmppStream login(String user) throws Exception {
        XmppStream s = new XmppStream("localhost", Integer.getInteger("im.port", 5222).intValue());
        s.login(user + "@localhost", "secret", "search-test");
        return s;
    }

    /** Sends an iq and returns its answer. */
    private static XmlNode iq(XmppStream s, String xml) throws Exception {
        // Every request uses the id 't', so any stanza with another id (presence, pushes) is
        // skipped, and only one request may be open per stream. The xml must start with attributes
        // and close the opening tag: "type='get'><query/>" is sent as "<iq id='t'
        // type='get'><query/></iq>".
        s.send("<iq id='t' " + xml + "</iq>");
        XmlNode n = s.read();
        while (!"t".equals(n.getAttr("id"))) {
            n = s.read();
        }
        return n;
    }

    /**
     * The answer to the set is read but not checked, and the stream is closed right after.
     */
    private static void vCard(String user, String nick, String first, String last) throws Exception {
        XmppStream s = login(user);
        iq(s, "type='set'><vCard xmlns='vcard-temp'><NICKNAME>" + nick + "</NICKNAME><N><FAMILY>" + last
                + "</FAMILY><GIVEN>" + first + "</GIVEN></N></vCard>");
        s.close();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        vCard("bob", "Bobby", "Bob", "Builder");
        vCard("carol", "Caro", "Carol", "Singer");
        // The vCards are stored before the emulator starts, so the directory already holds them
        // when the searches run.
        Emulator.start();
        session = (ChatSession) AppHolder.get().serverOf(null);
        assertTrue(Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(session.isConnected());
            }
        }, 10000));
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Fields are keyed by Integer id in the form's table; the tests use 1 for the search text,
     * 1000 for the address and 1020 for the choice.
     */
    private static Object item(ContactForm settings, int id) throws Exception {
        return ((Hashtable) field(field(settings, "connection"), "fields")).get(new Integer(id));
    }

    /** Presses the form's OK. */
    private static void confirm(ContactForm settings) throws Exception {
        // Runs the form's own ok command, the same path a user's OK takes.
        FormScreen form = (FormScreen) field(settings, "connection");
        form.commandAction((Command) field(form, "ok"), null);
    }

    private static String header() {
        return MainCanvas.getInstance().getCurrent().header;
    }

    @Test(timeout = 30000)
    public void searchByNickPagesTheResults() throws Exception {
        ContactForm settings = new ContactForm(session);
        settings.openSearch();
        ((TextField) item(settings, 1)).setString("bob");
        confirm(settings);
        // The search answer arrives asynchronously, so this waits up to 25 s for the result view
        // before reading it.
        assertTrue(Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(header().startsWith("i6 "));
            }
        }, 25000));
        // One match gives one page, so the counter reads 1/1.
        assertEquals("i6 1/1", header());
        Vector entries = (Vector) field(settings, "entries");
        assertEquals("bob@localhost", ((SearchResult) entries.elementAt(0)).jid);
        String text = ((TextViewScreen) MainCanvas.getInstance().getCurrent()).getContent().getText();
        assertTrue(text, text.indexOf("Bobby") != -1 && text.indexOf("Builder") != -1);
        // entry 1 ("u6") puts it in the list
        settings.apply(null, 1);
        assertTrue(session.contains(session.findContact("bob@localhost")));
        MainCanvas.getInstance().getCurrent().back();
    }

    @Test(timeout = 30000)
    public void addedContactIsSavedToTheRoster() throws Exception {
        // The millisecond stamp makes the address unique, so a contact left over from an earlier
        // run cannot satisfy the check.
        String jid = "found" + System.currentTimeMillis() + "@localhost";
        ContactForm settings = new ContactForm(session);
        settings.openAddForm(null);
        ((TextField) item(settings, 1000)).setString(jid);
        confirm(settings);
        Contact contact = session.findContact(jid);
        assertNotNull(contact);
        // a fresh login of alice reads the roster back
        XmppStream alice = login("alice");
        XmlNode saved = null;
        // The roster update reaches the server asynchronously: up to 50 polls, 100 ms apart (about
        // 5 s), each keeping the item whose jid matches.
        for (int tries = 0; saved == null && tries < 50; ++tries) {
            Thread.sleep(100);
            XmlNode roster = iq(alice, "type='get'><query xmlns='jabber:iq:roster'/>").getChild("query");
            for (int i = 0; i < roster.children.size(); ++i) {
                XmlNode n = (XmlNode) roster.children.elementAt(i);
                saved = jid.equals(n.getAttr("jid")) ? n : saved;
            }
        }
        assertNotNull(saved);
        // The group element must carry the category's name, or be absent (null) when the contact
        // has no category.
        assertEquals(contact.category == null ? null : contact.category.name, saved.getChildText("group"));
        // Removing the item keeps the server roster from growing with each run.
        iq(alice, "type='set'><query xmlns='jabber:iq:roster'><item jid='" + jid + "' subscription='remove'/></query>");
        alice.close();
    }

    @Test
    public void pagesWrapBothWays() throws Exception {
        ContactForm settings = new ContactForm(session);
        settings.openSearch();
        // Three results, u1 to u3, are added directly to the form, so no server search is
        // involved.
        for (int i = 1; i <= 3; ++i) {
            XmlNode n = new XmlNode("item");
            n.attrs.put("jid", "u" + i + "@localhost");
            settings.addEntry(new SearchResult(n));
        }
        TextViewScreen view = (TextViewScreen) field(settings, "view");
        view.show();
        // The first action code steps forward from page 1 through 2 and 3 and wraps back to 1; the
        // second then steps back from 1 and wraps to 3.
        String[] expected = {"i6 2/3", "i6 3/3", "i6 1/3"};
        for (int i = 0; i < 3; ++i) {
            Emulator.press(0, 1048585);
            assertEquals(expected[i], header());
        }
        Emulator.press(0, 1048586);
        assertEquals("i6 3/3", header());
        assertTrue(view.getContent().getText().indexOf("u3@localhost") != -1);
        view.back();
    }

    @Test
    public void blankAddressIsIgnoredAndAGatewayRewritesIt() throws Exception {
        int count = session.choices.size();
        ContactForm settings = new ContactForm(session);
        settings.openAddForm(null);
        ((TextField) item(settings, 1000)).setString("  ");
        confirm(settings);
        // A blank address adds nothing to the session's contacts.
        assertEquals(count, session.choices.size());

        settings = new ContactForm(session);
        settings.setDomain("gw.localhost");
        settings.openAddForm(null);
        ((TextField) item(settings, 1000)).setString("bob@example.org");
        ((ChoiceGroup) item(settings, 1020)).setSelectedIndex(0, false);
        confirm(settings);
        Contact contact = session.findContact("bob%example.org@gw.localhost");
        assertNotNull(contact);
        assertTrue(contact.isNew());
        // A contact without a category lives under the root, so it is removed from that node and
        // from choices to restore the list.
        Category group = contact.category == null ? session.root : contact.category;
        session.choices.removeElement(contact);
        group.children.removeElement(contact);
    }
}
