package unnamed;

/**
 * The menu as Channel writes it: add, separator and end (the default entry).
 */
public final class MenuWriter extends EntryList {

    public final void add(String key, int id) {
        this.addTranslatedEntryNoTarget(key, id);
    }

    public final void separator() {
        this.addCancelEntry();
    }

    public final void end(int id) {
        // An id not in the list gives a negative index, so the first entry becomes the default.
        this.defaultIndex = Math.max(0, this.indexOfId(id));
    }
}
