/*
 * Builds and reads the XEP-0045 traffic of one ChatSession. sendItem writes muc#admin set queries
 * that change an occupant's role by nick or an affiliation by jid. showAffiliations fetches four
 * affiliation lists on a background thread and fills its panel on the UI thread. handlePresence
 * and handleMessage take stanzas sent from an occupant jid, find the room's Channel by the bare
 * jid and update its members, its private chats and the posted messages. Stanzas for a room that
 * has no channel are dropped.
 */
package unnamed;

import java.util.Vector;

/**
 * The account's conference control (XEP-0045): the presences and messages of the rooms reach
 * their Channel here, and roles, affiliations and the affiliation lists go to the rooms from here.
 */
public final class RoomControl {
    private static final String ADMIN = "http://jabber.org/protocol/muc#admin";
    /** Roles by rank + 1. */
    private static final String[] ROLES = {"visitor", "participant", "moderator"};
    /** Affiliations by level. */
    private static final String[] AFFILIATIONS = {"none", "member", "admin", "owner"};
    /**
     * Presence show values, indexed by mode. indexOf scans from the end, so an empty show matches
     * index 1 (online) and never index 0.
     */
    private static final String[] SHOWS = {"", "", "chat", "away", "xa", "dnd"};
    private final ChatSession session;

    public RoomControl(ChatSession session) {
        this.session = session;
    }

    public final void sendRole(String room, String nick, String role) {
        this.sendRole(room, nick, role, null);
    }

    /**
     * Changes a role by nick. A reason that StringUtil.isEmpty calls empty is left out of the
     * item.
     */
    public final void sendRole(String room, String nick, String role, String reason) {
        this.sendItem(room, "nick", nick, "role", role, reason);
    }

    public final void sendAffiliationChange(String room, String jid, String affiliation) {
        this.sendItem(room, "jid", jid, "affiliation", affiliation, null);
    }

    public final void sendAffiliationChange(String room, String jid, String affiliation, String reason) {
        this.sendItem(room, "jid", jid, "affiliation", affiliation, reason);
    }

    /**
     * occupantJid is room@host/nick, split into the bare room jid and the nick ("" without a
     * resource); "r@c/ann" gives room "r@c" and nick "ann".
     */
    public final void grantVoice(String occupantJid) {
        this.sendRole(NameUtil.parentOf(occupantJid), NameUtil.resourceOf(occupantJid, ""), "participant");
    }

    public final void revokeVoice(String occupantJid) {
        this.sendRole(NameUtil.parentOf(occupantJid), NameUtil.resourceOf(occupantJid, ""), "visitor");
    }

    /**
     * Role "none" removes the occupant from the room.
     */
    public final void kick(String occupantJid) {
        this.sendRole(NameUtil.parentOf(occupantJid), NameUtil.resourceOf(occupantJid, ""), "none");
    }

    private void sendItem(String room, String key, String value, String attr, String change, String reason) {
        // For sendRole("r@c", "ann", "visitor") this gives <iq type='set' id='muc…'
        // to='r@c'><query xmlns='…#admin'><item nick='ann' role='visitor'></item></query></iq>.
        // room, value and reason are escaped; attr and change are written as given.
        StringBuffer sb = new StringBuffer("<iq type='set' id='muc").append(System.currentTimeMillis())
                .append("' to='").append(XmppStream.escape(room)).append("'><query xmlns='").append(ADMIN)
                .append("'><item ").append(key).append("='").append(XmppStream.escape(value)).append("' ")
                .append(attr).append("='").append(change).append("'>");
        if (!StringUtil.isEmpty(reason)) {
            sb.append("<reason>").append(XmppStream.escape(reason)).append("</reason>");
        }
        this.session.send(sb.append("</item></query></iq>").toString());
    }

