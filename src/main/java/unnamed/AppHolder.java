package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The program's singletons: the contact list, the account, the navigator and the shared icons.
 */
public final class AppHolder implements Session {
    private static AppHolder instance;
    public static ScreenManager navigator = new ScreenManager();
    public static SpriteSheet iconSet;
    public static Font menuFont = Painter.font;
    private ItemMenuScreen mainScreen;
    private ChatSession session;

    public static AppHolder get() {
        return instance;
    }

    public static ItemMenuScreen getMainScreen() {
        return instance.mainScreen;
    }

    public final Server serverOf(Channel channel) {
        return this.session;
    }

    public final ChatContext currentChat() {
        return null;
    }

    public final void sync() {
    }
}
