package unnamed;

/**
 * Pointer scroll state kept by the canvas: the pixel offset recorded when a press began.
 */
public final class ScrollState {
    /**
     * This is the offset at the press, so drag distances are applied to it.
     */
    public int offset;
}
