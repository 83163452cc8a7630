/*
 * Runs a contact search or adds one contact for a single Host, switching on mode. Each open builds
 * a new FormScreen and TextViewScreen, and bind reads the confirmed form. A search bind copies the
 * fields into values, clears old entries, stamps sessionId and shows a waiting page before calling
 * roster.connect. commitPending shows the first result once, handleCode pages, and apply adds the
 * shown result or opens a second ContactForm in add mode. An add bind rewrites the address for
 * domain, sets nick and category, and selects the contact.
 */
package unnamed;

import java.util.Vector;

/**
 * The user search and the add-contact form.
 * Mode 0 fills values and calls roster.connect. Entries then arrive through addEntry and are paged
 * in view. Mode 1 creates or updates one contact.
 */
public final class ContactForm implements Session {
    private FormScreen connection;
    private TextViewScreen view;
    private Category selectedCategory;
    /**
     * Set by a search bind and cleared by commitPending, so results are shown once per search.
     */
    private boolean loaded = false;
    /**
     * Nick given to the contact in add mode; only apply case 0 sets it on the new form, otherwise
     * it stays null.
     */
    private String nick;
    private Vector entries = new Vector();
    private Host roster;
    /**
     * True only for a ServerHost; only then the search form gets field 4 and slot 4 is read.
     */
    private boolean isDirectRoster;
    private byte mode;
    /**
     * Nine slots indexed like the form field ids 0 to 8; a blank value is stored as null.
     */
    private String[] values = new String[9];
    /**
     * When set, any address not already ending with it is rewritten before lookup.
     */
    private String domain = null;
    /**
     * Position in entries of the result on screen; a search bind resets it to 0.
     */
    private int currentIndex;
    /**
     * Same labels as choice 8, so the chosen index maps straight to its label.
     */
    private static final String[] ageRanges = ConfigParser.split("-|13-17|18-22|23-29|30-39|40-49|50-59|60-", '|');
    /**
     * Changes on each search bind.
     */
    private int sessionId;

    public final int getSessionId() {
        return this.sessionId;
    }

    public ContactForm(Host roster) {
        this.roster = roster;
        this.isDirectRoster = roster instanceof ServerHost;
        this.nick = null;
    }

    /**
     * Item callback from the add form; only id 1002 acts. Example: with domain "d", the text "a@b"
     * becomes "a%b@d" before getOrCreate; a null result opens nothing.
     */
    public final void setIndex(int index) {
        if (1002 == index) {
            String address = this.connection.getItemString(1000);
            if (StringUtil.isBlank(address)) {
                return;
            }
            if (this.domain != null && !address.endsWith(this.domain)) {
                address = new StringBuffer().append(address.replace('@', '%')).append('@').append(this.domain).toString();
            }
            Contact contact;
            if ((contact = this.roster.getOrCreate(address)) != null) {
                this.roster.openContact(contact);
            }
        }
    }

    public final void openSearch() {
        this.mode = 0;
        this.openForm();
        this.connection.show();
    }

    public final void openAddForm(String contact) {
        this.mode = 1;
        // Set before openForm so putServerValue prefills field 1000 with the given contact.
        this.setValue(0, contact);
        this.openForm();
        this.connection.show();
    }

    public final void setCategory(Category category) {
        this.selectedCategory = category;
    }

    public final void addEntry(SearchResult entry) {
        this.entries.addElement(entry);
    }

