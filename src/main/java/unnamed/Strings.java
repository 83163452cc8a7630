package unnamed;

/**
 * Localised text. The keys are the program's own hidden strings and no language file ships, so
 * a lookup gives the key back.
 */
public final class Strings {

    public static String get(String key) {
        // The key itself is the text shown.
        return key;
    }
}
