package unnamed;

/**
 * The account as conferences use it: their chats, notices and removal.
 */
public abstract class Server extends Host {

    /** The conference or private chat with that id, or null. */
    public abstract Choice getChannel(String name);

    /** The chat of the channel. */
    public abstract ChatScreen panelOf(Channel channel);

    /** Puts the line into its channel's chat. */
    public abstract void post(Message message);

    /**
     * Takes a conference or private chat off the account, given as a Channel.
     */
    public abstract void removeChannel(Channel channel);

    /** Selects the channel in the contact list. */
    public abstract void select(Channel channel);

    /** Keeps the channel's row shown in the contact list. */
    public abstract void focus(String name);

    /** Makes the channel's chat the current one. */
    public abstract void setActive(String name);
}
