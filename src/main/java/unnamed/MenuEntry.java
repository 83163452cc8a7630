package unnamed;

/**
 * One entry of a popup menu. An entry with no label is a separator.
 */
public final class MenuEntry {
    public int id;
    public String label;
    public Drawable target;

    public MenuEntry(int id, String label, Drawable target) {
        this.id = id;
        this.label = label;
        this.target = target;
    }
}
