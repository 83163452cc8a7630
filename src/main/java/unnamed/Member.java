package unnamed;

/**
 * A room occupant: rank is the role (1 moderator, 0 participant, -1 visitor), level the
 * affiliation (0 none, 1 member, 2 admin, 3 owner), mode the presence status (0 gone, 1 online,
 * 2 chat, 3 away, 4 xa, 5 dnd), extra its status text, realJid its bare jid where the room shows
 * it. index is -1 for a visitor, who is not listed among those who may speak; iconKey its status
 * icon.
 */
public class Member {
    public String nick;
    public String role;
    /**
     * rank is the role's place in RoomControl's role list minus one, so "none" or a missing role
     * gives -2.
     */
    public int rank;
    public byte level;
    public byte mode;
    public int index;
    public String extra;
    public String realJid;
    public int avatarKey = -1;
    public int iconKey;
}
