package unnamed;

/**
 * Asks for a new nick in a conference, prefilled with targetNick. In an open room the nick is sent
 * at once (the room answers 303, or 409 and the old nick comes back); otherwise it is the nick of
 * the next join.
 */
public final class ChangeDialog implements Session {
    public String targetNick;
    private final Channel room;
    private final Option box = new Option().configure("w5", 64);

    public ChangeDialog(ChatSession session, Channel room) {
        this.room = room;
    }

    public final void open() {
        this.box.setListener(this);
        this.box.setText(this.targetNick);
        this.box.show();
    }

    public final void setOption(Option option, boolean ok) {
        String nick = this.box.getText().trim();
        // Cancel or a blank nick changes nothing.
        if (!ok || nick.length() == 0) {
            return;
        }
        // The name is stored even for a closed room, so that the next join uses it.
        this.room.setDisplayName(nick);
        if (this.room.isOpen()) {
            this.room.sendCommand((byte) 1, nick);
        }
    }
}
