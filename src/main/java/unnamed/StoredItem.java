package unnamed;

/**
 * One stored per-conference setting: the row's kind and code, and text for the free-text row.
 */
public final class StoredItem {
    public int kind;
    public int code;
    /**
     * Only the free-text row gives this a meaning.
     */
    public String text;

    public StoredItem(int kind, int code, String text) {
        this.kind = kind;
        this.code = code;
        this.text = text;
    }
}
