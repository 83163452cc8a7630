package unnamed;

/**
 * Status icons and the keys of their names, by status number.
 */
public final class StatusSet {
    private final SpriteSheet icons;
    private final String[] names;

    public StatusSet(SpriteSheet icons, String names) {
        this.icons = icons;
        // Names split on '|' and are indexed by status number.
        this.names = ConfigParser.split(names, '|');
    }

    public final Drawable get(byte status) {
        return this.icons.getTile(status);
    }

    public final String lookup(int status) {
        // A status outside the names gives empty text rather than throwing.
        return status < 0 || status >= this.names.length ? "" : Strings.get(this.names[status]);
    }
}
