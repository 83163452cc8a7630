package unnamed;

/**
 * A conference, a private chat in one, or a gateway: its state, title and occupants.
 */
public class Target extends Roster {
    /** The own occupant's state in the room; 12 while joining. */
    public int rank;
    public int index;
    private String title;

    public Target(String id, String nick) {
        super(id, nick);
    }

    public boolean canLeave() {
        return true;
    }

    public String getDisplayName() {
        return this.nick;
    }

    public final String getTitle() {
        return this.title == null ? this.getName() : this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final boolean isOpen() {
        return false;
    }

    public final boolean isPinned() {
        return false;
    }

    public final boolean isFull() {
        return false;
    }

    public final boolean isLocked() {
        return false;
    }

    public final Member memberNamed(String nick) {
        for (int i = 0; i < this.members.size(); ++i) {
            Member m = (Member) this.members.elementAt(i);
            if (m.nick.equals(nick)) {
                return m;
            }
        }
        return null;
    }

    public final void sendCommand(byte command, String text) {
    }

    public final void setSlot(short slot, String value) {
    }

    public final void writeHeader(MenuWriter menu) {
    }

    public final void writeState(MenuWriter menu) {
    }

    public final void addLine(String text) {
    }

    public final void setMembership(byte mode, int level) {
    }

    public final void setTopic(byte mode, String topic) {
    }

    public final void setDetail(String extra, String value) {
    }

    public void attach(ChannelList list) {
    }
}
