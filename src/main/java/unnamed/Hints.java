package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Short notices shown to the user over the current screen for a moment.
 */
public final class Hints {
    private static final Hints instance = new Hints();

    public static Hints get() {
        return instance;
    }

    public static String text(int id) {
        // Example: id 3 reads key "hint3".
        return Strings.get("hint" + id);
    }

    public final void show(int id) {
        this.show(text(id), id);
    }

    public final void show(String text, int id) {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        // Two seconds, then the display returns to the screen that was current.
        alert.setTimeout(2000);
        MainCanvas.getInstance().showScreen(alert);
    }
}
