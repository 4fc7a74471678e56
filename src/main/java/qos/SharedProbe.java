/*
 * Exposes one shared instance, created when InstanceHolder is first initialized, which the JVM
 * does once even under concurrent calls.
 */
package qos;

import com.tencent.mna.base.vendor.VendorResolver;

public class SharedProbe extends VendorResolver {

    public SharedProbe() {
        super();
    }

    public static SharedProbe getInstance() {
        return InstanceHolder.get();
    }

    public static abstract class InstanceHolder {
        public static final SharedProbe INSTANCE = new SharedProbe();

        public static SharedProbe get() {
            return INSTANCE;
        }
    }
}
