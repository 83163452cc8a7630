package unnamed;

import java.util.Vector;

/**
 * A contact with occupants: a conference. members holds its Member occupants.
 */
public class Roster extends Contact {
    /**
     * Holds Member objects; Target casts each element to Member when it reads them.
     */
    public Vector members = new Vector();

    public Roster(String jid, String nick) {
        super(jid, nick);
    }
}
