/*
 * Declares a single boolean check, taken with no arguments, for callers to evaluate.
 */
package qos;

public interface Condition {
    boolean check();
}
