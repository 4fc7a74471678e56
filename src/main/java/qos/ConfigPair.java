/*
 * Merges two optional InfoProvider holders into one provider: their report sessions and export
 * targets are each passed, in the same order, to a combining object, and the getters return those
 * objects.
 */
package qos;

public class ConfigPair implements InfoProvider {

    public ReportSession networkConfig;

    public ExportTarget serviceConfig;

    public ConfigPair(InfoProvider holder1, InfoProvider holder2) {
        // A null holder contributes null for its part.
        this.networkConfig = new NetworkConfigImpl(holder1 != null?holder1.getReportSession():null, holder2 != null?holder2.getReportSession():null);
        this.serviceConfig = new FallbackSource(holder1 != null?holder1.getExportTarget():null, holder2 != null?holder2.getExportTarget():null);
    }

    @Override
    public ExportTarget getExportTarget() {
        return this.serviceConfig;
    }

    @Override
    public ReportSession getReportSession() {
        return this.networkConfig;
    }
}
