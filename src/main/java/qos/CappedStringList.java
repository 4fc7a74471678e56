/*
 * Collects ints as decimal strings, and int pairs joined with an underscore, into a Vector capped
 * at maxSize entries; adds are ignored while enabled is true, disable() also clears the list, and
 * any Throwable in these methods is swallowed.
 */
package qos;

import java.util.List;
import java.util.Vector;

public class CappedStringList extends BaseSwitch {

    public int maxSize = 0;
    public List items = new Vector();

    public CappedStringList(int maxCount) {
        this.maxSize = maxCount;
        this.enabled = false;
    }

    @Override
    public void disable() {
        try {
            super.disable();
            this.items.clear();
        } catch (Throwable e) {
        }
    }

    public void addItem(int value) {
        try {
            if (this.enabled) {
                return;
            }

            if (this.items.size() < this.maxSize) {
                this.items.add(String.valueOf(value));
            }
        } catch (Throwable e) {
        }
    }

    public void addPair(int first, int second) {
        try {
            if (this.enabled) {
                return;
            }

            // addPair(3, 7) stores "3_7"; with maxSize 0 nothing is ever stored.
            if (this.items.size() < this.maxSize) {
                this.items.add(String.valueOf(first) + "_" + second);
            }
        } catch (Throwable e) {
        }
    }

    public List getItems() {
        return this.items;
    }
}
