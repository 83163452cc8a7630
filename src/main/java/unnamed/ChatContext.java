package unnamed;

/**
 * The chat screen as the occupant list reaches it.
 */
public final class ChatContext extends Screen2 {

    public ChatContext(Contact contact) {
        super(contact);
    }
}
