package unnamed;

/**
 * An account kind whose directory also searches by the extra field; the program tests for it by kind.
 */
public interface ServerHost {
}
