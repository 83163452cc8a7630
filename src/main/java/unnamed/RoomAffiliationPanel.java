/*
 * Keeps a text list of jids with reasons for one room and sends affiliation changes for them
 * through a form. Each list line carries an id: -1 for the room row and notice line, otherwise an
 * index into the parallel jids and reasons vectors, so selection, search and form filling all go
 * through getLineId. setRoom must run before reset, because the room row reads roomJid. The menu
 * from getSource feeds dispatchCommand, which opens the form whose answer comes back in bind.
 */
package unnamed;

import java.util.Vector;

/**
 * Lists the occupants of a room with their jids and sends
 * affiliation changes for them (XEP-0045: Multi-User Chat).
 */
public final class RoomAffiliationPanel extends PageController implements Session {

	private ChatSession session;

	private String roomJid;			/* room jid */
	private Option inputField;
	/**
	 * jids and reasons grow together in addEntry; position i holds the entry whose line id is i.
	 */
	private Vector jids = new Vector();
	private Vector entries = new Vector();
	private Vector reasons = new Vector();
	private TextViewScreen listView = new TextViewScreen(Strings.get("h2"));
	private TextContent listModel = new TextContent();

	private String actorName;
	/**
	 * Static, so one pending form is shared across instances; bind acts only on the form stored
	 * here.
	 */
	private static FormScreen pendingRequest = null; 				

	/**
	 * Same order as the form's choice string, so the chosen index maps straight to a name.
	 */
	private static final String []affiliationNames = ConfigParser.split("owner|admin|member|outcast|none", '|');
	private String myAffiliation; /* my affiliation in room */

	public RoomAffiliationPanel() {
		inputField = new Option().configure("D6", 64);
		listView.setContent(listModel);
		listView.setController(this);
	}

	public final void setSession(ChatSession c) {
		session = c;
	}

	protected final void dispatchCommand(int cmd) {
		handleCommand(cmd);

		final String jid = selectedJid();
		// Both form commands need a selected entry, even command 0 whose fields start empty.
		if (!StringUtil.isEmpty(jid)) {
			String m = null;
			String reason = null;
			switch (cmd) {
				/* affiliation form with empty fields */
				case 0:
					m = "";
					reason = "";
					break;

				/* affiliation form filled in from the selected entry */
				case 1:
					m = selectedJid();
					// getLineId gives the entry index a line was created with; -1 or an index
					// past the end means no entry, and the field stays empty.
					final int itemIndex = listModel.getLineId(listView.getSelectedIndex());

					reason = ((-1 != itemIndex) && (itemIndex < reasons.size())) ? ((String)reasons.elementAt(itemIndex)) : "";
					break;
			}
			if (null != m) {
				pendingRequest = new FormScreen("h2", "s5", "X1", RoomAffiliationPanel.this);
				pendingRequest.addTextField(0, "jid", m, 64);
				// The preselected choice follows the own affiliation: owner 0, admin 1, member 2,
				// anything else 3 (outcast).
				pendingRequest.addChoiceFromString(1, "affiliation", "owner|admin|member|outcast|none", 
			("owner".equals(myAffiliation) ? 0 : ("admin".equals(myAffiliation) ? 1 :  ("member".equals(myAffiliation) ? 2 : 3))) 
								);
				pendingRequest.addTextField(2, "W5", reason, 32);
				pendingRequest.show();
			}
		}

		switch (cmd) {
			/* search the list */
			case 2: {
				inputField.setListener(this);
				inputField.show();
			}
			break;
		}
	}

	protected final EntryList getSource() {
		final EntryList el = new EntryList();

		selectedJid();

		el.addTranslatedEntryNoTarget("B6", 0);
		el.addTranslatedEntryNoTarget("q6", 1);
		super.index = 1;
		el.addTranslatedEntryNoTarget("D6", 2);
		el.listener = RoomAffiliationPanel.this;

		return el;
	}