    /** Opens the room's affiliation lists and fills them with the owners, admins, members and outcasts. */
    public final void showAffiliations(final Channel room) {
        // The panel is shown at once with no entries and is filled only after all four queries
        // have returned.
        final RoomAffiliationPanel panel = new RoomAffiliationPanel();
        panel.setSession(this.session);
        panel.setRoom(room.name, room.getDisplayName());
        Member me = room.memberNamed(room.getDisplayName());
        // The own affiliation comes from the member whose nick is the room's display name; with no
        // such member it is "none".
        panel.setMyAffiliation(AFFILIATIONS[me == null ? 0 : me.level]);
        panel.show();
        final Vector items = new Vector();
        new Thread() {
            public void run() {
                // i runs 3, 2, 1, 0: owner, admin and member, and then 0 asks for outcasts rather
                // than "none". Entries are therefore collected in that order.
                for (int i = 3; i >= 0; --i) {
                    XmlNode reply = session.query("get", room.name, "<query xmlns='" + ADMIN + "'><item affiliation='"
                            + (0 == i ? "outcast" : AFFILIATIONS[i]) + "'/></query>");
                    // A null reply or a reply without a query child adds nothing for that
                    // affiliation, and the loop moves on.
                    XmlNode query = reply == null ? null : reply.getChild("query");
                    for (int j = 0; query != null && j < query.children.size(); ++j) {
                        items.addElement(query.children.elementAt(j));
                    }
                }
                // the list is filled on the UI thread, never during a paint
                AppHolder.get().later(new Runnable() {
                    public void run() {
                        // reset comes first, so each entry appears once per fill: its reason text
                        // with its jid.
                        panel.reset();
                        for (int i = 0; i < items.size(); ++i) {
                            XmlNode item = (XmlNode) items.elementAt(i);
                            panel.addEntry(item.getChildText("reason"), item.getAttr("jid"));
                        }
                        panel.refresh();
                    }
                });
            }
        }.start();
    }

    /**
     * A presence from a room: an error, an occupant coming, changing or leaving (nick change 303,
     * ban 301, kick 307). 110 or the own nick marks the own occupant.
     */
    public final void handlePresence(XmlNode presence) {
        String from = presence.getAttr("from");
        String nick = NameUtil.resourceOf(from, "");
        Channel room = this.session.findChannel(NameUtil.parentOf(from));
        // Presence from the room's bare jid (no nick) or from a room without a channel is ignored.
        if (room == null || nick.length() == 0) {
            return;
        }
        String type = presence.getAttr("type");
        if ("error".equals(type)) {
            XmlNode error = presence.getChild("error");
            // A conflict child gives 409 whatever the code says; otherwise the code attribute is
            // parsed, 0 if it is not a number. An error presence must carry an error child.
            room.handleServerCode(this.session, nick, null != error.getChild("conflict") ? 409
                    : ConfigParser.parseInt(error.getAttr("code"), 0), errorText(error));
            return;
        }
        XmlNode x = null;
        // Each code is followed by a space after a leading space, so codes 110 and 303 give " 110
        // 303 " and the tests below match whole codes only.
        StringBuffer codes = new StringBuffer(" ");
        for (int i = 0; i < presence.children.size(); ++i) {
            XmlNode child = (XmlNode) presence.children.elementAt(i);
            if ("x".equals(child.name) && "http://jabber.org/protocol/muc#user".equals(child.getAttr("xmlns"))) {
                x = child;
                for (int j = 0; j < x.children.size(); ++j) {
                    codes.append(((XmlNode) x.children.elementAt(j)).getAttr("code")).append(' ');
                }
            }
        }
        // Without a muc#user x, a new item node with no attributes is read.
        XmlNode item = x == null ? new XmlNode("item") : x.getChild("item");
        // The 110 status marks the own presence; matching the display name also covers a room that
        // does not send 110.
        boolean own = codes.toString().indexOf(" 110 ") != -1 || nick.equals(room.getDisplayName());
        Member m = room.memberNamed(nick);
        if ("unavailable".equals(type)) {
            // A nick change keeps the member in the list and renames it in place, then renames the
            // user in the channel and posts a 303 notice.
            if (codes.toString().indexOf(" 303 ") != -1) {
                String newNick = item.getAttr("nick");
                if (m != null) {
                    m.nick = newNick;
                }
                room.renameUser(this.session, nick, newNick);
                room.sendNotice(nick, 303, newNick);
            } else {
                if (m != null) {
                    m.mode = 0;
                    room.members.removeElement(m);
                }
                // When both are present, ban (301) wins over kick (307); anything else is a plain
                // leave (0).
                int code = codes.toString().indexOf(" 301 ") != -1 ? 301 : codes.toString().indexOf(" 307 ") != -1 ? 307 : 0;
                XmlNode actor = item.getChild("actor");
                room.handleModeChange(this.session, nick, code, actor == null ? "" : actor.getAttr("nick"),
                        StringUtil.orEmpty(0 == code ? presence.getChildText("status") : item.getChildText("reason")));
                // When the account itself leaves, the whole list is emptied after the leave has
                // been reported.
                if (own) {
                    room.members.removeAllElements();
                }
                this.refreshPrivate(room, nick);
            }
        } else {
            // An unknown nick is appended. A known one is updated in place, so list order follows
            // first arrival.
            if (m == null) {
                m = new Member();
                m.nick = nick;
                room.members.addElement(m);
            }
            m.role = item.getAttr("role");
            // The ROLES index minus 1: moderator 1, participant 0, visitor -1, and a missing or
            // "none" role -2. index copies rank, so a visitor gets -1.
            m.rank = indexOf(ROLES, m.role) - 1;
            m.index = m.rank;
            // An unknown or missing affiliation gives -1 and is clamped to 0 (none).
            m.level = (byte) Math.max(0, indexOf(AFFILIATIONS, item.getAttr("affiliation")));
            // A missing show gives -1 and then 1 (online); "away" gives 3, "dnd" 5.
            m.mode = (byte) Math.max(1, indexOf(SHOWS, presence.getChildText("show")));
            m.iconKey = m.mode;
            m.extra = presence.getChildText("status");
            // The resource is dropped from the shown jid: "a@b/phone" becomes "a@b".
            m.realJid = item.getAttr("jid") == null ? null : NameUtil.parentOf(item.getAttr("jid"));
            if (own) {
                // The room records the account's own role rank and its affiliation level.
                room.rank = m.rank;
                room.index = m.level;
            }
            room.showAction(this.session, nick, StringUtil.orEmpty(m.extra));
            this.refreshPrivate(room, nick);
        }
        // Reached only for non-error presences with a room and a nick, because the error path
        // returns earlier.
        final Panel p = MainCanvas.getInstance().getCurrent();
        if (p instanceof AffiliationListView) {
            // laid out again on the UI thread, never during a paint
            AppHolder.get().later(new Runnable() {
                public void run() {
                    p.refresh();
                }
            });
        }
    }

