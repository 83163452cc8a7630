package unnamed;

/**
 * Asks for a new nick in a conference.
 */
public final class ChangeDialog {
    public String targetJid;
    private final ChatSession session;
    private final Channel room;

    public ChangeDialog(ChatSession session, Channel room) {
        this.session = session;
        this.room = room;
    }

    public final void open() {
    }
}
