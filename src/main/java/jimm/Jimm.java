package jimm;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the program.
 */
public final class Jimm extends MIDlet {

    public static boolean hasPointerEvents() {
        return unnamed.Game.getInstance().hasPointerEvents();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
