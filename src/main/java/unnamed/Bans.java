package unnamed;

/**
 * Records kicks and bans seen in a room as notices in its chat.
 */
public final class Bans {

    public static void add(Server server, String room, String text, String by) {
        // The actor is appended in parentheses only when one is given.
        server.post(new Message(server, (byte) 8, room, StringUtil.isEmpty(by) ? text : text + " (" + by + ")"));
    }
}
