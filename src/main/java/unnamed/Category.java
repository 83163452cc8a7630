package unnamed;

import java.util.Vector;

/**
 * A group of contacts. Flag 4 marks a roster group that contacts can be put in.
 */
public final class Category extends SelectableNode {
    public String name;
    public Vector children = new Vector();
    private byte flags;
    private String label;

    public Category(String name, byte flags) {
        this.name = name;
        this.flags = flags;
        // The label is counted at once, so getName() never returns null.
        this.refresh();
    }

    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }

    public final boolean isEmpty() {
        return this.children.isEmpty();
    }

    public final void sortChildren() {
        Lists.sort(this.children);
    }

    /** Recounts the label: the name with online and total contacts. */
    public final void refresh() {
        int online = 0;
        for (int i = 0; i < this.children.size(); ++i) {
            // Every child must be a Choice, or the cast throws.
            if (((Choice) this.children.elementAt(i)).isEnabled()) {
                ++online;
            }
        }
        // For example, 2 of 5 contacts online in a group named Friends gives "Friends (2/5)".
        this.label = this.name + " (" + online + "/" + this.children.size() + ")";
    }

    public final String getName() {
        return this.label;
    }
}
