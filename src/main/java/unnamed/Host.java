package unnamed;

/**
 * The account as the contact forms use it: finding, creating and saving contacts and searching
 * the user directory.
 */
public abstract class Host extends ChannelList {
    /**
     * The directory fields (jabber:iq:search) that the search's value slots 0..5 fill: the address
     * and the e-mail both go to "email", where the server finds a user by its jid.
     */
    private static final String[] SEARCH_FIELDS = {"email", "nick", "first", "last", null, "email"};

    /**
     * The contact with that id. A private chat in a conference (room/nick) is always to be had:
     * an unknown one is made, not added.
     */
    public Contact findContact(String jid) {
        // Normalized first so that differently written forms of one id match.
        jid = NameUtil.normalize(jid);
        // The lock covers only the scan. A made contact is created outside it.
        synchronized (this.lock) {
            for (int i = 0; i < this.choices.size(); ++i) {
                Contact c = (Contact) this.choices.elementAt(i);
                if (c.name.equals(jid)) {
                    return c;
                }
            }
        }
        // A private chat is made anew on each call and is never put in the list.
        if (jid.indexOf('/') != -1 && NameUtil.isRoom(NameUtil.parentOf(jid))) {
            return this.create(jid);
        }
        return null;
    }

    private Contact create(String jid) {
        // Special ids and ids inside a room become a Channel named by the id twice.
        Contact c = NameUtil.isSpecial(jid) || NameUtil.isRoom(NameUtil.parentOf(jid))
                ? new Channel(jid, jid) : new Contact(jid, null);
        c.setHost(this);
        return c;
    }

    /** The contact with that id, or a new one that is not yet in the list nor in the server roster. */
    public Contact getOrCreate(String jid) {
        Contact c = this.findContact(jid);
        if (c == null) {
            // findContact normalizes only its own copy, so this path normalizes again.
            c = this.create(NameUtil.normalize(jid));
            c.markNew();
        }
        return c;
    }

    /** Puts the contact in the list, in its group. */
    public void addContact(Contact contact) {
        this.updateContact(contact);
    }

    /**
     * Moves the contact into its category, or to the contacts in no group, putting it in the list
     * when it is not there yet; the contact list is rebuilt on the UI thread.
     */
    public void updateContact(Contact contact) {
        synchronized (this.lock) {
            // The contains check keeps a contact from being listed twice.
            if (!this.contains(contact)) {
                this.choices.addElement(contact);
            }
            // Removed from the root and every group first, so it ends up in exactly one group's
            // children.
            this.root.children.removeElement(contact);
            for (int i = 0; i < this.categories.size(); ++i) {
                ((Category) this.categories.elementAt(i)).children.removeElement(contact);
            }
            (contact.category == null ? this.root : contact.category).children.addElement(contact);
        }
        ItemMenuScreen list = AppHolder.getMainScreen();
        // Runs after the lock is released, so the UI work never holds it.
        list.addPendingUpdate(contact.category == null ? this.root : contact.category);
        list.markDirty();
        AppHolder.get().sync();
    }

    /** The group with that name, made when missing; null for no name. */
    public Category getCategory(String name) {
        // No group, which updateContact maps to the root.
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        synchronized (this.lock) {
            for (int i = 0; i < this.categories.size(); ++i) {
                Category c = (Category) this.categories.elementAt(i);
                if (c.name.equals(name)) {
                    return c;
                }
            }
            // Made under the lock, so two threads asking for one name get one group.
            Category c = new Category(name, (byte) 4);
            this.categories.addElement(c);
            return c;
        }
    }

    /** Puts the contact in the server roster with its name and group, and asks for its presence. */
    public void saveContact(Contact contact) {
        ChatSession account = (ChatSession) this;
        // Escaped once and used in both stanzas.
        String jid = XmppStream.escape(contact.name);
        StringBuffer iq = new StringBuffer("<iq type='set' id='save'><query xmlns='jabber:iq:roster'><item jid='").append(jid);
        if (contact.nick != null) {
            iq.append("' name='").append(XmppStream.escape(contact.nick));
        }
        // Closes whichever attribute was opened last, jid or name.
        iq.append("'>");
        if (contact.category != null) {
            iq.append("<group>").append(XmppStream.escape(contact.category.name)).append("</group>");
        }
        account.send(iq.append("</item></query></iq>").toString());
        // Asked only after the roster set is sent.
        account.send(new StringBuffer("<presence type='subscribe' to='").append(jid).append("'/>").toString());
    }

    /** Opens the chat with the contact. */
    public void openContact(Contact contact) {
        AppHolder.navigator.open(contact).show();
    }

    /** The label key of the address field. */
    public String getHostId() {
        return "jid";
    }

    /**
     * Searches the user directory on its own thread: asks which fields it takes, sends the values
     * the search form holds for them, adds each result with addEntry and then commits the page.
     */
    public void connect(final ContactForm search) {
        final ChatSession account = (ChatSession) this;
        new Thread() {
            public void run() {
                // Blocks until the server answers, which is why this runs on its own thread.
                XmlNode form = account.query("get", account.searchHost, "<query xmlns='jabber:iq:search'/>");
                XmlNode offered = form == null ? null : form.getChild("query");
                StringBuffer query = new StringBuffer("<query xmlns='jabber:iq:search'>");
                for (int i = 0; offered != null && i < SEARCH_FIELDS.length; ++i) {
                    XmlNode field = offered.getChild(SEARCH_FIELDS[i]);
                    String value = search.getValue(i);
                    if (field != null && value != null) {
                        // a field takes the first slot that fills it
                        offered.children.removeElement(field);
                        query.append('<').append(field.name).append('>').append(XmppStream.escape(value))
                                .append("</").append(field.name).append('>');
                    }
                }
                // No search is sent when the server offered no form.
                XmlNode result = offered == null ? null : account.query("set", account.searchHost, query.append("</query>").toString());
                XmlNode items = result == null ? null : result.getChild("query");
                for (int i = 0; items != null && i < items.children.size(); ++i) {
                    // Each child of the result query becomes one entry, in the order received.
                    search.addEntry(new SearchResult((XmlNode) items.children.elementAt(i)));
                }
                // the page is shown on the UI thread, never during a paint
                AppHolder.get().later(new Runnable() {
                    public void run() {
                        search.commitPending();
                    }
                });
            }
        }.start();
    }
}
