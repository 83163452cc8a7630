package unnamed;

import java.util.Vector;

/**
 * Per-conference settings: the stored rows of ContactList for each conference name.
 */
public final class Modes {

    public static boolean has(String name, int code) {
        return false;
    }

    public static boolean hasFor(Channel channel, int code) {
        return false;
    }

    public static boolean isServiceName(String name) {
        return NameUtil.isSpecial(name);
    }

    public static Vector getMessages(String name) {
        return null;
    }

    public static void clearFor(String name) {
    }

    public static void removeFor(String name) {
    }

    public static void commit() {
    }
}
