package unnamed;

/**
 * The XMPP account: connection, login, roster, presence, messages, conferences and search.
 */
public final class ChatSession extends Server {
    public final SpriteSheet avatars = new SpriteSheet();
    public final SpriteSheet roleIcons = SpriteSheet.load("/jabber-status.png");
    private final RoomControl rooms = new RoomControl(this);

    public final RoomControl roomControl() {
        return this.rooms;
    }

    public final Channel findChannel(String jid) {
        return null;
    }

    public final void addChannel(Channel channel) {
    }

    public final ChatContext chatFor(Contact contact) {
        return null;
    }

    public final void openChat(String jid) {
    }

    public final void showContact(Contact contact) {
    }

    public final void showProfile(Contact contact) {
    }

    /** Sends an XML stanza. */
    public final void send(String xml) {
    }
}
