package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The XMPP account: connection, login, roster, presence, messages, conferences and search.
 * run() is the connection thread: it logs in, asks for the roster and then reads stanzas until
 * the stream ends. Conference presences and messages go to roomControl().
 */
public final class ChatSession extends Server implements Runnable {
    /** Presence by status number: 0 offline, 1 online, then the show values. */
    private static final String[] SHOWS = {"unavailable", "available", "chat", "away", "xa", "dnd"};
    public final SpriteSheet avatars = new SpriteSheet();
    public final SpriteSheet roleIcons = SpriteSheet.load("/jabber-status.png");
    private final RoomControl rooms = new RoomControl(this);
    private final String jid;
    private final String password;
    private final String host;
    private final int port;
    /** The user directory's address. */
    public final String searchHost;
    private XmppStream stream;
    private boolean connected;
    /** Chats by contact id. */
    private final Hashtable chats = new Hashtable();
    /** Private chats outside the roster, by id. */
    private final Hashtable channels = new Hashtable();
    /** Presence status of the contacts' resources, by full id. */
    private final Hashtable presences = new Hashtable();
    /** Awaited iq replies by id: the id itself until the reply arrives. */
    private final Hashtable replies = new Hashtable();
    private int lastId;

    public ChatSession(String jid, String password, String host, int port, String searchHost) {
        this.jid = jid;
        this.password = password;
        this.host = host;
        this.port = port;
        this.searchHost = searchHost;
    }

    public final void run() {
        try {
            this.progress(10);
            XmppStream s = new XmppStream(this.host, this.port);
            // a resource of its own, so another phone on the account does not log this one out
            s.login(this.jid, this.password, "phone" + System.currentTimeMillis() % 10000);
            // The stream is set only after login, so until then send() drops stanzas and getJid()
            // gives the configured id.
            this.stream = s;
            this.progress(50);
            // The result of this request makes dispatch() call online().
            this.send("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq>");
            XmlNode node;
            while ((node = s.read()) != null) {
                try {
                    // Each stanza gets its own catch, so one bad stanza does not end the loop.
                    this.dispatch(node);
                } catch (RuntimeException e) {
                    // a stanza its handler cannot take is dropped; the connection stays
                }
            }
        } catch (Exception e) {
            // the connection is lost
        }
        // Reached on any end of the stream: later sends are dropped and the account row shows
        // offline.
        this.stream = null;
        this.connected = false;
        this.progress(0);
    }

    private void dispatch(XmlNode node) {
        String type = node.getAttr("type");
        // A stanza without from gives an empty bare id.
        String bare = NameUtil.normalize(NameUtil.parentOf(StringUtil.orEmpty(node.getAttr("from"))));
        if ("iq".equals(node.name)) {
            String id = node.getAttr("id");
            XmlNode query = node.getChild("query");
            if (query != null && "jabber:iq:roster".equals(query.getAttr("xmlns"))) {
                this.readRoster(query);
                // A roster push must be answered with a result carrying the same id; every other
                // roster iq is taken as the roster result and starts presence.
                if ("set".equals(type)) {
                    this.send("<iq type='result' id='" + XmppStream.escape(id) + "'/>");
                } else {
                    this.online();
                }
                return;
            }
            synchronized (this.replies) {
                // Only an id that query() still waits for takes the reply, so a reply that comes
                // after the timeout is dropped.
                if (this.replies.containsKey(id)) {
                    this.replies.put(id, node);
                    this.replies.notifyAll();
                }
            }
        } else if ("presence".equals(node.name)) {
            if (NameUtil.isRoom(bare)) {
                this.rooms.handlePresence(node);
                return;
            }
            Contact c = this.findContact(bare);
            // Presences of unknown senders, and any type but unavailable (subscription requests
            // and others), are ignored.
            if (c == null || type != null && !"unavailable".equals(type)) {
                return;
            }
            String from = NameUtil.normalize(node.getAttr("from"));
            if (type == null) {
                byte status = 1;
                // A missing or unknown show leaves status 1, online.
                for (byte i = 2; i < SHOWS.length; ++i) {
                    if (SHOWS[i].equals(node.getChildText("show"))) {
                        status = i;
                    }
                }
                // Presences are keyed by full id, so each resource of a contact is kept apart.
                this.presences.put(from, new Byte(status));
            } else {
                this.presences.remove(from);
            }
            // the contact shows as online while any of its resources is
            c.status = 0;
            // When several resources are online, the contact keeps the status of whichever the
            // enumeration gives last.
            for (Enumeration e = this.presences.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (NameUtil.parentOf(key).equals(bare)) {
                    c.status = ((Byte) this.presences.get(key)).byteValue();
                }
            }
            this.changed(c.category);
        } else if ("message".equals(node.name)) {
            // Room senders come here even without groupchat, so private messages from occupants
            // also go to the rooms.
            if ("groupchat".equals(type) || NameUtil.isRoom(bare)) {
                this.rooms.handleMessage(node);
                return;
            }
            String body = node.getChildText("body");
            // A message without a body has nothing to show.
            if (body == null) {
                return;
            }
            Contact c = this.findContact(bare);
            if (c == null) {
                // an unknown sender becomes a temporary contact
                c = this.getOrCreate(bare);
                // Flag 2 marks a temporary contact; readRoster clears it once the roster lists the
                // contact.
                c.setFlag((byte) 2, true);
                this.addContact(c);
            }
            this.chatFor(c).addMessage(c, body, false);
            this.changed(c.category);
        }
    }

