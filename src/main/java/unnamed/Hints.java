package unnamed;

/**
 * Short notices shown to the user.
 */
public final class Hints {
    private static final Hints instance = new Hints();

    public static Hints get() {
        return instance;
    }

    public static String text(int id) {
        return Strings.get("hint" + id);
    }

    public final void show(int id) {
        this.show(text(id), id);
    }

    public final void show(String text, int id) {
    }
}
