package unnamed;

/**
 * One result of a user directory search (a jabber:iq:search item), shown in the view it is given.
 */
public final class SearchResult {
    /** The directory's field names, in the order show() lists them. */
    private static final String[] FIELDS = {"nick", "first", "last", "email"};
    /** The search form's labels of those fields. */
    private static final String[] KEYS = {"n5", "V3", "G4", "82"};
    public String jid;
    public boolean shown;
    public TextViewScreen view;
    private final XmlNode item;

    public SearchResult(XmlNode item) {
        this.item = item;
        // The jid comes from the item's attribute; the other fields are child elements.
        this.jid = item.getAttr("jid");
    }

    /** The name the user gave the directory: it names the contact made from this result. */
    public final String getNick() {
        return this.item.getChildText("nick");
    }

    public final void show() {
        TextContent content = new TextContent();
        content.addKeyValue("jid", this.jid);
        // FIELDS and KEYS pair by index and must keep the same length and order.
        for (int i = 0; i < FIELDS.length; ++i) {
            content.addKeyValue(KEYS[i], this.item.getChildText(FIELDS[i]));
        }
        // view has to be set before show is called.
        this.view.setContent(content);
    }

    public final void hide() {
        // Only the flag is cleared; the view keeps its content.
        this.shown = false;
    }
}
