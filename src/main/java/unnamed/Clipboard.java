package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The clipboard text and its hotkeys in the contact list.
 */
public final class Clipboard {
    public static String text;

    /**
     * Key 42 ('*') pressed on a contact opens its chat with the clipboard text in the input; other
     * keys are not taken.
     */
    public static boolean handle(ChannelList section, Choice choice, int keyCode, int type) {
        // Only a key of type 1 that is '*', on a chosen contact while text is held, is taken; any
        // other key passes on.
        if (Canvas.KEY_STAR != keyCode || 1 != type || choice == null || text == null) {
            return false;
        }
        ChatScreen chat = AppHolder.navigator.open(choice);
        chat.input.setText(text);
        chat.show();
        return true;
    }
}
