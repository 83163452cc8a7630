package unnamed;

/**
 * The account as the contact forms use it: finding, creating and saving contacts and searching
 * the user directory.
 */
public abstract class Host extends ChannelList {

    public Contact findContact(String jid) {
        return null;
    }

    public Contact getOrCreate(String jid) {
        return null;
    }

    public void addContact(Contact contact) {
    }

    public void updateContact(Contact contact) {
    }

    public void saveContact(Contact contact) {
    }

    public void openContact(Contact contact) {
    }

    public Category getCategory(String name) {
        return null;
    }

    /** The label key of the address field. */
    public String getHostId() {
        return "jid";
    }

    /** Sends the search that the settings hold; results come back through addEntry. */
    public void connect(AccountSettings search) {
    }
}
