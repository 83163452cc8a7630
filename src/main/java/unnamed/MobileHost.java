package unnamed;

/**
 * An account kind whose contacts are kept on the phone only; the program tests for it by kind.
 */
public interface MobileHost {
}
