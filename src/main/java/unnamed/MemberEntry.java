package unnamed;

/**
 * A room occupant as the occupant list reads it.
 */
public final class MemberEntry extends Member {
}
