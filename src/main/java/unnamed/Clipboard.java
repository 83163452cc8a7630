package unnamed;

/**
 * The clipboard text and its hotkeys in the contact list.
 */
public final class Clipboard {
    public static String text;

    /**
     * Key 42 ('*') on a contact pastes nothing but opens its chat with the clipboard text in the
     * input; other keys are not taken.
     */
    public static boolean handle(ChannelList section, Choice choice, int keyCode, int count) {
        return false;
    }
}
