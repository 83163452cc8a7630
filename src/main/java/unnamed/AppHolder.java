package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The program's singletons: the contact list, the account, the navigator and the shared icons.
 * It handles the contact list's menus: the item menu (right soft key) and the main menu (left).
 */
public final class AppHolder implements Session, Runnable {
    private static AppHolder instance;
    public static ScreenManager navigator = new ScreenManager();
    public static SpriteSheet iconSet;
    public static Font menuFont = Painter.font;
    private static Display display;
    private ItemMenuScreen mainScreen;
    private ChatSession session;
    private ChatScreen lastChat;

    /** Creates the account from the application properties, shows the contact list and connects. */
    public static void start(MIDlet midlet) {
        instance = new AppHolder();
        display = Display.getDisplay(midlet);
        iconSet = SpriteSheet.load("/icons.png");
        // A missing conference property leaves an empty host rather than null.
        NameUtil.conferenceHost = StringUtil.orEmpty(midlet.getAppProperty("conference"));
        // 5222 is the standard XMPP client port.
        instance.session = new ChatSession(midlet.getAppProperty("jid"), midlet.getAppProperty("password"),
                midlet.getAppProperty("host"), ConfigParser.parseInt(midlet.getAppProperty("port"), 5222),
                midlet.getAppProperty("search"));
        ItemMenuScreen.loadFlags();
        instance.mainScreen = new ItemMenuScreen();
        instance.mainScreen.getSections().add(instance.session);
        instance.mainScreen.setHandler(instance);
        instance.mainScreen.initMenu();
        // The screen must be set up before the connection thread starts, because the session's
        // progress and roster updates call getMainScreen() and sync() at once.
        instance.mainScreen.show();
        instance.mainScreen.refreshIfDirty();
        new Thread(instance.session).start();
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

    /** The item menu of a contact, written by the contact itself; the account row has none. */
    public final EntryList open(ChannelList section, Session item) {
        // The account row is not a Choice, so it gets no item menu.
        if (!(item instanceof Choice)) {
            return null;
        }
        MenuWriter m = new MenuWriter();
        ((Choice) item).writeMembers(section, m);
        m.listener = new CommandListener((Choice) item);
        return m;
    }

    /** The main menu: search (0) and add contact (1). */
    public final void tick() {
        MenuWriter m = new MenuWriter();
        m.add("p6", 0);
        m.add("a1", 1);
        m.listener = new CommandListener(this);
        Screen.show(m);
    }

    public final void apply(Panel panel, int id) {
        // Any id other than 0 opens the add form.
        if (0 == id) {
            new ContactForm(this.session).openSearch();
        } else {
            new ContactForm(this.session).openAddForm(null);
        }
    }

    /** The chat shown now, or the last one shown. */
    public final ChatScreen currentChat() {
        // The chat is remembered while it is on screen, so a menu or dialog shown over it still
        // finds it.
        Panel p = MainCanvas.getInstance().getCurrent();
        if (p instanceof ChatScreen) {
            this.lastChat = (ChatScreen) p;
        }
        return this.lastChat;
    }

    final void setCurrentChat(ChatScreen chat) {
        this.lastChat = chat;
    }

    /** Rebuilds the contact list if it changed and repaints, on the UI thread. */
    public final void sync() {
        // AppHolder is its own task: run() does the rebuild and repaint.
        this.later(this);
    }

    /** Runs the task on the UI thread, between paints. */
    final void later(Runnable task) {
        // The connection thread calls this through changed(), and callSerially moves the work onto
        // the UI thread.
        display.callSerially(task);
    }

    public final void run() {
        this.mainScreen.refreshIfDirty();
        MainCanvas.getInstance().repaint();
    }
}
