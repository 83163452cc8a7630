package unnamed;

import java.util.Vector;

/**
 * An account's section of the contact list: its groups, its contacts and its account row.
 */
public class ChannelList {
    /** Groups, in roster order. */
    public Vector categories = new Vector();
    /** Every contact of the account. */
    public Vector choices = new Vector();
    /** The contacts in no group. */
    public Category root = new Category("", (byte) 0);
    /**
     * Both the connection thread and the UI thread use choices, so code that changes or scans it
     * holds this lock.
     */
    public final Object lock = new Object();
    public StatusSet strings = new StatusSet(SpriteSheet.load("/jabber-status.png"), "-|-|-|-|-|-|-|-");
    /** Extra labels of contacts, by label index; none are defined. */
    public StatusSet labels = new StatusSet(new SpriteSheet(), "");
    /** Connection progress shown in the account row, 0..100. */
    public byte progressPercent = 100;
    /**
     * The account row, returned by getRoot().
     */
    private final ItemEntry entry = new ItemEntry(this);

    public final SelectableNode getRoot() {
        return this.entry;
    }

    /**
     * These are the defaults for a section with no account; ChatSession overrides the title, glyph
     * and connected state.
     */
    public String getTitle() {
        return "";
    }

    public Drawable getGlyph() {
        return null;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public final boolean contains(Choice choice) {
        return Lists.indexOf(this.choices, choice) != -1;
    }

    /** The group with that index, or null. */
    public final SelectableNode findSelectable(int index) {
        // An index out of range gives null instead of throwing.
        return index < 0 || index >= this.categories.size() ? null : (SelectableNode) this.categories.elementAt(index);
    }
}
