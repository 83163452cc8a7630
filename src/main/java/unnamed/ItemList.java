package unnamed;

/**
 * The accounts shown in the contact list, one section each.
 */
public final class ItemList {
    public int count;
    public ChannelList[] items = new ChannelList[0];

    public final void add(ChannelList section) {
        // Grows by exactly one, so count always equals items.length.
        ChannelList[] bigger = new ChannelList[this.count + 1];
        System.arraycopy(this.items, 0, bigger, 0, this.count);
        bigger[this.count++] = section;
        this.items = bigger;
    }
}
