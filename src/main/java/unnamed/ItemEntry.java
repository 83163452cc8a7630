package unnamed;

/**
 * The account row heading its section of the contact list.
 */
public final class ItemEntry extends SelectableNode {
    public final ChannelList item;

    public ItemEntry(ChannelList item) {
        this.item = item;
    }

    public final boolean isEmpty() {
        // Empty when the account has no contacts, whatever groups it has.
        return this.item.choices.isEmpty();
    }

    public final String getName() {
        return this.item.getTitle();
    }

    public final void fillSlots(Drawable[] slots) {
        // Only slot 0 is set. The other slots stay as the caller left them.
        slots[0] = this.item.getGlyph();
    }
}
