package unnamed;

/**
 * The smiley chooser; the chosen smiley is its text.
 */
public final class TextItem extends Screen {

    public TextItem() {
        super("");
    }

    protected int getItemCount() {
        return 0;
    }

    protected int getItemHeight(int index) {
        return 1;
    }

    protected void paintItem(int index, int x, int y, int width, int height, int left, int selected) {
    }

    public final String getText() {
        return "";
    }
}