    /** Adds, updates or removes the contacts of a roster result or push. */
    private void readRoster(XmlNode query) {
        for (int i = 0; i < query.children.size(); ++i) {
            XmlNode item = (XmlNode) query.children.elementAt(i);
            Contact c = this.getOrCreate(item.getAttr("jid"));
            // The old group is kept so that both the old and the new group are rebuilt.
            Category old = c.category;
            if ("remove".equals(item.getAttr("subscription"))) {
                synchronized (this.lock) {
                    this.choices.removeElement(c);
                    (old == null ? this.root : old).children.removeElement(c);
                }
            } else {
                c.nick = item.getAttr("name");
                c.setCategory(this.getCategory(item.getChildText("group")));
                c.setFlag((byte) 2, false);
                this.addContact(c);
                this.changed(c.category);
            }
            // A contact that had no group refreshes the root.
            this.changed(old);
        }
    }

    /** After the roster: sends the initial presence and rejoins the conferences of the roster. */
    private void online() {
        // connected is set only after the roster arrives, which is when the glyph turns online.
        this.connected = true;
        this.send("<presence/>");
        this.progress(100);
        // Each conference in the roster is attached to this account again.
        for (int i = 0; i < this.choices.size(); ++i) {
            if (this.choices.elementAt(i) instanceof Channel) {
                ((Channel) this.choices.elementAt(i)).attach(this);
            }
        }
    }

    private void progress(int percent) {
        this.progressPercent = (byte) percent;
        this.changed(null);
    }

    /** Queues the group (null: the contacts in no group) for the contact list's next rebuild. */
    private void changed(Category category) {
        ItemMenuScreen list = AppHolder.getMainScreen();
        list.addPendingUpdate(category == null ? this.root : category);
        list.markDirty();
        AppHolder.get().sync();
    }

    public final String getTitle() {
        return this.jid;
    }

    /** The own status icon: online once the roster has arrived. */
    public final Drawable getGlyph() {
        return this.strings.get((byte) (this.connected ? 1 : 0));
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /** The own full id. */
    public final String getJid() {
        return this.stream == null ? this.jid : this.stream.getJid();
    }

    public final RoomControl roomControl() {
        return this.rooms;
    }

    /** Sends an XML stanza; without a connection it is dropped. */
    public final void send(String xml) {
        try {
            // With no stream the call throws, and the stanza is lost.
            this.stream.send(xml);
        } catch (Exception e) {
            // not connected
        }
    }

    /**
     * Sends an iq with a fresh id and waits up to 10 s for its result or error, which it returns;
     * null on timeout. Not for the connection thread, which delivers the reply.
     */
    public final XmlNode query(String type, String to, String payloadXml) {
        String id;
        synchronized (this.replies) {
            // The ids run q1, q2 and so on; the id itself is stored as a placeholder until the
            // reply node replaces it.
            id = "q" + ++this.lastId;
            // The id is registered before sending, so a fast reply is not missed.
            this.replies.put(id, id);
        }
        this.send("<iq type='" + type + "' id='" + id + (to == null ? "" : "' to='" + XmppStream.escape(to)) + "'>"
                + payloadXml + "</iq>");
        long end = System.currentTimeMillis() + 10000;
        synchronized (this.replies) {
            long left;
            // The identity test ends the wait once dispatch has stored the node; the loop also
            // covers early wake-ups by waiting only the time left.
            while (this.replies.get(id) == id && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    this.replies.wait(left);
                } catch (InterruptedException e) {
                    // On interrupt it stops waiting and returns whatever has arrived.
                    break;
                }
            }
            // The entry is removed in every case, so dispatch drops a late reply.
            Object reply = this.replies.remove(id);
            // An error reply is returned like a result; only a timeout gives null.
            return reply instanceof XmlNode ? (XmlNode) reply : null;
        }
    }

