package unnamed;

import java.util.Vector;

/**
 * Vector helpers.
 */
public final class Lists {

    /**
     * Compares by identity, as the rows of a list are the same objects each time.
     */
    public static int indexOf(Vector v, Object o) {
        for (int i = 0; i < v.size(); ++i) {
            if (v.elementAt(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Insertion sort of choices: online contacts first, then by name ignoring case.
     */
    public static void sort(Vector v) {
        for (int i = 1; i < v.size(); ++i) {
            Choice c = (Choice) v.elementAt(i);
            int j = i - 1;
            // The strict > keeps equal items in their current order.
            while (j >= 0 && ((Choice) v.elementAt(j)).compareTo(c) > 0) {
                v.setElementAt(v.elementAt(j), j + 1);
                --j;
            }
            // j + 1 is the slot just past the last item that sorts no later than c.
            v.setElementAt(c, j + 1);
        }
    }
}
