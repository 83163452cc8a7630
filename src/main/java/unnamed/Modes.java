package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Per-conference settings: for each name, the rows of ConferenceSettings that are on (StoredItem
 * kind = row type, code, text of the free-text row), kept in the "modes" RecordStore. A conference's
 * settings come from its main menu; a service's (the host of its rooms) from its short menu.
 */
public final class Modes {
    /**
     * Loaded from the "modes" record on first use by table(); maps a name to a Vector of
     * StoredItem.
     */
    private static Hashtable table;
    /** The name that commit() stores the shown rows under, from clearFor to removeFor. */
    private static String pending;

    /** True when the settings of the name hold a row with that code on. */
    public static boolean has(String name, int code) {
        Vector rows = getSaved(name);
        for (int i = 0; rows != null && i < rows.size(); ++i) {
            if (((StoredItem) rows.elementAt(i)).code == code) {
                return true;
            }
        }
        return false;
    }

    /** True when the settings of the service the channel is on hold a row with that code on. */
    public static boolean hasFor(Channel channel, int code) {
        return has(NameUtil.hostOf(channel.name), code);
    }

    public static boolean isServiceName(String name) {
        return NameUtil.isSpecial(name);
    }

    /** The stored rows of the name, null when it has none. */
    public static Vector getSaved(String name) {
        return (Vector) table().get(name);
    }

    /** Drops the stored rows of the name; the next commit stores the rows shown now for it. */
    public static void clearFor(String name) {
        table().remove(name);
        // The name stays pending until removeFor, so every commit in between rewrites its rows.
        pending = name;
    }

    /** Ends the editing of the name's settings. */
    public static void removeFor(String name) {
        // Ending the edit of another name leaves the pending one as it is.
        if (name.equals(pending)) {
            pending = null;
        }
    }

    /** Stores the rows of ConferenceSettings that are on under the name being edited and saves all. */
    public static void commit() {
        // Nothing is stored while no name is being edited.
        if (pending == null) {
            return;
        }
        Vector rows = new Vector();
        Vector items = ConferenceSettings.getItems();
        for (int i = 0; i < items.size(); ++i) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (1 == item.state) {
                // Only the free-text row (code 16) keeps its text; every other row stores an empty
                // string.
                rows.addElement(new StoredItem(item.type, item.code, 16 == item.code ? item.text : ""));
            }
        }
        // table() has run here, so the static field read below is never null.
        table().put(pending, rows);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The whole table is rewritten on every commit, one record per row: name, kind, code,
            // text. A name with no rows writes nothing and is gone after the next load.
            for (Enumeration names = table.keys(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                Vector stored = (Vector) table.get(name);
                for (int i = 0; i < stored.size(); ++i) {
                    StoredItem item = (StoredItem) stored.elementAt(i);
                    out.writeUTF(name);
                    out.writeInt(item.kind);
                    out.writeInt(item.code);
                    out.writeUTF(item.text);
                }
            }
            Features.write("modes", bytes.toByteArray());
        } catch (Exception e) {
            // not kept: the settings still hold for this run
        }
    }

    private static Hashtable table() {
        if (table == null) {
            table = new Hashtable();
            try {
                byte[] data = Features.read("modes");
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    // Records are read until no bytes remain; a truncated record throws, and the
                    // rows read before it are kept.
                    while (in.available() > 0) {
                        String name = in.readUTF();
                        StoredItem item = new StoredItem(in.readInt(), in.readInt(), in.readUTF());
                        // Rows of one name are grouped again in the order they were written.
                        Vector rows = (Vector) table.get(name);
                        if (rows == null) {
                            table.put(name, rows = new Vector());
                        }
                        rows.addElement(item);
                    }
                }
            } catch (Exception e) {
                // no settings kept yet
            }
        }
        return table;
    }
}
