package unnamed;

/**
 * Joins a conference with the nick it had; one that never had a nick takes the account's user
 * name. The room's answer (the own presence, or an error) reaches the channel through RoomControl.
 */
public final class Rejoin {
    private final ChannelList list;
    private final Channel channel;

    public Rejoin(ChannelList list, Channel channel) {
        this.list = list;
        this.channel = channel;
    }

    public final void start(int code) {
        // A display name of "_" counts as no nick; the node of the account's jid takes its place
        // before joining.
        if ("_".equals(this.channel.getDisplayName())) {
            this.channel.setDisplayName(NameUtil.nodeOf(((ChatSession) this.list).getJid()));
        }
        this.channel.rank = 12;
        this.channel.sendCommand((byte) 0, "");
    }
}
