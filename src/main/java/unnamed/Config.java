package unnamed;

/**
 * Drawing switch read by PaintOnceWrapper.
 */
public final class Config {
    /**
     * Static and true at start, so drawing is on until some code sets it false.
     */
    public static boolean enableDraw = true;
}
