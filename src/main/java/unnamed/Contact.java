package unnamed;

/**
 * A roster contact.
 */
public class Contact extends Choice {
    protected Host host;
    private byte flags;
    private boolean isNew;

    public Contact(String jid, String nick) {
        super(jid, nick);
    }

    public final String getJid() {
        return this.name;
    }

    /** Contacts of the roster can be moved and saved; others, such as room occupants, cannot. */
    public boolean isModifiable() {
        return true;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public final void markNew() {
        this.isNew = true;
    }

    public final void setCategory(Category category) {
        this.category = category;
    }

    /** Flag 2 marks a temporary contact, not kept in the server roster. */
    public final void setFlag(byte flag, boolean on) {
        // Only the given bits change: with flags 3, setFlag(2, false) leaves 1 and setFlag(4,
        // true) gives 7.
        this.flags = (byte) (on ? this.flags | flag : this.flags & ~flag);
    }

    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }

    /** The name the contact is shown and saved under; none keeps the one it has. */
    public final void setNick(String name) {
        if (name != null) {
            this.nick = name;
        }
    }

    public final void setHost(Host host) {
        this.host = host;
    }

    public int getItemIndex() {
        // Gives -1 without a category, and also when host.categories does not hold it; the host
        // must be set whenever a category is.
        return this.category == null ? -1 : this.host.categories.indexOf(this.category);
    }

    public void fillSlots(Drawable[] slots) {
        slots[0] = this.host.strings.get(this.status);
    }

    public boolean isChecked() {
        // The host must be a ChatSession here, as for the 1012 action in apply.
        return ((ChatSession) this.host).hasChat(this);
    }

    /** The item menu: open the chat (1040) and the contact's details (1012). */
    protected void writeMembers(ChannelList list, MenuWriter menu) {
        menu.add("J4", 1040);
        menu.add("q4", 1012);
        menu.end(1040);
    }

    public void apply(Panel panel, int id) {
        // Ids other than 1040 and 1012 do nothing.
        if (1040 == id) {
            this.setChannel(this.host);
        } else if (1012 == id) {
            ((ChatSession) this.host).showContact(this);
        }
    }
}
