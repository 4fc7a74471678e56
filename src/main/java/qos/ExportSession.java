/*
 * Tracks one export endpoint: prepareExport reloads the address and port from NetConfig for native
 * code, and getExportDelay requests a delay per attempt.
 */
package qos;

import com.tencent.mna.base.jni.McJniWrapper;

public class ExportSession implements ExportTarget {

    public String exportIp = "0.0.0.0";
    public int exportPort = 0;
    public int exportAttempts = 0;

    @Override
    public int prepareExport() {
        exportIp = NetConfig.getExportAddress();
        exportPort = NetConfig.getExportPort();
        return McJniWrapper.prepareExport(IpUtil.convertIp(this.exportIp), this.exportPort, true);
    }

    @Override
    public int getExportDelay(int maxPeople) {
        // Incremented before the native call, so the first call passes attempt 1, the next passes
        // 2, and so on.
        exportAttempts++;
        return McJniWrapper.getV6ExportDelay(maxPeople, exportAttempts, 500);
    }

    @Override
    public String getExportIp() {
        return exportIp;
    }
}
