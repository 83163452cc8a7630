package unnamed;

/**
 * Records kicks and bans seen in a room.
 */
public final class Bans {

    public static void add(Server server, String room, String text, String by) {
    }
}
