package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A tile of an image.
 */
public final class Glyph extends Drawable {
    private final Image image;

    /** The tile at left, top of the given size; parts outside the image are not drawn. */
    public Glyph(Image image, int left, int top, int width, int height) {
        // Example: image 100 wide, left 90, width 16 gives a width of 10.
        super(1, left, top, Math.min(width, image.getWidth() - left), Math.min(height, image.getHeight() - top));
        this.image = image;
    }

    /** The index-th tile of tileWidth by tileHeight, counted row by row. */
    public Glyph(Image image, int tileWidth, int tileHeight, int index) {
        // Example: image 64 wide, tile 16 by 16 gives 4 tiles a row. Index 5 is then at left 16,
        // top 16.
        this(image, index % (image.getWidth() / tileWidth) * tileWidth,
                index / (image.getWidth() / tileWidth) * tileHeight, tileWidth, tileHeight);
    }

    public final void paint(Graphics g, int x, int y) {
        g.drawRegion(this.image, this.left, this.top, this.width, this.height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
