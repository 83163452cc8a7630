package unnamed;

/**
 * Opens chats and the smiley chooser.
 */
public final class ScreenManager {

    /** The chat with the contact, made by its account when there is none yet. */
    public final ChatScreen open(Choice choice) {
        // The choice must be a Contact, or the casts throw.
        return ChatScreen.sessionOf((Contact) choice).chatFor((Contact) choice);
    }

    public final void back() {
        Panel current = MainCanvas.getInstance().getCurrent();
        // With no current panel there is nothing to go back from.
        if (current != null) {
            current.back();
        }
    }

    /** Shows the smileys; the chosen one goes to the keyboard's text. */
    public static void showSmileys(VirtualKeyboard keyboard) {
        new SmileyList(keyboard).show();
    }
}
