package unnamed;

import jimm.Jimm;

/**
 * A chat: its history, one row per message ("nick: text", newest at the bottom), and the input,
 * typed with the on-screen keyboard on a phone with a pointer, in a text box otherwise.
 */
public final class ChatScreen extends Screen implements Session {
    /** The keyboard is shown in one chat at a time, as its enabled state is shared. */
    private static final VirtualKeyboard keyboard = new VirtualKeyboard();
    public Option input;
    public Contact activeItem;
    final TextContent history = new TextContent();
    /** A press that began with the keyboard hidden: its tap opens the keyboard. */
    private boolean tapped;

    public ChatScreen(Contact contact) {
        super(contact.getName());
        this.activeItem = contact;
        this.input = new Option().configure("r6", 5000);
        this.input.setListener(this);
        // -1 means no history row is selected.
        this.selectedIndex = -1;
    }

    /** The account that the contact belongs to. */
    static ChatSession sessionOf(Contact contact) {
        // A contact with no host belongs to the one account that serves the list.
        return (ChatSession) (contact.host != null ? contact.host : AppHolder.get().serverOf(null));
    }

    /** The history rows, and while typing one empty row as high as the keyboard. */
    protected int getItemCount() {
        // The extra row lets the newest message scroll up above the keyboard.
        return this.history.lines.size() + (VirtualKeyboard.isEnabled() ? 1 : 0);
    }

    protected int getItemHeight(int index) {
        if (index == this.history.lines.size()) {
            return MainCanvas.getHeight() - MainCanvas.getBarHeight() - keyboard.getKeypadTop() + keyboard.getBarHeight() + VirtualKeyboard.getFontHeight();
        }
        return this.history.getLine(index).metrics[0];
    }

    protected void paintItem(int index, int x, int y, int width, int height, int left, int selected) {
        if (index < this.history.lines.size()) {
            // The extra keyboard row has nothing to draw.
            this.history.getLine(index).draw(this.fonts, 1, y, x + left, selected);
        }
    }

    protected void paintList(Painter painter) {
        super.paintList(painter);
        // The keyboard is painted after the rows, so it lies over them.
        keyboard.paint();
    }

    public final Contact getContact() {
        return this.activeItem;
    }

    /** The chat keeps its own history. */
    public final ChatScreen getHistory() {
        return this;
    }

    /** Adds a line; an outgoing one is also sent to the contact. Blank text is not a message. */
    public final void addMessage(Contact from, String text, boolean outgoing) {
        // Blank text makes no line and is never sent.
        if (StringUtil.isBlank(text)) {
            return;
        }
        ChatSession session = sessionOf(this.activeItem);
        TextWrapper line = this.history.createLine(this.history.lines.size());
        line.syncMinHeight();
        // Own lines are labelled with the node part of the account's id, and others with the
        // sender's name.
        line.addText((outgoing ? NameUtil.nodeOf(session.getTitle()) : from.getName()) + ": ", (byte) (outgoing ? 8 : 5), (byte) 1);
        line.addText(text, (byte) 1, (byte) 0);
        this.history.addLine(line);
        if (outgoing) {
            // The input is cleared as soon as the line is in the history.
            this.input.setText("");
            session.sendMessage(this.activeItem, text);
        }
        this.scrollToEnd();
    }

    private void scrollToEnd() {
        // Integer.MAX_VALUE asks for the farthest offset, which is the newest line.
        this.setScrollOffset(Integer.MAX_VALUE);
        this.repaint();
    }

    /** The chat's menu: send and close. */
    public final EntryList getMenu() {
        EntryList menu = new EntryList();
        menu.addTranslatedEntryNoTarget("r6", 1);
        menu.addTranslatedEntryNoTarget("T1", 2);
        menu.listener = new CommandListener(this);
        return menu;
    }

    /** A soft key while typing hides the keyboard. */
    public final void onSoftKey() {
        this.returnToChat();
    }

    public final void returnToChat() {
        keyboard.enable(false);
        this.scrollToEnd();
    }

