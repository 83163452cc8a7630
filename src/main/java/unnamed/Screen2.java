package unnamed;

/**
 * A chat: its history and the input, typed in a text box or with the on-screen keyboard.
 */
public class Screen2 extends Screen {
    public Option input;
    public Contact activeItem;

    public Screen2(Contact contact) {
        super(contact.getName());
        this.activeItem = contact;
    }

    protected int getItemCount() {
        return 0;
    }

    protected int getItemHeight(int index) {
        return 1;
    }

    protected void paintItem(int index, int x, int y, int width, int height, int left, int selected) {
    }

    public final Contact getContact() {
        return this.activeItem;
    }

    /** The chat keeps its own history. */
    public final Screen2 getHistory() {
        return this;
    }

    /** Adds a line; an outgoing one is also sent to the contact. */
    public final void addMessage(Contact from, String text, boolean outgoing) {
    }

    public final EntryList getMenu() {
        return null;
    }

    public final void onSoftKey() {
    }

    public final void returnToChat() {
    }

    public final void insertNick(String nick) {
    }

    /** Shows the chat; listed tells whether its conference still lists the user. */
    public final void show(boolean listed) {
    }
}
