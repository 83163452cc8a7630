/*
 * Ties an EntryList and an entry index to a TextViewScreen, which registers itself here as view
 * and forwards its commands through dispatchCommand; subclasses can override dispatchCommand,
 * getSource and onDismiss. setSource swaps the list and index and makes any attached view rebuild
 * its title and position.
 */
package unnamed;

public class PageController implements Session {
    /**
     * -1 means no entry; command 1048594 then does nothing.
     */
    public int index = -1;
    private EntryList source;
    public TextViewScreen view;

    public PageController() {
    }

    public PageController(EntryList model, int index) {
        this.source = model;
        this.index = index;
    }

    /**
     * Copies the whole text, or only the line under the cursor, into Clipboard.text and clears the
     * view's selection; when that text is null nothing changes.
     */
    public final void copyText(boolean all) {
        String text;
        if ((text = all
                ? this.view.getContent().getText()
                : this.view.getContent().getLineText(this.view.getSelectedIndex())) != null) {
            this.view.clearSelection();
            Clipboard.text = text;
        }
    }

    protected EntryList getSource() {
        return this.source;
    }

    public final void setSource(EntryList list, int entryId) {
        this.source = list;
        this.index = entryId;
        if (this.view != null) {
            this.view.refreshContent();
        }
    }

    public final void handleCommand(int action) {
        switch (action) {
            case 1048592:
                this.view.back();
                return;
            case 1048593:
                Screen.show(this.getSource());
                return;
            case 1048594:
                EntryList model = this.getSource();
                if (-1 != this.index && model != null) {
                    model.selectEntry(null, this.index);
                }
                return;
            default:
        }
    }

    /**
     * Closes the option list, if given, before running the chosen action.
     */
    public final void place(OptionList view, EntryList model, int action) {
        if (view != null) {
            view.back();
        }
        this.dispatchCommand(action);
    }

    protected void dispatchCommand(int action) {
        this.handleCommand(action);
    }

    protected void onDismiss() {
    }
}