    private SearchResult currentEntry() {
        return (SearchResult) this.entries.elementAt(this.currentIndex);
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final String getValue(int index) {
        return this.values[index];
    }

    private void setValue(int index, String value) {
        // Blank text becomes null, so getValue returns null for an empty field.
        this.values[index] = StringUtil.isBlank(value) ? null : value;
    }

    public final String[] getValues() {
        return this.values;
    }

    public final void commitPending() {
        // Shows the current result only after a search bind; a second call does nothing until the
        // next search.
        if (this.loaded) {
            this.showCurrentEntry();
        }
        this.loaded = false;
    }

    private void putServerValue() {
        // Field 1000 is labelled with roster.getHostId(), prefilled with slot 0 or empty text, and
        // limited to 64 characters.
        String host = StringUtil.orEmpty(this.values[0]);
        this.connection.addTextField(1000, this.roster.getHostId(), host, 64);
    }

    private void openForm() {
        // Each call drops the previous view and form and builds new ones.
        this.view = new TextViewScreen("");
        this.view.setListener(this);
        this.connection = new FormScreen(1 == this.mode ? "a1" : "p6", "s5", "T1", this);
        if (1 == this.mode) {
            this.putServerValue();
            if (this.domain != null) {
                this.connection.addLabelValue("transport", this.domain);
            }
            Vector categories = this.roster.categories;
            Vector selected = new Vector();
            // Only categories with flag 4 are offered. If selectedCategory is not among them, the
            // choice starts at 0.
            for (int i = 0; i < categories.size(); i++) {
                Category category = (Category) categories.elementAt(i);
                if (category.hasFlag((byte) 4)) {
                    selected.addElement(category);
                }
            }
            categories = selected;
            if (!categories.isEmpty()) {
                String[] options = new String[categories.size()];
                int selectedIndex = 0;
                for (int i = 0; i < categories.size(); i++) {
                    Category category = (Category) categories.elementAt(i);
                    options[i] = category.name;
                    if (category == this.selectedCategory) {
                        selectedIndex = i;
                    }
                }
                this.connection.addChoice(1001, "group", options, selectedIndex);
            }

            // A MobileHost gets no 1020 checkbox; other hosts get it checked by default.
            boolean allowSave = true;
            if (this.roster instanceof MobileHost) {
                allowSave = false;
            }
            if (allowSave) {
                this.connection.addCheckBox(1020, "96", true);
            }
            this.connection.addFooter(Strings.get("q4"));
            this.connection.setItemListener(this);
        } else {
            this.connection.addCheckBox(7, "v5", false);
            this.putServerValue();
            this.connection.addTextField(1, "n5", "", 64);
            this.connection.addTextField(2, "V3", "", 64);
            this.connection.addTextField(3, "G4", "", 64);
            this.connection.addTextField(5, "82", "", 64);
            // Choice 6's index is stored later as its number in slot 6.
            this.connection.addChoiceFromString(6, "64", "S3|R3|Z4", 0);
            if (this.isDirectRoster) {
                this.connection.addTextField(4, "13", "", 64);
            }
            this.connection.addChoiceFromString(8, "f1", "-|13-17|18-22|23-29|30-39|40-49|50-59|60-", 0);
        }
    }

    private void showCurrentEntry() {
        // With no results the page shows p5 text and no buttons.
        int count = this.entries.size();
        if (count > 0) {
            // For currentIndex 1 of 5 results the header ends with "2/5".
            this.view.setHeader(new StringBuffer().append(Strings.get("i6")).append(" ").append(this.currentIndex + 1).append("/").append(count).toString());
            this.view.refresh();
            SearchResult entry = this.currentEntry();
            entry.shown = true;
            entry.view = this.view;
            entry.show();
        } else {
            this.view.beginUpdate();
            this.view.setHeader(new StringBuffer().append(Strings.get("i6")).append(" 0/0").toString());
            this.view.refresh();
            TextContent empty = new TextContent();
            empty.addText(Strings.get("p5"));
            this.view.setContent(empty);
        }

        // Button ids 0 and 1 are the same numbers apply switches on.
        EntryList buttons = new EntryList();
        if (count > 0) {
            buttons.addTranslatedEntryNoTarget("b1", 0);
            buttons.addTranslatedEntryNoTarget("u6", 1);
        }
        buttons.listener = new CommandListener(this);
        this.view.setController(new PageController(buttons, 0));
        this.view.resume();
    }

    public final void handleCode(int code) {
        // Any code other than 1 steps back by adding count - 1. Example: with 3 results, back from
        // 0 gives (2 + 0) % 3 = 2, and forward from 2 gives 0.
        boolean forward = 1 == code;
        int count = this.entries.size();
        if (count > 0) {
            // With one result the index cannot change, so that result is not hidden.
            if (1 < count) {
                this.currentEntry().view = null;
                this.currentEntry().hide();
            }
            // step one entry forward or back, wrapping around
            this.currentIndex = ((forward ? 1 : count - 1) + this.currentIndex) % count;
        }
        this.showCurrentEntry();
    }

    public final void bind(FormScreen form, boolean confirmed) {
        if (confirmed) {
            if (this.mode == 0) {
                this.currentIndex = 0;
                // Value slots follow the form field ids. Slot 0 comes from field 1000.
                this.setValue(0, this.connection.getItemString(1000).trim());
                this.setValue(1, this.connection.getItemString(1));
                this.setValue(2, this.connection.getItemString(2));
                this.setValue(3, this.connection.getItemString(3));
                this.setValue(5, this.connection.getItemString(5));
                this.setValue(6, Integer.toString(this.connection.getSelectedIndex(6)));
                this.setValue(7, this.connection.isChecked(7) ? "1" : "0");
                // The choice index picks the label; index 2 gives "18-22".
                this.setValue(8, ageRanges[this.connection.getSelectedIndex(8)]);
                if (this.isDirectRoster) {
                    this.setValue(4, this.connection.getItemString(4));
                }
                // Results of any earlier search are dropped before the new request goes out.
                this.entries.removeAllElements();
                // Gives a number from 0 to 16777214 that changes with the clock on each search.
                this.sessionId = (int) (System.currentTimeMillis() % 16777215L);
                this.loaded = true;
                this.view.beginUpdate();
                this.view.setHeader(Strings.get("p6"));
                this.view.refresh();
                TextContent pending = new TextContent();
                pending.addText(Strings.get("Z7"));
                this.view.setController(new PageController(null, 0));
                this.view.setContent(pending);
                this.view.show();
                // Results arrive later through addEntry and are shown by commitPending.
                this.roster.connect(this);
                return;
            }

            if (1 == this.mode) {
                String address = this.connection.getItemString(1000);
                address = StringUtil.normalize(address.trim());
                if (StringUtil.isBlank(address)) {
                    return;
                }
                if (this.domain != null && !address.endsWith(this.domain)) {
                    address = new StringBuffer().append(address.replace('@', '%')).append('@').append(this.domain).toString();
                }
                Contact contact;
                if ((contact = this.roster.getOrCreate(address)) != null) {
                    // Category looked up from the option chosen in field 1001.
                    Category category = this.roster.getCategory(this.connection.getSelectedOption(1001));
                    // A contact that is not modifiable keeps its nick and category but is still
                    // selected below.
                    if (contact.isModifiable()) {
                        contact.setNick(this.nick);
                        contact.setCategory(category);
                        this.roster.updateContact(contact);
                        // Saved only when the checkbox is on and the contact is new.
                        if (this.connection.isChecked(1020) && contact.isNew()) {
                            this.roster.saveContact(contact);
                        }
                    }
                    AppHolder.getMainScreen().selectLeaf(contact);
                }
                return;
            }
        } else {
            // Cancel only steps back from the form.
            form.goBack();
        }
    }

    public final void apply(Panel panel, int index) {
        switch (index) {
        case 1: {
            SearchResult entry = this.currentEntry();
            // The result's jid is normalized and rewritten for domain as in setIndex.
            String address = entry.jid;
            address = StringUtil.normalize(address.trim());
            if (this.domain != null && !address.endsWith(this.domain)) {
                address = new StringBuffer().append(address.replace('@', '%')).append('@').append(this.domain).toString();
            }
            Contact contact;
            // An existing contact is reused; only a newly created one gets flag 2, is added,
            // marked new and given the result's nick.
            if ((contact = this.roster.findContact(address)) == null) {
                contact = this.roster.getOrCreate(address);
                contact.setFlag((byte) 2, true);
                this.roster.addContact(contact);
                contact.markNew();
                contact.setNick(entry.getNick());
            }
            // The host is set in both cases.
            contact.setHost(this.roster);
            break;
        }
        case 0: {
            SearchResult entry = this.currentEntry();
            ContactForm form = new ContactForm(this.roster);
            // Set before openAddForm so the new form's bind applies this nick.
            form.nick = entry.getNick();
            form.openAddForm(entry.jid);
            break;
        }
        }
    }
}
