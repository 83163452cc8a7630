package unnamed;

/**
 * The account as the contact forms use it: finding, creating and saving contacts and searching
 * the user directory.
 */
public abstract class Host extends ChannelList {

    /**
     * The contact with that id. A private chat in a conference (room/nick) is always to be had:
     * an unknown one is made, not added.
     */
    public Contact findContact(String jid) {
        jid = NameUtil.normalize(jid);
        synchronized (this.lock) {
            for (int i = 0; i < this.choices.size(); ++i) {
                Contact c = (Contact) this.choices.elementAt(i);
                if (c.name.equals(jid)) {
                    return c;
                }
            }
        }
        if (jid.indexOf('/') != -1 && NameUtil.isUser(NameUtil.parentOf(jid))) {
            return this.create(jid);
        }
        return null;
    }

    private Contact create(String jid) {
        Contact c = NameUtil.isSpecial(jid) || NameUtil.isUser(NameUtil.parentOf(jid))
                ? (Contact) new Channel(jid, jid) : new Contact(jid, null);
        c.setHost(this);
        return c;
    }

    /** The contact with that id, or a new one that is not yet in the list. */
    public Contact getOrCreate(String jid) {
        Contact c = this.findContact(jid);
        return c != null ? c : this.create(NameUtil.normalize(jid));
    }

    /** Puts the contact in the list, in its group. */
    public void addContact(Contact contact) {
        synchronized (this.lock) {
            if (!this.contains(contact)) {
                this.choices.addElement(contact);
            }
            this.updateContact(contact);
        }
    }

    /** Moves the contact into its category, or to the contacts in no group. */
    public void updateContact(Contact contact) {
        synchronized (this.lock) {
            this.root.children.removeElement(contact);
            for (int i = 0; i < this.categories.size(); ++i) {
                ((Category) this.categories.elementAt(i)).children.removeElement(contact);
            }
            (contact.category == null ? this.root : contact.category).children.addElement(contact);
        }
    }

    /** The group with that name, made when missing; null for no name. */
    public Category getCategory(String name) {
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
            Category c = new Category(name, (byte) 4);
            this.categories.addElement(c);
            return c;
        }
    }

    public void saveContact(Contact contact) {
    }

    public void openContact(Contact contact) {
    }

    /** The label key of the address field. */
    public String getHostId() {
        return "jid";
    }

    /** Sends the search that the settings hold; results come back through addEntry. */
    public void connect(AccountSettings search) {
    }
}
