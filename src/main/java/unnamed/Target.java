package unnamed;

/**
 * A conference, a private chat in one (room/nick), or a gateway: its state in the room, its
 * title, the second line of its row, and the actions of its item menu. A conference or a private
 * chat is open while its own occupant (the private chat's: the other one) is present; its status
 * is that occupant's.
 */
public class Target extends Roster {
    /** The own role in the room: 1 moderator, 0 participant, -1 visitor; 12 while joining. */
    public int rank;
    /** The own affiliation in the room (a private chat's: the occupant's), -1 when none is known. */
    public int index;
    private String title;
    /** The second line of its row: the subject, a status text or the last event. */
    private String detail;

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

    public final String getAltLabel() {
        return this.detail;
    }

    public final boolean isOpen() {
        // refresh sets status 0 when the occupant is missing, which closes it.
        return this.status > 0;
    }

    /** True while its chat is on screen. */
    public final boolean isPinned() {
        Panel p = MainCanvas.getInstance().getCurrent();
        return p instanceof ChatScreen && ((ChatScreen) p).activeItem == this;
    }

    /** True when it is kept in the server roster. */
    public final boolean isFull() {
        return !this.isLocked();
    }

    /** True for a temporary contact, not kept in the server roster. */
    public final boolean isLocked() {
        return this.hasFlag((byte) 2);
    }

    public final Member memberNamed(String nick) {
        for (int i = 0; i < this.members.size(); ++i) {
            Member m = (Member) this.members.elementAt(i);
            // The first exact, case-sensitive nick match wins.
            if (m.nick.equals(nick)) {
                return m;
            }
        }
        return null;
    }

    /** Sends its presence to the room: command 0 joins, 1 changes the nick to text, 2 leaves. */
    public final void sendCommand(byte command, String text) {
        // A nick change addresses the new nick; join and leave use the current one. For example,
        // room r@c with command 1 and text "b" goes to r@c/b.
        StringBuffer sb = new StringBuffer("<presence to='")
                .append(XmppStream.escape(this.name + '/' + (1 == command ? text : this.getDisplayName()))).append('\'');
        // Only leaving marks the presence unavailable.
        if (2 == command) {
            sb.append(" type='unavailable'");
        }
        sb.append('>');
        // Only a join carries the MUC element; a nick change is a plain presence to the room.
        if (0 == command) {
            sb.append("<x xmlns='http://jabber.org/protocol/muc'/>");
        }
        this.session().send(sb.append("</presence>").toString());
    }

    public final void setSlot(short level, String value) {
        // The level is stored as the affiliation.
        this.index = level;
        this.detail = value;
    }

    public final void writeHeader(MenuWriter menu) {
    }

    public final void writeState(MenuWriter menu) {
    }

    public final void addLine(String text) {
        this.detail = text;
        // Syncs after the change so the contact list shows the new second line.
        AppHolder.get().sync();
    }

    public final void setMembership(byte mode, int level) {
        this.status = mode;
        this.index = level;
        AppHolder.get().sync();
    }

    public final void setTopic(byte mode, String topic) {
        this.status = mode;
        this.detail = topic;
        AppHolder.get().sync();
    }

    public final void setDetail(String extra, String value) {
        // The extra text wins whenever it is not empty.
        this.detail = StringUtil.isEmpty(extra) ? value : extra;
    }

    /** Takes its status from its occupant and redraws the contact list; a gateway keeps its own. */
    public void refresh() {
        if (!NameUtil.isSpecial(this.name)) {
            // Without '/' this is a conference, found by its own nick among its occupants. A
            // private chat uses its first occupant.
            Member m = this.name.indexOf('/') == -1 ? this.memberNamed(this.getDisplayName())
                    : this.members.isEmpty() ? null : (Member) this.members.elementAt(0);
            this.status = m == null ? 0 : m.mode;
            // Once absent, the role falls back to participant.
            if (0 == this.status) {
                this.rank = 0;
            }
        }
        AppHolder.get().sync();
    }

    /** Shows its chat; a private chat first takes its occupant from the room. */
    public void attach(ChannelList list) {
        Server server = (Server) list;
        if (this.name.indexOf('/') != -1) {
            ((Channel) this).copyFrom((Channel) server.getChannel(NameUtil.parentOf(this.name)));
        }
        server.panelOf((Channel) this).show(((Channel) this).isListed());
    }

    /** The select key: joins a conference that is not open, else shows the chat. */
    public void setChannel(ChannelList section) {
        this.attach(section);
    }

    /** Runs an entry of the item menu that Channel writes. */
    public void apply(Panel panel, int id) {
        // Every entry assumes this is a Channel; otherwise the cast throws.
        Channel self = (Channel) this;
        ChatSession session = this.session();
        switch (id) {
        case 1041:
            new Rejoin(session, self).start(id);
            break;
        case 1040:
            self.partChannel();
            break;
        case 1037:
            // the occupant list replies into this room's chat
            session.setActive(this.name);
            new AffiliationListView(session, self).show();
            break;
        case 11:
            session.roomControl().showAffiliations(self);
            break;
        case 1045:
            // A gateway gets the short settings menu.
            if (NameUtil.isSpecial(this.name)) {
                new ConferenceSettings(this.name).showShortMenu();
            } else {
                new ConferenceSettings(this.name).showMainMenu();
            }
            break;
        case 7:
            ChangeDialog dialog = new ChangeDialog(session, self);
            // Set before open so the dialog starts from the current nick.
            dialog.targetNick = this.getDisplayName();
            dialog.open();
            break;
        case 8:
            // The add form is prefilled with this id.
            new ContactForm(session).openAddForm(this.name);
            break;
        case 4:
            ContactForm form = new ContactForm(session);
            // The add form is limited to this domain, with no jid filled in.
            form.setDomain(this.name);
            form.openAddForm(null);
            break;
        case 1004:
            // Clearing flag 2 makes isLocked false, so the save keeps it in the roster.
            this.setFlag((byte) 2, false);
            session.saveContact(this);
            break;
        case 1016:
            session.showProfile(this);
            break;
        default:
            // Any other id goes to Contact's handling.
            super.apply(panel, id);
        }
    }

    final ChatSession session() {
        // The account is looked up on each call and must be a ChatSession.
        return (ChatSession) AppHolder.get().serverOf((Channel) this);
    }
}
