package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helper over the Graphics of the current paint, with a plain built-in colour
 * theme addressed by slot number and the phone's fonts.
 */
public class Painter {
    /** Slot colours: 0 key, 1 text, 2 background, 3 caption bar, 4 value text, 5 nick, 6 selection,
     * 7 soft key bar, 8 own row, 9 caption text, 13 key label, 29..34 popup menu, 39 group,
     * 42 second line, 43 account text, 44 account bar, 47 arrows. */
    private static final int[] theme = new int[64];

    static {
        // Pairs of slot and colour; a slot not listed stays 0 (black). Slots must lie in 0..63.
        int[] pairs = {0, 0xE8E8E8, 1, 0x000000, 2, 0xFFFFFF, 3, 0x3A5A8C, 4, 0x20407A, 5, 0x1A3FA0,
            6, 0xC6D8F2, 7, 0xDDDDDD, 8, 0x007000, 9, 0xFFFFFF, 13, 0x202020, 29, 0xF4F4F4, 30, 0x505050,
            31, 0x000000, 32, 0x3A6EC8, 33, 0x20407A, 34, 0xFFFFFF, 39, 0x303060, 40, 0x808080, 42, 0x606060,
            43, 0x000000, 44, 0x9CC39C, 47, 0x202020};
        for (int i = 0; i < pairs.length; i += 2) {
            theme[pairs[i]] = pairs[i + 1];
        }
    }

