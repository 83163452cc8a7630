package unnamed;

/**
 * One entry of a popup menu. An entry with no label is a separator.
 */
public final class MenuEntry {
    public int id;
    public String label;
    public Drawable icon;

    /**
     * The icon may be null; Painter.drawImage then draws nothing.
     */
    public MenuEntry(int id, String label, Drawable icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
    }
}
