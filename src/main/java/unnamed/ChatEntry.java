package unnamed;

/**
 * One result of a user directory search, shown in the view it is given.
 */
public final class ChatEntry {
    public String address;
    public boolean shown;
    public TextViewScreen view;

    public final String getAddress() {
        return this.address;
    }

    public final void show() {
    }

    public final void hide() {
    }
}
