/*
 * Paints another Drawable in its place with the same type and size, and records that a paint was
 * requested even when Config.enableDraw turns drawing off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PaintOnceWrapper extends Drawable {

    Drawable wrapped = null;
    boolean painted = false;

    public PaintOnceWrapper(Drawable d) {
        super(d.getType(), 0, 0, d.width, d.height);
        this.wrapped = d;
    }

    public final void paint(Graphics g, int x, int y) {
        this.painted = true;
        if (Config.enableDraw) {
            this.wrapped.paint(g, x, y);
        }
    }
}