    /** A message from a room: to all (into the room's chat, the subject also on its row) or private. */
    public final void handleMessage(XmlNode message) {
        String from = message.getAttr("from");
        String nick = NameUtil.resourceOf(from, "");
        Channel room = this.session.findChannel(NameUtil.parentOf(from));
        if (room == null) {
            return;
        }
        String body = message.getChildText("body");
        String subject = message.getChildText("subject");
        if ("error".equals(message.getAttr("type"))) {
            // An error message becomes a kind 8 notice in the room's chat.
            this.session.post(new Message(this.session, (byte) 8, room.name, errorText(message.getChild("error"))));
        } else if (!"groupchat".equals(message.getAttr("type"))) {
            // A private message is keyed by the full occupant jid. A new one takes the contact
            // found for that jid, adds it as a channel, passes it to chatFor and copies the room's
            // state into it.
            Channel chat = this.session.findChannel(from);
            if (chat == null) {
                chat = (Channel) this.session.findContact(from);
                this.session.addChannel(chat);
                this.session.chatFor(chat);
                chat.copyFrom(room);
            }
            this.session.post(new Message(this.session, chat.name, nick, body));
        } else if (subject != null && body == null) {
            room.updateTopic(subject);
            this.session.post(new Message(this.session, (byte) 8, room.name, subject));
        } else if (!nick.equals(room.getDisplayName())) {
            this.session.post(new Message(this.session, room.name, nick, body));
        }
    }

    /** A private chat with the occupant takes its state from the room again. */
    private void refreshPrivate(Channel room, String nick) {
        // A private chat's channel name is the room jid, then '/', then the nick.
        Channel chat = this.session.findChannel(room.name + '/' + nick);
        if (chat != null) {
            chat.copyFrom(room);
        }
    }

    private static String errorText(XmlNode error) {
        // Uses the text child if there is one, otherwise the name of the first child (such as
        // "conflict"), otherwise the code attribute.
        if (error.getChildText("text") != null) {
            return error.getChildText("text");
        }
        return error.children.isEmpty() ? error.getAttr("code") : ((XmlNode) error.children.elementAt(0)).name;
    }

    private static int indexOf(String[] names, String name) {
        // Scans from the end and returns the last match. A null or unlisted name gives -1.
        for (int i = names.length - 1; i >= 0; --i) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
