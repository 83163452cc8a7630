package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Numbered options with their defaults, kept in the "options" RecordStore as one record of
 * "number=value" lines.
 */
public final class Features {
    /**
     * Option ids must be below 200. Higher ids throw in every accessor.
     */
    private static final int COUNT = 200;
    private static final int[] values = new int[COUNT];

    static {
        values[119] = 100; // SpriteSheet scale percent
        values[136] = 1;   // contact list shows groups
        values[139] = 1;   // on-screen keyboard starts with the latin letters
        // Runs after the defaults are set, so stored values override them.
        load();
    }

    public static boolean getBooleanOption(int id) {
        return values[id] != 0;
    }

    public static int getIntOption(int id) {
        return values[id];
    }

    public static void setBooleanOption(int id, boolean on) {
        setIntOption(id, on ? 1 : 0);
    }

    public static void setIntOption(int id, int value) {
        values[id] = value;
        // Every change rewrites all 200 lines, not just this one.
        save();
    }

    private static void load() {
        try {
            byte[] data = read("options");
            String[] lines = ConfigParser.split(data == null ? "" : new String(data, "UTF-8"), '\n');
            for (int i = 0; i < lines.length; ++i) {
                int eq = lines[i].indexOf('=');
                // Skips lines with no '=' or with nothing before it.
                if (eq > 0) {
                    // A number outside 0..199 throws, and the catch ends the load there. Lines
                    // read before it stay applied.
                    values[ConfigParser.parseInt(lines[i].substring(0, eq), 0)] = ConfigParser.parseInt(lines[i].substring(eq + 1), 0);
                }
            }
        } catch (Exception e) {
            // no record store: the defaults stay
        }
    }

    private static void save() {
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < COUNT; ++i) {
                sb.append(i).append('=').append(values[i]).append('\n');
            }
            write("options", sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // not kept: the value still holds for this run
        }
    }

    /** The one record of the named RecordStore, null when it has none. */
    static byte[] read(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // Record 1 is the first record added. read and write keep the store at that one record.
        byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        rs.closeRecordStore();
        return data;
    }

    /** Keeps the data as the one record of the named RecordStore. */
    static void write(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() > 0) {
            rs.setRecord(1, data, 0, data.length);
        } else {
            rs.addRecord(data, 0, data.length);
        }
        rs.closeRecordStore();
    }
}
