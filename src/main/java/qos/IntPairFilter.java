/*
 * Yes-or-no test over two ints, length and threshold.
 */
package qos;

public interface IntPairFilter {
    boolean accept(int length, int threshold);
}
