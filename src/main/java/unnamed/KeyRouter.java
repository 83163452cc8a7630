package unnamed;

/**
 * Hotkeys of the occupant list: no key is mapped to an action, so every key takes its usual way.
 * pendingTarget holds a nick to mention, put into the next message of a chat.
 */
public final class KeyRouter {
    /** A nick waiting to be put into the next message. */
    public static String pendingTarget;

    public static int keyMapped(int keyCode) {
        // 0 means no action is mapped.
        return 0;
    }

    public static boolean route(ChatSession session, Contact contact, int keyCode, int type) {
        // False lets the key go on its usual way.
        return false;
    }
}
