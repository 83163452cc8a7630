package unnamed;

/**
 * Jabber id helpers: node@host/resource.
 */
public final class NameUtil {

    /** The conference service host, from the account's settings. */
    public static String conferenceHost = "";

    public static String normalize(String jid) {
        // A null id becomes empty, never null.
        if (jid == null) {
            return "";
        }
        int slash = jid.indexOf('/');
        if (slash == -1) {
            return jid.trim().toLowerCase();
        }
        // Only node@host is trimmed and lowercased; the resource keeps its case, e.g.
        // "User@Host/Phone" gives "user@host/Phone".
        return jid.substring(0, slash).trim().toLowerCase() + jid.substring(slash);
    }

    /** The id without its resource. */
    public static String parentOf(String jid) {
        int slash = jid.indexOf('/');
        return slash == -1 ? jid : jid.substring(0, slash);
    }

    /** The resource of the id, or def when it has none. */
    public static String resourceOf(String jid, String def) {
        int slash = jid.indexOf('/');
        return slash == -1 ? def : jid.substring(slash + 1);
    }

    public static String nodeOf(String jid) {
        int at = jid.indexOf('@');
        // An id without '@' has an empty node.
        return at == -1 ? "" : jid.substring(0, at);
    }

    public static String hostOf(String jid) {
        String bare = parentOf(jid);
        // Without '@', indexOf gives -1, so the whole bare id is the host.
        return bare.substring(bare.indexOf('@') + 1);
    }

    /** A server or gateway: an id with no node. */
    public static boolean isSpecial(String jid) {
        return parentOf(jid).indexOf('@') == -1;
    }

    /** A conference room: a bare id on the conference host. */
    public static boolean isRoom(String jid) {
        // Any resource makes the id an occupant, not a room.
        return jid.indexOf('/') == -1 && !isSpecial(jid) && hostOf(jid).equals(conferenceHost);
    }
}
