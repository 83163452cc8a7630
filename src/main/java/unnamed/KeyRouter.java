package unnamed;

/**
 * Hotkeys of the occupant list.
 */
public final class KeyRouter {
    /** A nick waiting to be put into the next message. */
    public static String pendingTarget;

    public static int keyMapped(int keyCode) {
        return 0;
    }

    public static boolean route(ChatSession session, Contact contact, int keyCode, int type) {
        return false;
    }
}
