/*
 * Wraps two export targets and sends IP and delay lookups to whichever one the last prepareExport
 * chose, starting with the first target before any prepare call.
 */
package qos;

public class FallbackSource implements ExportTarget {
    public ExportTarget first;
    public ExportTarget second;
    public ExportTarget current;

    public FallbackSource(ExportTarget target1, ExportTarget target2) {
        this.first = target1;
        this.second = target2;
        this.current = target1;
    }

    // uses the first target when it prepares successfully, otherwise falls back to the second
    @Override
    public int prepareExport() {
        int result = 0;
        if (this.first != null && this.first.prepareExport() == 0) {
            this.current = this.first;
        } else {
            // When the first target is missing or fails, the second's own result is returned; with
            // no second target the result is -1 and current keeps its previous target.
            result = -1;
            if (this.second != null) {
                result = this.second.prepareExport();
                this.current = this.second;
            }
        }

        return result;
    }

    @Override
    public String getExportIp() {
        return this.current.getExportIp();
    }

    @Override
    public int getExportDelay(int maxPeople) {
        return this.current.getExportDelay(maxPeople);
    }
}
