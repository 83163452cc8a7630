package unnamed;

/**
 * One row of ConferenceSettings. State is 0 off, 1 on, 2 partial.
 */
public final class MenuItem {
    public int type;
    public int code;
    public Drawable icon;
    public Drawable altIcon;
    public String text;
    public boolean isTitle;
    public boolean isGroup;
    public int state;
}
