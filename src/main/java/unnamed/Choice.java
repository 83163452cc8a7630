package unnamed;

/**
 * A contact row of the contact list. name is its jabber id.
 */
public abstract class Choice implements Session {
    public String name;
    protected String nick;
    protected Category category;
    /** Presence status, a tile of the status icons: 0 offline, 1 online, 2 chat, 3 away, 4 xa, 5 dnd. */
    public byte status = 0;

    public Choice(String name, String nick) {
        this.name = name;
        this.nick = nick;
    }

    public String getName() {
        // An empty or null nick shows the jabber id.
        return StringUtil.isEmpty(this.nick) ? this.name : this.nick;
    }

    public String getAltLabel() {
        return null;
    }

    public byte getColorSlot() {
        return (byte) 1;
    }

    /** The index of its group in the section, -1 when it has none. */
    public int getItemIndex() {
        return -1;
    }

    public String getLabel() {
        return null;
    }

    public int getLabelIndex() {
        return -1;
    }

    public String getSuffix() {
        return null;
    }

    public int getTextId() {
        return this.status;
    }

    public boolean hasSuffix() {
        return false;
    }

    /** True while it has a chat open. */
    public boolean isChecked() {
        return false;
    }

    /** True while it is online. */
    public boolean isEnabled() {
        // Any status above 0 counts as online.
        return this.status > 0;
    }

    public void refresh() {
    }

    /** Opens its chat; the section is the account it belongs to. */
    public void setChannel(ChannelList section) {
        // The navigator opens the chat for this contact.
        AppHolder.navigator.open(this).show();
    }

    /** Orders online contacts first, then by name ignoring case. */
    public final int compareTo(Choice other) {
        if (this.isEnabled() != other.isEnabled()) {
            // Online contacts sort before offline ones.
            return this.isEnabled() ? -1 : 1;
        }
        // Names are compared in lower case, so two names that differ only by case compare equal.
        return this.getName().toLowerCase().compareTo(other.getName().toLowerCase());
    }

    /** Writes its item menu. */
    protected void writeMembers(ChannelList list, MenuWriter menu) {
    }
}