    /** Sends a chat message, or a groupchat one to a conference. */
    public final void sendMessage(Contact to, String text) {
        this.send("<message to='" + XmppStream.escape(to.getJid()) + "' type='"
                + (NameUtil.isRoom(to.getJid()) ? "groupchat" : "chat") + "'><body>" + XmppStream.escape(text)
                + "</body></message>");
    }

    /** The one chat with the contact, made on first use. */
    public final ChatScreen chatFor(Contact contact) {
        synchronized (this.chats) {
            // There is one chat per contact id, whichever Contact object asks for it.
            ChatScreen chat = (ChatScreen) this.chats.get(contact.name);
            if (chat == null) {
                chat = new ChatScreen(contact);
                this.chats.put(contact.name, chat);
            } else if (this.contains(contact)) {
                // a chat opened before its contact came into the list goes on with the listed one
                chat.activeItem = contact;
            }
            return chat;
        }
    }

    public final boolean hasChat(Contact contact) {
        return this.chats.containsKey(contact.name);
    }

    public final void openChat(String jid) {
        AppHolder.navigator.open(this.getOrCreate(jid)).show();
    }

    /** The conference or private chat with that id, in the list or opened outside it. */
    public final Channel findChannel(String jid) {
        jid = NameUtil.normalize(jid);
        synchronized (this.lock) {
            for (int i = 0; i < this.choices.size(); ++i) {
                Choice c = (Choice) this.choices.elementAt(i);
                if (c instanceof Channel && c.name.equals(jid)) {
                    return (Channel) c;
                }
            }
        }
        return (Channel) this.channels.get(jid);
    }

    public final void addChannel(Channel channel) {
        this.channels.put(channel.name, channel);
    }

    public final Choice getChannel(String name) {
        return this.findChannel(name);
    }

    public final ChatScreen panelOf(Channel channel) {
        return this.chatFor(channel);
    }

    /** Puts the line into the channel's chat: from an occupant, or a notice without sender. */
    public final void post(Message message) {
        Contact channel = this.getOrCreate(message.channel);
        // A notice without a sender is shown as from the channel itself.
        this.chatFor(channel).addMessage(message.from == null ? channel : new Contact(message.from, null),
                message.text, false);
    }

    public final void removeChannel(Channel channel) {
        this.channels.remove(channel.name);
        this.changed(channel.category);
    }

    public final void select(Channel channel) {
        AppHolder.getMainScreen().selectLeaf(channel);
    }

    public final void focus(String name) {
        AppHolder.getMainScreen().setFocusedItem(this.findChannel(name));
        this.changed(null);
    }

    public final void setActive(String name) {
        AppHolder.get().setCurrentChat(this.chatFor(this.getOrCreate(name)));
    }

    /** Shows the contact's id, name, status and group. */
    public final void showContact(Contact contact) {
        TextContent text = new TextContent();
        text.addKeyValue("jid", contact.getJid());
        text.addKeyValue("nick", contact.nick);
        // status must be 0..5, or the lookup throws.
        text.addKeyValue("status", SHOWS[contact.status]);
        text.addKeyValue("group", contact.category == null ? null : contact.category.name);
        show(contact.getName(), text);
    }

    /** Asks the server for the contact's vCard and shows its fields. */
    public final void showProfile(final Contact contact) {
        // A thread of its own, because query() blocks for up to 10 s and must not run on the
        // connection thread, which delivers the reply.
        new Thread() {
            public void run() {
                XmlNode reply = query("get", contact.getJid(), "<vCard xmlns='vcard-temp'/>");
                TextContent text = new TextContent();
                text.addKeyValue("jid", contact.getJid());
                // On timeout only the jid is shown.
                addFields(text, reply == null ? null : reply.getChild("vCard"));
                show(contact.getName(), text);
            }
        }.start();
    }

    private static void addFields(TextContent text, XmlNode node) {
        for (int i = 0; node != null && i < node.children.size(); ++i) {
            XmlNode field = (XmlNode) node.children.elementAt(i);
            text.addKeyValue(field.name, field.text.trim());
            // Nested fields are listed right after their parent, depth first.
            addFields(text, field);
        }
    }

    /** Shows the text; its menu copies the cursor line (the default) or the whole text. */
    private static void show(String caption, TextContent text) {
        TextViewScreen view = new TextViewScreen(caption);
        EntryList menu = new EntryList();
        menu.addTranslatedEntryNoTarget("copy", 0);
        menu.addTranslatedEntryNoTarget("copy all", 1);
        final PageController controller = new PageController(menu, 0);
        menu.listener = new Session() {
            public void place(OptionList list, EntryList model, int id) {
                // The menu may come without a list; when there is one, it is closed before
                // copying.
                if (list != null) {
                    list.back();
                }
                // id 1 copies the whole text and 0 the cursor line.
                controller.copyText(1 == id);
            }
        };
        view.setController(controller);
        view.setContent(text);
        view.show();
    }
}