    public final void insertNick(String nick) {
        // This replaces whatever was typed with the mention.
        this.input.setText(nick + ":" + Option.getSeparator());
        this.show();
    }

    /** Shows the chat; listed tells whether its conference still lists the user. */
    public final void show(boolean listed) {
        this.setHeader(listed ? this.activeItem.getName() : "(" + this.activeItem.getName() + ")");
        this.show();
    }

    private void openKeyboard() {
        keyboard.enable(true);
        keyboard.setSize(MainCanvas.getHeight() - MainCanvas.getBarHeight(), MainCanvas.getWidth());
        // The keyboard starts from the text typed so far.
        keyboard.setText(this.input.getText());
        this.selectedIndex = -1;
        this.scrollToEnd();
    }

    /**
     * Select opens the keyboard (the text box without a pointer) and sends while typing; menu
     * entries: 1 sends, 2 closes.
     */
    protected void handleCommand(int command) {
        boolean typing = VirtualKeyboard.isEnabled();
        // The typing cases come first, so that while the keyboard is shown, select and the send
        // entry go through the keyboard rather than sending the input directly.
        if (typing && (1048594 == command || 1 == command)) {
            // the fire key: the keyboard sends its text
            keyboard.keyPressed(this, -5, 1048589, 1);
        } else if (typing && (1048593 == command || 1048592 == command)) {
            this.onSoftKey();
        } else if (1 == command) {
            this.addMessage(this.activeItem, this.input.getText(), true);
        } else if (1048594 == command) {
            if (KeyRouter.pendingTarget != null) {
                // a nick chosen to mention starts the message
                this.input.setText(this.input.getText() + KeyRouter.pendingTarget + ":" + Option.getSeparator());
                // It is cleared so that the nick is added only once.
                KeyRouter.pendingTarget = null;
            }
            if (Jimm.hasPointerEvents()) {
                this.openKeyboard();
            } else {
                this.input.show();
            }
        } else if (1048593 == command) {
            Screen.show(this.getMenu());
        } else if (1048592 == command || 2 == command) {
            this.back();
        }
    }

    /** While typing, keys go to the keyboard: chars to a QWERTY map (option 109), the rest as keypad keys. */
    protected void handleKey(int keyCode, int action, int type) {
        if (!VirtualKeyboard.isEnabled()) {
            super.handleKey(keyCode, action, type);
            return;
        }
        if (1 == Features.getIntOption(109) && (0 == action && keyCode < 1048576 || 1048589 == action)) {
            keyboard.processKey(this, 0 == action ? keyCode : 10, type);
        } else {
            keyboard.keyPressed(this, keyCode, action, type);
        }
        // The view follows the text as it grows.
        this.scrollToEnd();
    }

    protected void pointerPressed(int x, int y) {
        // A press while the keyboard is shown does not scroll the list; the keyboard handles it on
        // release.
        this.tapped = !VirtualKeyboard.isEnabled();
        if (this.tapped) {
            super.pointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y, int startY) {
        if (this.tapped) {
            super.pointerDragged(x, y, startY);
        }
    }

    /**
     * A key of the keyboard acts when the pointer is lifted, so that the popup menu its menu key
     * opens gets the next press, not this release.
     */
    protected void pointerReleased(int x, int y, boolean moved) {
        if (!this.tapped) {
            keyboard.pointerPressed(this, x, y);
            this.scrollToEnd();
        } else if (!moved) {
            // A tap without a drag acts as select: it opens the keyboard, or the text box without
            // a pointer.
            this.handleCommand(1048594);
        }
        // The flag is reset so that the next press decides afresh.
        this.tapped = false;
    }

    /** The text box's OK sends its text. */
    public final void setOption(Option box, boolean ok) {
        if (ok) {
            this.addMessage(this.activeItem, box.getText(), true);
        }
    }

    protected void onDismiss() {
        // The keyboard is shared by every chat, so it is hidden when this one is left.
        keyboard.enable(false);
    }
}
