/*
 * A chat line for one server and channel. One public constructor sets a sender with kind 0; the
 * other sets a given kind with no sender. Both go through the private constructor.
 */
package unnamed;

/**
 * A line for a chat: from an occupant, or a notice (kind 8).
 */
public final class Message {
    public final Server server;
    public final byte kind;
    public final String channel;
    public final String from;
    public final String text;

    public Message(Server server, String channel, String from, String text) {
        this(server, (byte) 0, channel, from, text);
    }

    /**
     * from stays null here, as for the kind 8 notices that RoomControl posts.
     */
    public Message(Server server, byte kind, String channel, String text) {
        this(server, kind, channel, null, text);
    }

    private Message(Server server, byte kind, String channel, String from, String text) {
        this.server = server;
        this.kind = kind;
        this.channel = channel;
        this.from = from;
        this.text = text;
    }
}
