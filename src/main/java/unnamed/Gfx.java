package unnamed;

/**
 * The graphics helper under the name the on-screen keyboard uses.
 */
public final class Gfx extends Painter {
}
