/*
 * Shows a room's occupants grouped under role headers and offers contact and moderation actions
 * for the selected occupant. The rows vector mixes header strings with Member objects, and every
 * height, paint and selection method branches on which kind a row holds. rebuildRows refills rows
 * from the room's member list. Menu entries carry command numbers that come back through
 * handleCommand, which either acts at once through the session's room control or opens a reason
 * box whose answer arrives in setOption. The viewer's own rank and affiliation are read in the
 * constructor and decide which menu entries appear.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Affiliation lists for a room.
 */
public final class AffiliationListView 
    extends Screen
    implements Session {
	/**
	 * Shared by all instances; a member's tile is picked by Channel.reverseRank of its level when
	 * painting.
	 */
	private static SpriteSheet affiliationIcon = SpriteSheet.load("/jabber-affiliations.png");

	private ChatSession session;
	private Channel roomItem;

	/**
	 * Holds header Strings and Member objects in display order, indexed by the screen's selected
	 * index, so selection must be read against the current contents.
	 */
	private Vector rows = new Vector();
	/**
	 * Reused on every paint instead of allocated per row: slot 0 holds the role icon, slot 1 the
	 * affiliation icon, and rightBadges slot 0 the avatar.
	 */
	private final Drawable leftBadges[] = new Drawable[2];
	private final Drawable rightBadges[] = new Drawable[1];

	/**
	 * Looked up by the room's display name; with no own entry these are -1 and 0, which hide the
	 * kick, ban, role and affiliation entries.
	 */
	private int roleLevel;
	private int maxLevel;

	/**
	 * setOption tells the two boxes apart by identity, so each field must hold the instance last
	 * shown.
	 */
	private Option banInput;
	private Option clearInput;

	/**
	 * Constructs the screen for affiliation lists with the relevant
	 * data retrieved from the room.
	 *
	 * @param session for accessing the component features
	 * @param room the target channel representing a room
	 */
	public AffiliationListView(ChatSession session, Channel room) {
		super(room.getTitle());
		this.session = session;
		this.roomItem = room;

		roleLevel = roleOf(roomItem.getDisplayName());
		maxLevel = affiliationOf(roomItem.getDisplayName());
		rebuildRows();
	}

	protected final int getItemCount() {
		return rows.size();
	}

	/**
	 * Returns the nick, not a jid; a header row or an out-of-range index gives null, which callers
	 * treat as no target.
	 */
	private String selectedJid() {
		final int selIndex = this.selectedIndex;
		if ((0 <= selIndex) && (rows.size() > selIndex)) {
			final Object obj = rows.elementAt(selIndex);
			if (obj instanceof Member) {
				final Member member = (Member) obj;
				return member.nick;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	protected final void handleCommand(int command) {
		switch (command) {
			case 0x100010:
				back();
				break;

			case 0x100011:
				// Built even when a header is selected, in which case an empty menu is shown; each
				// number added here returns as the command argument and is handled in the default
				// branch.
				final EntryList m = new EntryList();
				m.listener = new CommandListener(this);
				final String jid = selectedJid();
				if (null != jid) {
					if (this.roomItem.isListed()) {
						m.addTranslatedEntryNoTarget("86", 0);
					}
					m.addTranslatedEntryNoTarget("d8", 1);
					m.addTranslatedEntryNoTarget("q4", 2);
					m.addTranslatedEntryNoTarget("U7", 3);
					m.addTranslatedEntryNoTarget("v2", 4);
					m.addCancelEntry();
					m.addTranslatedEntryNoTarget("f2", 30);

					/* role */
					final int role = roleOf(jid);
					/* affiliation */
					final int affiliation = affiliationOf(jid);

					// Changes the field itself, so it happens once. With own level 3 it becomes 4,
					// and targets at level 3 then pass the affiliation < maxLevel checks below.
					if (3 == maxLevel) {
						++maxLevel;
					}

					// Only a viewer of rank 1 gets kick, ban and the first role toggle; kick is
					// offered only for targets of rank 0 or -1.
					if (1 == roleLevel) {
						if (role <= 0) {
							m.addTranslatedEntryNoTarget("C1", 5);
						}

						if ((2 <= maxLevel) && (affiliation < maxLevel)) {
							m.addTranslatedEntryNoTarget("B1", 6);
						}


						// Targets below level 2 get one toggle here: rank -1 moves to participant,
						// any other rank to visitor.
						if (affiliation < 2) {
							if (-1 == role) {
								m.addTranslatedEntryNoTarget("D1", 8);
							} else {
								m.addTranslatedEntryNoTarget("E1", 7);
							}
						}
					}

					// Example: viewer level 2, target level 0 and rank 0 gets y1 (11), skips A1
					// because its level is already 0, and gets z1 (10).
					if (maxLevel >= 2) {
						if (affiliation < 2) {
							if (1 == role) {
								m.addTranslatedEntryNoTarget("D1", 8);
							} else {
								m.addTranslatedEntryNoTarget("y1", 11);
							}
						}
						if (affiliation < maxLevel) {
							if (0 != affiliation) {
								m.addTranslatedEntryNoTarget("A1", 14);
							}
							if (1 != affiliation) {
								m.addTranslatedEntryNoTarget("z1", 10);
							}
						}
					}

					// Admin and owner entries need a viewer level of at least 3, and each is
					// hidden when the target already holds that level.
					if (maxLevel >= 3) {
						if (2 != affiliation) {
							m.addTranslatedEntryNoTarget("x1", 12);
						}
						if (3 != affiliation) {
							m.addTranslatedEntryNoTarget("w1", 13);
						}
					}


					m.addTranslatedEntryNoTarget("n2", 16);
					m.addTranslatedEntryNoTarget("o2", 17);
					m.addTranslatedEntryNoTarget("v4", 19);
				}

				show(m);

				break;
			case 0x100012:
				// Only listed rooms insert the nick on this command; otherwise it does nothing.
				if (roomItem.isListed()) {
					handleCommand(0);
				}
				break;

			default:
			{
				// Every numbered action needs a Member row selected; with a header selected the
				// command is dropped.
				final String nick = selectedJid();
				if (null == nick) {
					break;
				}
				String fullJid =
					NameUtil.normalize(new StringBuffer().append(roomItem.getJid()).append("/")
							.append(nick).toString());
				switch (command) {
					/* insert nick */
					case 0:
					{
						final ChatScreen tc = AppHolder.get().currentChat();
						final Option c = tc.input;
						final String sep = Option.getSeparator();

						String val;
						// Text is appended only when the current chat shows this room and its
						// input already has text; otherwise the room's own chat inserts the nick.
						if ((roomItem == tc.activeItem) && !StringUtil.isEmpty(val = c.getText())) {

							if (!val.endsWith(sep)) {
								// A multi-character separator is replaced by a single space when
								// the text already ends in one.
								val = new StringBuffer().append(val).append(
										(1 == sep.length()) ? sep
										: (val.endsWith(" ") ? " " : sep))
									.toString();
							}

							// With a single-space separator, "hi" becomes "hi " and then "hi bob
							// ", while "ann, " ends with a comma and separator, so it becomes
							// "ann, bob, ".
							if (val.endsWith(new StringBuffer(",").append(sep).toString())) {
								val = new StringBuffer().append(val).append(nick).append(",")
									.append(sep).toString();
							} else {
								val = new StringBuffer().append(val).append(nick).append(sep)
									.toString();
							}

							c.setText(val);
							c.show();
						} else {
							session.chatFor(roomItem).insertNick(nick);
						}
					}
					break;

					/* PM */
					case 1:
					{
						fullJid = NameUtil.normalize(new StringBuffer().append(roomItem.getJid())
								.append("/")
								.append(nick).toString());
						Channel nickItem = session.findChannel(fullJid);
						// With no channel yet for the occupant, the contact found under the same
						// jid is cast to a Channel and registered before attaching.
						if (null == nickItem) {
							nickItem = (Channel) session.findContact(fullJid);
							session.addChannel(nickItem);
						}
						nickItem.attach((Host) session);
					}
					break;

					case 2:
					{
						session.showContact(lookupMember(nick));
					}
					break;
					/* user profile */
					case 3:
					{
						session.showProfile(lookupItem(nick));
					}
					break;

					/* mention */
					case 4:
						// Stored for KeyRouter to pick up, then the screen closes.
						KeyRouter.pendingTarget = nick;
						back();
						break;

					/* kick */
					case 5:
					{
						// Only opens the reason box; the request is sent from setOption once the
						// box is confirmed.
						clearInput = new Option().configure("65", 1000);
						clearInput.setListener(this);
						clearInput.setText("");
						clearInput.show();

						rebuildRows();
					}
					break;

					/* ban */
					case 6:
					{
						banInput = new Option().configure("65", 1000);
						banInput.setListener(this);
						banInput.setText("");
						banInput.show();

						rebuildRows();
					}
					break;

					/* make visitor */
					case 7:
						sendRoleChange(nick, "visitor");
						rebuildRows();
						back();
						break;

					/* make participant */
					case 8:
						sendRoleChange(nick, "participant");
						rebuildRows();
						back();
						break;

					/* make member */
					case 10:
						// Sent only when the member's real jid is known; see changeAffiliation.
						changeAffiliation(nick, "member");
						rebuildRows();
						back();
						break;

					/* make moderator */
					case 11:
						sendRoleChange(nick, "moderator");
						back();
						rebuildRows();
						break;

					/* make admin */
					case 12:
						changeAffiliation(nick, "admin");
						rebuildRows();
						back();
						break;

					/* make owner */
					case 13:
						changeAffiliation(nick, "owner");
						rebuildRows();
						back();
						break;

					/* remove affiliation */
					case 14:
						changeAffiliation(nick, "none");
						rebuildRows();
						back();
						break;

					/* grant voice */
					case 16:
						// Voice changes are addressed by the occupant's room jid, not its real
						// jid.
						session.roomControl().grantVoice(fullJid);
						break;

					/* revoke voice */
					case 17:
						session.roomControl().revokeVoice(fullJid);
						break;

					/* kick */
					case 18:
						session.roomControl().kick(fullJid);
						break;

					/* open new chat */
					case 19:

						// Opens a direct chat with the jid of the contact found under room jid
						// plus nick.
						fullJid =lookupMember(nick).getJid();
						session.openChat(fullJid);
						break;

					case 30:
					{
						final ChangeDialog pr = new ChangeDialog(session, roomItem);
						pr.targetNick = roomItem.memberNamed(selectedJid()).nick;
						pr.open();
					}
					break;
				}
			}
		}
	}

	protected final void handleKey(int keyCode, int isPress, int keyLocation) {
		// ---------------
		//  Shortcuts for the actions:
		// ---------------
		if (0 != KeyRouter.keyMapped(keyCode)) {
			final String jid = selectedJid();
			final Contact handler = ((null == jid) ? null : lookupItem( jid));
			if (KeyRouter.route(session, handler, keyCode, keyLocation)) {
				return; 
			}
		}
		super.handleKey(keyCode, isPress, keyLocation);
	}

	/** Panel.refresh and show lay the list out again from the room's occupants. */
	protected final void layout() {
		rebuildRows();
	}

	private void rebuildRows() {
		this.rebuilding = true;
		// The old index is restored after refilling, so the same position stays selected even if a
		// different row now sits there.
		int selectedRow = this.selectedIndex;
		rows.removeAllElements();

		final int moderatorCount = countRole((byte) 1);
		final int participantCount = countRole((byte) 0);
		final int visitorCount = countRole((byte) -1);

		// Sections appear in rank order 1, 0, -1.
		addSection("R4", moderatorCount, (byte) 1);
		addSection("S4", participantCount, (byte) 0);
		addSection("T4", visitorCount, (byte) -1);

		setSelectedIndex(selectedRow);
		super.updateView();
	}


	private int roleOf(String jid) {
		final Member target = findItem(jid);
		// Unknown nicks count as rank -1, the same as visitors.
		return (null == target) ? -1 : target.rank;
	}

	private int affiliationOf(String jid) {
		final Member target = findItem(jid);
		// Unknown nicks count as level 0.
		return (null == target) ? 0 : target.level;
	}


	private final int countRole(byte rank) {
		int matches = 0;
		final Vector list = this.roomItem.members;

		final int size = list.size();
		for (int i = 0; i < size; ++i) {
			if (((Member) list.elementAt(i)).rank == rank) {
				++matches;
			}
		}
		return matches;
	}

	private final Member findItem(String jid) {
		// Matching is by exact nick; an empty nick returns null without scanning.
		if (StringUtil.isEmpty(jid)) {
			return null;
		}

		final Vector list = this.roomItem.members;

		final int size = list.size();
		for (int i = 0; i < size; ++i) {
			final Member entry = (Member) list.elementAt(i);
			if (jid.equals(entry.nick)) {
				return entry;
			}
		}
		return null;
	}

	private void addSection(String key, int count, byte rank) {
		boolean foundAny = false;
		// The header, such as "label(3)", is added first and removed again when no member has this
		// rank.
		rows.addElement(new StringBuffer().append(Strings.get(key)).append("(")
		                .append(count).append(")").toString());

		final Vector list = this.roomItem.members;
		final int size = list.size();

		for (int i = 0; i < size; ++i) {
			final Member entry = (Member) list.elementAt(i);
			if (entry.rank == rank) {
				rows.addElement(entry);
				foundAny = true;
			}
		}
		if (!foundAny) {
			rows.removeElementAt(rows.size() - 1);
		}
	}

	protected final int getItemHeight(int itemPosition) {
		final Object obj = rows.elementAt(itemPosition);
		if (obj instanceof Member) {
			final Member member = (Member) obj;
			// A member row takes the tallest of the text line (font height plus one, or icon
			// height plus one without a font), the avatar and the role icon, and never less than
			// Panel.minItemHeight.
			int lineHeight = (null != Painter.font) ? (Painter.font.getHeight() + 1) : (icons[0].getHeight() + 1);
			final Drawable avatar = session.avatars.getTile(member.avatarKey);
			if (null != avatar) {
				lineHeight = Math.max(lineHeight, avatar.height);
			}
			final Drawable role = session.roleIcons.getTile(member.iconKey);
			if (null != role) {
				lineHeight = Math.max(lineHeight, role.height);
			}
			return Math.max(lineHeight, Panel.minItemHeight);
		} else {
			// Header rows use only the text line height and ignore minItemHeight.
			return (null == Painter.font) ? (icons[1].getHeight() + 1) :
				(Painter.font.getHeight() + 1);
		}
	}

	protected final void paintItem(int position, int screenX, int screenY, int lineWidth, int lineHeight, int itemWidth, int itemHeight) {
		Painter.setSlot((byte) 1);

		final Object obj = rows.elementAt(position);
		if (obj instanceof Member) {
			final Member member = (Member) obj;
			// The viewer's own row is drawn in slot 8 and, without a font, with the header icon.
			if (roomItem.getDisplayName().equals(member.nick)) {
				if (null == Painter.font) {
					Painter.setImage(icons[1]);
				}
				Painter.setSlot((byte) 8);
			} else if (null == Painter.font) {
				Painter.setImage(icons[0]);
			}
			leftBadges[0] = session.roleIcons.getTile(member.iconKey);
			leftBadges[1] = affiliationIcon.getTile(Channel.reverseRank(member.level));
			rightBadges[0] = session.avatars.getTile(member.avatarKey);

			Painter.drawRow(leftBadges, member.nick, rightBadges, 2, screenY, lineWidth, lineHeight);
		} else {
			String header = (String) obj;

			if (null == Painter.font) {
				Painter.setImage(icons[1]);
			}
			Painter.drawString(header, 2, screenY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private Contact lookupItem(String jid) {
		// Both lookup methods build room jid + "/" + nick and return the session's contact for it.
		jid = NameUtil.normalize(new StringBuffer().append(roomItem.getJid()).append("/").append(jid).toString());
		return (Contact) session.findContact(jid);
	}

	private Contact lookupMember(String jid) {
		jid = NameUtil.normalize(new StringBuffer().append(roomItem.getJid()).append("/").append(jid).toString());
		return (Contact) session.findContact(jid);
	}

	private void sendRoleChange(String nick, String role) {
		session.roomControl().sendRole(roomItem.getJid(), nick, role);
	}

	private void changeAffiliation(final String nick, String status) {
		Member item = null;
		// Nothing is sent when the member is gone or its real jid is unknown, since the change is
		// addressed by real jid.
		if ((null != (item = this.roomItem.memberNamed(nick))) && (null != item.realJid)) {
			session.roomControl().sendAffiliationChange(this.roomItem.getJid(), item.realJid, status);
		}
	}

	/**
	 * Handles the reason entered for a ban or a kick.
	 * The reason is formed by joining the display name of the room item
	 * with the text that was entered.
	 *
	 * @param sender the user input component from which the change originates
	 * @param ok true for OK; Cancel sends nothing (the box has already returned to the list)
	 */
	public final void setOption(Option sender, boolean ok) {
		if (!ok) {
			return;
		}
		if (sender == banInput) {
			// The reason is the viewer's display name, ": " and the entered text, such as "me:
			// spam"; the ban targets the row selected when the box is confirmed and needs its real
			// jid.
			String reason = new StringBuffer().append(roomItem.getDisplayName()).append(": ")
			                .append(banInput.getText()).toString();
			String status = "outcast";
			Member item = null;
			if ((null != (item = this.roomItem.memberNamed(selectedJid()))) && (null != item.realJid)) {
				session.roomControl().sendAffiliationChange(this.roomItem.getJid(), item.realJid, status, reason);
			}
			banInput.goBack();
		} else if (sender == clearInput) {
			String reason = new StringBuffer().append(roomItem.getDisplayName()).append(": ")
			                .append(clearInput.getText()).toString();
			String status = "none";
			// Kick sends role "none" by nick, so no real jid is needed.
			session.roomControl().sendRole(roomItem.getJid(), selectedJid(), status, reason);
			clearInput.goBack();
		}
	}
}
