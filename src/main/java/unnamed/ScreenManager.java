package unnamed;

/**
 * Opens chats and the smiley chooser.
 */
public final class ScreenManager {

    public final Screen2 open(Choice choice) {
        return null;
    }

    public final void back() {
        Panel current = Game.getInstance().getCurrent();
        if (current != null) {
            current.back();
        }
    }

    public static void showSmileys(VirtualKeyboard keyboard) {
    }
}
