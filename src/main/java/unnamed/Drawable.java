package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that paints itself at a point: an icon or a tile of an image.
 */
public abstract class Drawable {
    public int width;
    public int height;
    /** Left and top of the drawn part in its source. */
    protected int left;
    protected int top;
    private final int type;

    /**
     * Subclasses may shrink width and height before they get here, as Glyph does for a tile that
     * runs past the image edge.
     */
    public Drawable(int type, int left, int top, int width, int height) {
        this.type = type;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final int getType() {
        return this.type;
    }

    public abstract void paint(Graphics g, int x, int y);
}
