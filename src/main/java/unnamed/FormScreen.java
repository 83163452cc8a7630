/*
 * Builds a MIDP Form whose input items are stored under caller-chosen ids, so their values are
 * read back by id after the user answers. Either command first returns to the canvas and then
 * calls the listener, which reads the fields in that callback. Rows added by addLabelValue and
 * addFooter get no id and cannot be read back.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A form of numbered fields. OK and Cancel return to the canvas and report to the listener
 * through bind(form, ok); a changed field is reported to the item listener through setIndex(id).
 */
public final class FormScreen implements javax.microedition.lcdui.CommandListener, ItemStateListener {
    private final Form form;
    private final Session listener;
    private Session itemListener;
    /**
     * Maps each id to its Item. A repeated id replaces the earlier mapping, but both items stay on
     * the form.
     */
    private final Hashtable fields = new Hashtable();
    /**
     * Kept so that commandAction can tell OK from the cancel command by identity.
     */
    private final Command ok;

    public FormScreen(String captionKey, String okKey, String cancelKey, Session listener) {
        this.form = new Form(Strings.get(captionKey));
        this.listener = listener;
        this.ok = new Command(Strings.get(okKey), Command.OK, 1);
        this.form.addCommand(this.ok);
        this.form.addCommand(new Command(Strings.get(cancelKey), Command.BACK, 2));
        this.form.setCommandListener(this);
    }

    private void add(int id, Item item) {
        this.fields.put(new Integer(id), item);
        this.form.append(item);
    }

    private Item field(int id) {
        return (Item) this.fields.get(new Integer(id));
    }

    public final void addTextField(int id, String labelKey, String text, int maxSize) {
        // The capacity is at least the length of the given text, so a long preset value still
        // fits: a maximum of 10 with a 15-character text gives 15.
        this.add(id, new TextField(Strings.get(labelKey), text, Math.max(maxSize, StringUtil.orEmpty(text).length()), TextField.ANY));
    }

    public final void addChoice(int id, String labelKey, String[] options, int selected) {
        ChoiceGroup group = new ChoiceGroup(Strings.get(labelKey), ChoiceGroup.POPUP, options, null);
        group.setSelectedIndex(selected, true);
        this.add(id, group);
    }

    /** Options given as keys joined with '|'. */
    public final void addChoiceFromString(int id, String labelKey, String options, int selected) {
        String[] keys = ConfigParser.split(options, '|');
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = Strings.get(keys[i]);
        }
        this.addChoice(id, labelKey, keys, selected);
    }

    public final void addCheckBox(int id, String labelKey, boolean checked) {
        // A MULTIPLE group without a label whose single option carries the label text. The
        // selection of option 0 is the check state.
        ChoiceGroup box = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] {Strings.get(labelKey)}, null);
        box.setSelectedIndex(0, checked);
        this.add(id, box);
    }

    public final void addLabelValue(String labelKey, String value) {
        this.form.append(new StringItem(Strings.get(labelKey), value));
    }

    public final void addFooter(String text) {
        this.form.append(new StringItem(null, text));
    }

    /** The text of a field, "" when there is no such field. */
    public final String getItemString(int id) {
        Item item = this.field(id);
        return item instanceof TextField ? ((TextField) item).getString() : "";
    }

    public final int getSelectedIndex(int id) {
        Item item = this.field(id);
        // Gives -1 for a text field, for an unknown id, and for a check box, since a MULTIPLE
        // group reports no single selection.
        return item instanceof ChoiceGroup ? ((ChoiceGroup) item).getSelectedIndex() : -1;
    }

    public final String getSelectedOption(int id) {
        int index = this.getSelectedIndex(id);
        return index < 0 ? null : ((ChoiceGroup) this.field(id)).getString(index);
    }

    public final boolean isChecked(int id) {
        Item item = this.field(id);
        // Only the item type is checked, so a popup choice with its first option selected also
        // counts as checked.
        return item instanceof ChoiceGroup && ((ChoiceGroup) item).isSelected(0);
    }

    public final void setItemListener(Session listener) {
        this.itemListener = listener;
        this.form.setItemStateListener(this);
    }

    public final void show() {
        MainCanvas.getInstance().showScreen(this.form);
    }

    public final void goBack() {
        MainCanvas.getInstance().showCanvas();
    }

    public final void commandAction(Command c, Displayable d) {
        // The canvas is shown before the listener runs, so a listener that shows another screen is
        // not overridden.
        this.goBack();
        this.listener.bind(this, c == this.ok);
    }

    public final void itemStateChanged(Item item) {
        java.util.Enumeration ids = this.fields.keys();
        while (ids.hasMoreElements()) {
            Integer id = (Integer) ids.nextElement();
            // Compared by identity, and every id mapped to this item is reported.
            if (this.fields.get(id) == item) {
                this.itemListener.setIndex(id.intValue());
            }
        }
    }
}
