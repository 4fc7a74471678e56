/*
 * Implements InfoProvider by building one ReportSessionImpl and one ExportTargetImpl at
 * construction, and returns those same instances from its getters so that every caller shares
 * them.
 */
package qos;

public class DefaultRouteProvider implements InfoProvider {
    public ReportSession routeEntry;
    public ExportTarget qosState;

    public DefaultRouteProvider() {
        this.routeEntry = new ReportSessionImpl();
        this.qosState = new ExportTargetImpl();
    }

    @Override
    public ExportTarget getQosState() {
        return qosState;
    }

    @Override
    public ReportSession getRouteEntry() {
        return routeEntry;
    }
}
