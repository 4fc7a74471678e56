/*
 * Wraps an optional comparator, telling an optional listener of each pair before delegating the
 * comparison.
 */
package qos;

public class SpeedComparatorContext {

    public final ComparisonListener listener;

    public final ItemComparator comparator;

    public SpeedComparatorContext(ComparisonListener listener, ItemComparator comparator) {
        this.listener = listener;
        this.comparator = comparator;
    }

    /**
     * The listener is told even when the comparator is null, in which case 0 is returned and an
     * error logged.
     */
    public int compare(DelayStats left, DelayStats right) {
        if (listener != null) {
            listener.onCompare(left, right);
        }

        final ItemComparator comparator = this.comparator;

        if (comparator != null) {
            return comparator.compareItems(left, right);
        }

        TouchLogger.error("SpeedComparatorContext exception: comparator is null");
        return 0;
    }
}