    /**
     * Has to hold the Graphics of the paint in progress before any drawing method runs.
     */
    public static Graphics g;
    /** Plain, bold and small fonts; rows pick one by style. */
    public static Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};
    public static Font font = fonts[0];
    public static Font defaultFont = fonts[2];
    /** A font chosen by the user in place of the phone's; none is offered. */
    public static Font customFont = null;
    public static boolean colorDisplay = true;
    /** Height of the caption bar being painted and the x where its icons start. */
    public static int captionHeight;
    public static int cursorX;
    private static Image rowImage;

    public static int getColorSlot(byte slot) {
        return theme[slot];
    }

    public static void setSlot(byte slot) {
        g.setColor(theme[slot]);
    }

    public static void setColor(int rgb) {
        g.setColor(rgb);
    }

    /** Adds delta to each channel, clamped to 0..255. */
    public static int blend(int rgb, int delta) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            // Each channel is clamped on its own, e.g. 0x10F020 with delta 0x20 gives 0x30FF40. A
            // negative delta darkens.
            int c = Math.max(0, Math.min(255, (rgb >> shift & 0xff) + delta));
            result |= c << shift;
        }
        return result;
    }

    /** The colour darkened by percent. */
    public static int shadeColor(int rgb, int percent) {
        // Each channel is scaled by (100 - percent) / 100, e.g. 0xC8C8C8 at 50 gives 0x646464.
        return ((rgb >> 16 & 0xff) * (100 - percent) / 100) << 16
                | ((rgb >> 8 & 0xff) * (100 - percent) / 100) << 8 | (rgb & 0xff) * (100 - percent) / 100;
    }

    /** A vertical gradient from top to bottom colour. */
    public static void fillGradient(int topRgb, int bottomRgb, int x, int y, int w, int h) {
        for (int i = 0; i < h; ++i) {
            int c = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = topRgb >> shift & 0xff;
                int b = bottomRgb >> shift & 0xff;
                // Dividing by max(1, h - 1) puts the bottom colour exactly on the last row and
                // avoids a division by zero when h is 1. With h = 3, top 0x00 and bottom 0xFF, the
                // rows are 0x00, 0x7F, 0xFF.
                c |= (a + (b - a) * i / Math.max(1, h - 1)) << shift;
            }
            g.setColor(c);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /** A translucent layer of the colour with the given alpha. */
    public static void fillShade(int x, int y, int w, int h, int rgb, int alpha) {
        // kept inside the clip: pixels drawn outside the canvas are not allowed
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        // After clipping, w or h may be zero or negative, which means nothing is visible.
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = right - x;
        h = bottom - y;
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row buffer is reused for every line, so memory is w ints, not w * h.
        int[] row = new int[w];
        for (int i = 0; i < w; ++i) {
            // ARGB pixel: alpha in the top byte, and drawRGB blends it because processAlpha is
            // true.
            row[i] = alpha << 24 | rgb & 0xffffff;
        }
        for (int i = 0; i < h; ++i) {
            g.drawRGB(row, 0, w, x, y + i, w, 1, true);
        }
    }

    public static void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** Fills the rectangle between two corners with the colour. */
    public static void fillRegion(int rgb, int x1, int y1, int x2, int y2) {
        g.setColor(rgb);
        // x2 and y2 are exclusive; corners given in the other order give a negative size.
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public static void fillRectColor(int x, int y, int w, int h, byte slot) {
        setSlot(slot);
        g.fillRect(x, y, w, h);
    }

    public static void drawRectColor(int x, int y, int w, int h, byte slot) {
        setSlot(slot);
        g.drawRect(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** Limits drawing to the area that a label fills. */
    public static void clipArea(int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    public static void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip() {
        g.setClip(0, 0, MainCanvas.getWidth(), MainCanvas.getHeight());
    }

    public static void resetOrigin() {
        // Undoes any translation, so later coordinates are screen coordinates again.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public static void resetColor() {
        g.setColor(theme[1]);
    }

    public static void resetFont() {
        g.setFont(fonts[0]);
    }

    /** Starts a paint of its own over the screen: solid strokes, the whole screen. */
    public static void beginPaint() {
        g.setStrokeStyle(Graphics.SOLID);
    }

    public static Graphics getGraphics() {
        return g;
    }

    public static void setFont(Font f) {
        g.setFont(f);
    }

    public static void drawString(String text, int x, int y, int anchor) {
        if (text != null) {
            g.drawString(text, x, y, anchor);
        }
    }

    /** Draws the icon with its top left at x, y; null draws nothing. */
    public static void drawImage(Drawable icon, int x, int y) {
        if (icon != null) {
            icon.paint(g, x, y);
        }
    }

    /** An image drawn under the next row, for a phone without fonts. */
    public static void setImage(Image image) {
        rowImage = image;
    }

    public static int iconWidth(Drawable[] icons) {
        int w = 0;
        for (int i = 0; i < icons.length; ++i) {
            if (icons[i] != null) {
                w += icons[i].width;
            }
        }
        return w;
    }

    /** Draws the icons left to right, centred in height h, and returns their width. */
    public static int drawIconsAt(Drawable[] icons, int x, int y, int h) {
        int start = x;
        for (int i = 0; i < icons.length; ++i) {
            if (icons[i] != null) {
                icons[i].paint(g, x, y + (h - icons[i].height) / 2);
                x += icons[i].width;
            }
        }
        return x - start;
    }

    /** A row: left icons, the text and right icons at the right edge, centred in height. */
    public static void drawRow(Drawable[] left, String text, Drawable[] right, int x, int y, int w, int h) {
        if (rowImage != null) {
            g.drawImage(rowImage, x, y, Graphics.TOP | Graphics.LEFT);
            // The image is drawn under one row only and then dropped.
            rowImage = null;
        }
        int textX = x + drawIconsAt(left, x, y, h) + 1;
        int rightW = iconWidth(right);
        drawIconsAt(right, x + w - rightW, y, h);
        // The clip is saved so the text can be confined to the space between the icons and the
        // clip restored afterwards.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the current clip; max(0, ...) keeps the width from going
        // negative when the icons take the whole row.
        g.clipRect(textX, y, Math.max(0, x + w - rightW - textX), h);
        // Centred vertically: y + (h - font height) / 2.
        drawString(text, textX, y + (h - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Scroll bar geometry: x, y, width, height, visible rows, total rows, top row; null when all fit. */
    public static int[] scrollBounds(int x, int y, int w, int h, int visible, int total) {
        if (total <= visible) {
            return null;
        }
        // The top row is always 0 here; a scrolling caller sets b[6].
        return new int[] {x, y, w, h, visible, total, 0};
    }

    public static void drawScrollBar(int[] b, byte trackSlot, byte thumbSlot) {
        if (b == null) {
            return;
        }
        fillRectColor(b[0], b[1], b[2], b[3], trackSlot);
        // The thumb is proportional to visible/total, at least 4 px, e.g. h 100, 10 visible of 40
        // gives 25.
        int thumbH = Math.max(4, b[3] * b[4] / b[5]);
        // The top row ranges over 0..total-visible, so the last top row puts the thumb at the
        // bottom: (100-25)*30/30 = 75.
        int thumbY = b[1] + (b[3] - thumbH) * b[6] / Math.max(1, b[5] - b[4]);
        fillRectColor(b[0] + 1, thumbY, b[2] - 1, thumbH, thumbSlot);
    }
}
