package unnamed;

import java.io.File;
import java.io.FileWriter;

/**
 * Starts the MIDlet once per test run the way the phone emulator does, in this JVM, with the
 * account of the im.* system properties (alice by default).
 */
public final class Emulator {
    /**
     * Set only after the first launch and read under the class lock, so the MIDlet is started at
     * most once per JVM.
     */
    private static boolean started;

    /**
     * Every test class calls this. Only the first call launches the app; synchronized so two
     * concurrent callers cannot both launch it.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        File jad = File.createTempFile("account", ".jad");
        // The emulator reads this file during the launch, so it is deleted only at JVM exit.
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: IM,,jimm.Jimm\nMIDlet-Name: IM\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.0\n");
        String[][] props = {{"jid", "alice@localhost"}, {"password", "secret"}, {"host", "localhost"},
            {"port", "5222"}, {"search", "search.localhost"}, {"conference", "conference.localhost"}};
        for (int i = 0; i < props.length; ++i) {
            // Each key K is read from the system property im.K, falling back to the default; for
            // example -Dim.jid=bob@localhost replaces alice@localhost.
            w.write(props[i][0] + ": " + System.getProperty("im." + props[i][0], props[i][1]) + "\n");
        }
        w.close();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "jimm.Jimm", "--propertiesjad", jad.getPath()});
        // Polls up to 100 times 100 ms, about 10 s, for the MIDlet to register itself.
        for (int i = 0; i < 100 && AppHolder.get() == null; ++i) {
            Thread.sleep(100);
        }
        started = true;
    }

    /** A key press and release on the current panel: a key code and its action. */
    public static void press(final int keyCode, final int action) {
        // A one-element array, so the UI-thread Runnable can set the flag and both threads lock
        // the same object.
        final boolean[] done = new boolean[1];
        // on the UI thread, as the phone delivers keys
        AppHolder.get().later(new Runnable() {
            public void run() {
                try {
                    Panel p = MainCanvas.getInstance().getCurrent();
                    // 1 then 3: the press, then the release.
                    p.keyEvent(keyCode, action, 1);
                    p.keyEvent(keyCode, action, 3);
                } finally {
                    // In finally, so the waiting caller wakes even if the panel throws.
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            // A loop, so a notify that comes before the wait, or a spurious wakeup, is handled.
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    // On interrupt this returns without knowing whether the key was handled.
                    return;
                }
            }
        }
    }

    /** Waits up to ms for the condition, checked every 50 ms. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.call().booleanValue()) {
                return true;
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts; with ms <= 0 it is checked exactly once.
        return condition.call().booleanValue();
    }
}
