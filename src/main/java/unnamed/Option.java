/*
 * Wraps a TextBox that has OK and Cancel commands. configure builds the box and must run before
 * show, getText, setText or setTitle, which all use it. Either command first returns to the canvas
 * and then tells the listener whether OK was chosen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text box. OK and Cancel return to the canvas and report to the listener through
 * setOption(box, ok).
 */
public final class Option implements javax.microedition.lcdui.CommandListener {
    private TextBox box;
    private Session listener;
    private final Command ok = new Command(Strings.get("s5"), Command.OK, 1);
    private final Command cancel = new Command(Strings.get("T1"), Command.BACK, 2);

    /**
     * Returns this so that setup calls can be chained; any text starts empty.
     */
    public final Option configure(String titleKey, int maxSize) {
        this.box = new TextBox(Strings.get(titleKey), "", maxSize, TextField.ANY);
        this.box.addCommand(this.ok);
        this.box.addCommand(this.cancel);
        this.box.setCommandListener(this);
        return this;
    }

    /** What separates names put into a message. */
    public static String getSeparator() {
        return " ";
    }

    public final String getText() {
        return this.box.getString();
    }

    public final void setText(String text) {
        text = StringUtil.orEmpty(text);
        // The maximum is raised first because setString rejects text longer than the box allows.
        // With configure("k", 10), setting a 15-character text leaves a maximum of 15.
        if (text.length() > this.box.getMaxSize()) {
            this.box.setMaxSize(text.length());
        }
        this.box.setString(text);
    }

    public final void setTitle(String title) {
        this.box.setTitle(title);
    }

    public final void setListener(Session listener) {
        this.listener = listener;
    }

    public final void show() {
        MainCanvas.getInstance().showScreen(this.box);
    }

    public final void goBack() {
        MainCanvas.getInstance().showCanvas();
    }

    public final void commandAction(Command c, Displayable d) {
        // The canvas comes back before the listener runs, so a screen that the listener shows is
        // not replaced by this return.
        this.goBack();
        if (this.listener != null) {
            // ok is true only for the OK command; Cancel reports false.
            this.listener.setOption(this, c == this.ok);
        }
    }
}
