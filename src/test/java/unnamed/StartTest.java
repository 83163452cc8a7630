/*
 * Checks that, once the emulator has started, the canvas shows the app's main screen as its
 * current panel.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheContactList() throws Exception {
        Emulator.start();
        assertSame(AppHolder.getMainScreen(), MainCanvas.getInstance().getCurrent());
    }
}
