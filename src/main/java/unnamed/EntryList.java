/*
 * Holds a popup's entries in order and passes the chosen id to the listener. Entries are found by
 * id with a linear scan, and a null label marks an entry, such as the cancel entry, that is never
 * passed on.
 */
package unnamed;

import java.util.Vector;

/**
 * Popup menu model: entries, the listener that receives the chosen id and the default entry
 * index.
 */
public class EntryList {
    public Vector entries = new Vector();
    public Session listener;
    public int defaultIndex = 0;

    public final void addTranslatedEntryNoTarget(String key, int id) {
        this.entries.addElement(new MenuEntry(id, Strings.get(key), null));
    }

    public final void addCancelEntry() {
        this.entries.addElement(new MenuEntry(-1, null, null));
    }

    public final MenuEntry getEntry(int index) {
        return (MenuEntry) this.entries.elementAt(index);
    }

    /**
     * An index out of range gives -1, the same id the cancel entry carries.
     */
    public final int getEntryId(int index) {
        if (index < 0 || index >= this.entries.size()) {
            return -1;
        }
        return this.getEntry(index).id;
    }

    public final String getEntryLabel(int id) {
        int index = this.indexOfId(id);
        return index < 0 ? null : this.getEntry(index).label;
    }

    /**
     * The first match wins, so with duplicate ids the later entries are never found.
     */
    public final int indexOfId(int id) {
        for (int i = 0; i < this.entries.size(); ++i) {
            if (this.getEntry(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands the chosen id to the listener; separators are not chosen.
     */
    public final void selectEntry(OptionList view, int id) {
        if (this.listener != null && this.indexOfId(id) != -1 && this.getEntry(this.indexOfId(id)).label != null) {
            this.listener.place(view, this, id);
        }
    }
}
