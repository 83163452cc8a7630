package jimm;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppHolder;
import unnamed.MainCanvas;

/**
 * The MIDlet: starts the program with the account given in the application properties (jid,
 * password, host, port, search, conference).
 */
public final class Jimm extends MIDlet {

    public static boolean hasPointerEvents() {
        return MainCanvas.getInstance().hasPointerEvents();
    }

    protected void startApp() {
        // startApp runs again when the MIDlet resumes from a pause, so the program is built only
        // on the first call.
        if (AppHolder.get() == null) {
            new MainCanvas(Display.getDisplay(this));
            AppHolder.start(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
