package unnamed;

/**
 * The account as conferences use it: their chats, notices and removal.
 */
public abstract class Server extends Host {

    public Choice getChannel(String name) {
        return null;
    }

    public Screen2 panelOf(Channel channel) {
        return null;
    }

    public void post(Message message) {
    }

    public void removeChannel(Channel channel) {
    }

    public void select(Channel channel) {
    }

    public void focus(String name) {
    }

    public void setActive(String name) {
    }
}
