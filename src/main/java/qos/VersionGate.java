/*
 * Decides by device model whether to intercept, asking the parsed vendor config on the first
 * check.
 */
package qos;

import com.tencent.mna.base.utils.EmulatorDetector;

public class VersionGate implements Condition {

    public VendorConfig store = null;
    public int state = 0;

    public VersionGate(String configStr) {
        this.store = VendorConfig.parse(configStr);
    }

    @Override
    public boolean check() {
        // 0 = not yet checked, 1 = not intercepted, 2 = intercepted
        if (state == 0) {
            String model = EmulatorDetector.getModel();
            boolean blocked = this.store.shouldIntercept(model);
            // The result is cached, so later calls skip the model lookup and the config query.
            this.state = blocked ? 2 : 1;
            return blocked;
        } else if (state != 2) {
            return false;
        }
        return true;

    }
}
