/*
 * Compares two DelayStats items, on top of the raw Comparator.
 */
package qos;

import java.util.Comparator;

public interface ItemComparator extends Comparator {

    int compareItems(DelayStats item1, DelayStats item2);
}
