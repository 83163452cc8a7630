package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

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

    /** Creates the account from the application properties and shows the contact list. */
    public static void start(MIDlet midlet) {
        instance = new AppHolder();
        iconSet = SpriteSheet.load("/icons.png");
        NameUtil.conferenceHost = StringUtil.orEmpty(midlet.getAppProperty("conference"));
        instance.session = new ChatSession(midlet.getAppProperty("jid"), midlet.getAppProperty("password"),
                midlet.getAppProperty("host"), ConfigParser.parseInt(midlet.getAppProperty("port"), 5222),
                midlet.getAppProperty("search"));
        ItemMenuScreen.loadFlags();
        instance.mainScreen = new ItemMenuScreen();
        instance.mainScreen.getSections().add(instance.session);
        instance.mainScreen.setHandler(instance);
        instance.mainScreen.initMenu();
        instance.mainScreen.show();
        instance.mainScreen.refreshIfDirty();
    }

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
