package unnamed;

/**
 * A room occupant: rank is the role (1 moderator, 0 participant, -1 visitor), level the
 * affiliation (0 none, 1 member, 2 admin, 3 owner), mode the presence status.
 */
public class Member {
    public String nick;
    public String role;
    public int rank;
    public byte level;
    public byte mode;
    public int index;
    public String extra;
    public String realJid;
    public int avatarKey = -1;
    public int iconKey;
}
