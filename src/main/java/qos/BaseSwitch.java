/*
 * A volatile on/off flag, false until setEnabled(true); disable() clears it.
 */
package qos;

public abstract class BaseSwitch {

    public volatile boolean enabled = false;

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void disable() {
        enabled = false;
    }
}
