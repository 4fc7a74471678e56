/*
 * Callback told of each pair of delay statistics about to be compared.
 */
package qos;

public interface ComparisonListener {
    void onCompare(DelayStats item1, DelayStats item2);
}