	private String selectedJid() {
		// Returns "" rather than null when the selected line has no entry.
		final int i = listModel.getLineId(listView.getSelectedIndex());
		/* first line is room name */
		return ((-1 != i) && ((i < jids.size()))) ? (String)jids.elementAt(i) : "";
	}

	private void addRoomRow(boolean add) {
		if (0 < roomJid.length()) {
			// With add false the row is created with -1, so selecting it yields no jid.
			final int y = add ? jids.size() : -1;
			final TextWrapper tw = listModel.createLine(y);
			tw.syncMinHeight();
			tw.addText(roomJid, (byte) 1, (byte) 1);
			listModel.addLine(tw);
		}
	}

	public final void reset() {
		listModel.clear();
		jids.removeAllElements();
		reasons.removeAllElements();
		entries.removeAllElements();
		addRoomRow(false);
		listView.refreshContent();
	}

	public final void addEntry(String reason, String jid) {
		if (StringUtil.isEmpty(jid)) {
			return;
		}
		final int count = jids.size();
		final TextWrapper tw = listModel.createLine(count);
		tw.syncMinHeight();
		tw.addText(jid, (byte) 5, (byte) 1);
		if (StringUtil.isEmpty(reason)) {
			reason = "";
		}
		tw.newLine();
		tw.addText(reason, (byte) 1, (byte) 0);
		listModel.addLine(tw);

		jids.addElement(jid);
		reasons.addElement(reason);

		// The view refreshes only every 50 entries; refresh shows the rest.
		if (0 == (jids.size() % 50)) {
			listView.refreshContent();
		}
	}


	public final void show() {
		if ( StringUtil.isEmpty(roomJid)) {
			setRoom("", "");
		}
		listView.setListener(this);
		listView.show();
	}

	public final void refresh() {
		listView.refreshContent();
	}

	public final void setRoom(String r, String name) { /* name prefixes the reason of an affiliation change */
		String newRoom;
		// Only the parent of the given jid is kept as the room.
		newRoom = NameUtil.parentOf(r);
		actorName = name;
		roomJid = newRoom;
		listModel.clear();
		jids.removeAllElements();
		reasons.removeAllElements();
		entries.removeAllElements();
		addRoomRow(false);
		listView.clearSelection();
		final TextWrapper tw = listModel.createLine(-1);
		tw.addText(Strings.get("Z7"), (byte) 1, (byte) 0);
		listModel.addLine(tw);
		listView.refreshContent();
	}

	public final void setOption(Option sender, boolean last) {
		if (!last) {
			return;
		}
		if (inputField == sender) {
			final String text = inputField.getText();
			// Searches forward from the entry after the selected line, case-sensitively: a line
			// with id -1 starts at entry 0, id 3 at entry 4. It stops at the first match and does
			// not wrap.
			for (int i = (1 + listModel.getLineId(listView.getSelectedIndex())); i < jids.size(); ++i) {
				if (-1 != ((String)jids.elementAt(i)).indexOf(text)) {
					int k = 0;
					/* find the line showing entry i */
					for (int j = 0; j < listModel.lines.size(); ++j) {
						if (i == listModel.getLineId(j)) {
							k = j;
							break;
						}
					}
					listView.setSelectedIndex(k);
					break;
				}
			}
			listView.repaint();
		}
	}

	public final void setMyAffiliation(String affiliation) {
		myAffiliation = affiliation;
	}

	public final void bind(FormScreen form, boolean delivered) {
		if (pendingRequest == form) {
			if (delivered) {
				// The reason sent is actorName, ": " and the form's reason field.
				session.roomControl().sendAffiliationChange(roomJid, pendingRequest.getItemString(0), affiliationNames[pendingRequest.getSelectedIndex(1)], actorName+ ": "+pendingRequest.getItemString(2));
				AppHolder.get().sync();
			} else {
				pendingRequest.goBack();
			}
			// Cleared whether the form was sent or cancelled.
			pendingRequest = null;
		}
	}


}
