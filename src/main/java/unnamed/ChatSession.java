package unnamed;

/**
 * The XMPP account: connection, login, roster, presence, messages, conferences and search.
 */
public final class ChatSession extends Server {
    public final SpriteSheet avatars = new SpriteSheet();
    public final SpriteSheet roleIcons = SpriteSheet.load("/jabber-status.png");
    private final RoomControl rooms = new RoomControl(this);
    private final String jid;
    private final String password;
    private final String host;
    private final int port;
    /** The user directory's address. */
    public final String searchHost;

    public ChatSession(String jid, String password, String host, int port, String searchHost) {
        this.jid = jid;
        this.password = password;
        this.host = host;
        this.port = port;
        this.searchHost = searchHost;
    }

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

    public final void sendMessage(Contact to, String text) {
    }
}
