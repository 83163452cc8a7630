package unnamed;

/**
 * Joins a conference again with the nick it had.
 */
public final class Rejoin {
    private final ChannelList list;
    private final Channel channel;

    public Rejoin(ChannelList list, Channel channel) {
        this.list = list;
        this.channel = channel;
    }

    public final void start(int code) {
    }
}
