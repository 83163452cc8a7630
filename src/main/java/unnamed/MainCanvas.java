package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas: shows the current panel, paints the soft key bar and routes keys and pointer
 * events to the panel. Key codes reach panels as the program's own codes: soft keys 1048580 and
 * 1048581, clear 1048578; actions up 1048587, down 1048588, left 1048586, right 1048585, fire
 * 1048589. Key event types are 1 press, 2 repeat, 3 release.
 */
public final class MainCanvas {
    public static final int LEFT_SOFT = 1048580;
    public static final int RIGHT_SOFT = 1048581;
    private static MainCanvas instance;

    public final ScrollState scrollState = new ScrollState();
    private final Display display;
    private Panel current;
    private int pressX;
    private int pressY;
    private boolean moved;
    private boolean barPress;

    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            // Set on every paint, so Painter.g is only good during a paint.
            Painter.g = g;
            // Widened to the whole canvas before the panel paints.
            g.setClip(0, 0, getWidth(), getHeight());
            if (current != null) {
                current.paint();
            }
        }

        protected void keyPressed(int keyCode) {
            key(keyCode, 1);
        }

        protected void keyRepeated(int keyCode) {
            key(keyCode, 2);
        }

        protected void keyReleased(int keyCode) {
            key(keyCode, 3);
        }

        protected void pointerPressed(int x, int y) {
            pressX = x;
            pressY = y;
            moved = false;
            // Decided at the press, so the whole gesture goes either to the bar or to the panel.
            barPress = y >= getHeight() - getBarHeight();
            if (current != null && !barPress) {
                current.pointerPressed(x, y);
            }
        }

        protected void pointerDragged(int x, int y) {
            // Beyond 5 pixels on either axis counts as a move. Once set, it stays set until the
            // next press.
            moved |= Math.abs(x - pressX) > 5 || Math.abs(y - pressY) > 5;
            if (current != null && !barPress) {
                // pressY is passed so the panel can measure the drag from its start.
                current.pointerDragged(x, y, pressY);
            }
        }

        protected void pointerReleased(int x, int y) {
            if (current == null) {
                return;
            }
            if (barPress) {
                // The soft key bar: left third is the left soft key, right third the right one,
                // the middle is fire.
                int third = getWidth() / 3;
                // Example: width 240 gives thirds of 80. Below 80 sends 1048593, 160 and up sends
                // 1048592, and the rest sends 1048594.
                current.sendCommand(x < third ? 1048593 : x >= 2 * third ? 1048592 : 1048594);
            } else {
                // the swipe goes to the panel that was pressed, not to one that the release opened
                Panel pressed = current;
                pressed.pointerReleased(x, y, moved);
                if (moved) {
                    pressed.swipe(x, y, pressX, pressY);
                }
            }
        }
    };

    public MainCanvas(Display display) {
        this.display = display;
        this.canvas.setFullScreenMode(true);
        // The latest canvas made is the one the static accessors use. They fail before any is
        // made.
        instance = this;
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    public static int getWidth() {
        return instance.canvas.getWidth();
    }

    public static int getHeight() {
        return instance.canvas.getHeight();
    }

    /** Height of the soft key bar at the bottom. */
    public static int getBarHeight() {
        // The bar is 4 pixels taller than the font.
        return Painter.font.getHeight() + 4;
    }

    public final int getContentWidth() {
        return getWidth();
    }

    public final boolean hasPointerEvents() {
        return this.canvas.hasPointerEvents();
    }

    public final Panel getCurrent() {
        return this.current;
    }

    final void setCurrent(Panel panel) {
        this.current = panel;
        this.showCanvas();
        this.repaint();
    }

    /** Shows a MIDP screen (a text box or a form) over the canvas. */
    public final void showScreen(Displayable screen) {
        this.display.setCurrent(screen);
    }

    public final void showCanvas() {
        // Skips setCurrent when the canvas is already shown.
        if (this.display.getCurrent() != this.canvas) {
            this.display.setCurrent(this.canvas);
        }
    }

    public final void repaint() {
        this.canvas.repaint();
    }

    private void key(int keyCode, int type) {
        if (this.current == null) {
            return;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid, and
            // action then stays 0.
            switch (this.canvas.getGameAction(keyCode)) {
                case Canvas.UP: action = 1048587; break;
                case Canvas.DOWN: action = 1048588; break;
                case Canvas.LEFT: action = 1048586; break;
                case Canvas.RIGHT: action = 1048585; break;
                case Canvas.FIRE: action = 1048589; break;
                default:
            }
        } catch (IllegalArgumentException e) {
            // not a game key
        }
        int code = keyCode;
        // These negative codes are the soft and clear keys. They are sent as the program's own
        // codes.
        if (keyCode == -6 || keyCode == -21) {
            code = LEFT_SOFT;
        } else if (keyCode == -7 || keyCode == -22) {
            code = RIGHT_SOFT;
        } else if (keyCode == -8) {
            code = 1048578;
        } else if (keyCode < 0 && action == 0) {
            return;
        }
        // The game action goes along with the code, so a panel can match either one.
        this.current.keyEvent(code, action, type);
    }
}
