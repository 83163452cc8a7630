package unnamed;

/**
 * A row of the contact list that expands or collapses the rows under it.
 */
public abstract class SelectableNode implements Session {
    /**
     * Rows start enabled; setEnabled changes only this flag.
     */
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True when there are no rows under it. */
    public abstract boolean isEmpty();
}
