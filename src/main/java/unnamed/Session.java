/*
 * Gives each listener and list-node call an empty default, so an implementer overrides only the
 * calls it answers; left alone, the calls do nothing, getName gives an empty string and open gives
 * null.
 */
package unnamed;

/**
 * The listener and list-node interface. Each implementer answers only the calls made to it.
 */
public interface Session {

    default void handleCode(int code) {
    }

    default void fillSlots(Drawable[] slots) {
    }

    default void fillAltSlots(Drawable[] slots) {
    }

    default String getName() {
        return "";
    }

    default void handleMessage(Choice current) {
    }

    /**
     * A null result means the item opens no list.
     */
    default EntryList open(ChannelList section, Session item) {
        return null;
    }

    default void tick() {
    }

    default void setIndex(int id) {
    }

    default void bind(FormScreen form, boolean ok) {
    }

    default void apply(Panel panel, int id) {
    }

    default void setOption(Option box, boolean ok) {
    }

    default void place(OptionList view, EntryList model, int action) {
    }
}
