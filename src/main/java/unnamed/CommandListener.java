package unnamed;

/**
 * Adapter set as a popup's listener: closes the popup and hands the entry id to its target.
 */
public final class CommandListener implements Session {
    private final Session target;

    public CommandListener(Session target) {
        this.target = target;
    }

    public final void place(OptionList view, EntryList model, int id) {
        // The popup closes before the target acts; with a null view the id is still passed on.
        if (view != null) {
            view.back();
        }
        this.target.apply(view, id);
    }
}
