package unnamed;

/**
 * The account's conference control (XEP-0045): roles and affiliations sent to a room.
 */
public final class RoomControl {
    private final ChatSession session;

    public RoomControl(ChatSession session) {
        this.session = session;
    }

    public final void sendRole(String room, String nick, String role) {
        this.sendRole(room, nick, role, null);
    }

    public final void sendRole(String room, String nick, String role, String reason) {
    }

    public final void sendAffiliationChange(String room, String jid, String affiliation) {
        this.sendAffiliationChange(room, jid, affiliation, null);
    }

    public final void sendAffiliationChange(String room, String jid, String affiliation, String reason) {
    }

    public final void sendAffiliation(String room, String jid, String affiliation, String reason) {
    }

    public final void grantVoice(String occupantJid) {
    }

    public final void revokeVoice(String occupantJid) {
    }

    public final void kick(String occupantJid) {
    }
}
